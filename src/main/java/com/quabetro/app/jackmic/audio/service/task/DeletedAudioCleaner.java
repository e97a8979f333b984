package com.quabetro.app.jackmic.audio.service.task;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.UiThread;

import com.music.api.jackend.JackendApi;
import com.music.api.model.AudioIdList;
import com.music.api.model.QuotaInfo;
import com.quabetro.app.jackmic.api.ApiClient;
import com.quabetro.app.jackmic.audio.service.AudioSyncService;
import com.quabetro.app.jackmic.data.MediaTask;
import com.quabetro.app.jackmic.data.UserProfileStore;
import com.quabetro.app.jackmic.utils.FileUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.util.ArrayList;

import timber.log.Timber;

/**
 * Deletes audios marked as deleted: removes their local files, deletes the synced ones from the
 * server and then removes their records.
 */
public class DeletedAudioCleaner extends AsyncTask<Void, Float, QuotaInfo> {

    /**
     * At most one cleanup runs at a time; start() replaces this instance only once the previous
     * one has finished.
     */
    private static DeletedAudioCleaner instance = null;

    private final Context context;
    private final UserProfileStore user;
    private Realm realm;
    private RealmResults<MediaTask> audios;
    private ArrayList<String> audioIds;

    @UiThread
    public static void start(Context context, UserProfileStore user) {
        // A call made while a cleanup is pending or running is dropped, not queued.
        if (instance != null && !instance.getStatus().equals(Status.FINISHED)) {
            Timber.d("cleaner is already running");
            return;
        }
        instance = new DeletedAudioCleaner(context, user);
        instance.execute();
    }

    private DeletedAudioCleaner(Context context, UserProfileStore user) {
        this.context = context;
        this.user = user;
    }

    @Override protected void onPreExecute() {
        Timber.d("onPreExecute");
        realm = Realm.getDefaultInstance();

        // Audios that are still fetching, transcoding or importing are excluded by state, so
        // records other tasks are working on are left alone.
        audios = realm.where(MediaTask.class)
                .equalTo("userId", user.getUserId())
                .equalTo("deleted", true)
                .notEqualTo("state", "STATE_FETCH_CONTENT_URL")
                .notEqualTo("state", "TRANSCODING")
                .notEqualTo("state", "IMPORTING")
                .findAll();
        Timber.d("# of deleted audio: " + audios.size());

        audioIds = new ArrayList<>();
        // Local files are deleted here for every matched audio, synced or not, before the server
        // is contacted, so they are gone even if the server call fails.
        for (MediaTask audio : audios) {
            // Only if the MediaTask is synced to server, we must add download key to param audioIds.
            if (audio.isSynced()) audioIds.add(audio.getAudioId());
            FileUtils.deleteFile(audio.getAudioPath());
        }
    }

    @Override protected QuotaInfo doInBackground(Void... voids) {
        Timber.d("doInBackground");

        // With nothing synced, null is returned; onPostExecute then removes the records without
        // the server and saves no quota.
        if (audioIds.size() == 0) {
            Timber.d("doInBackground: no sync audio to delete");
            return null;
        }

        try {
            JackendApi api = new ApiClient(user).getApi();
            // Delete audio files on server.
            api.audio().delete(new AudioIdList().setAudioIds(audioIds)).execute();
            // Retrieve updated user quota limits and usage.
            return api.me().quota().execute();

        } catch (IOException e) {
            Timber.e(e, e.getMessage());
            return null;
        }
    }

    @Override protected void onPostExecute(QuotaInfo quota) {
        // The quota is null when the server request failed or nothing synced was deleted.
        if (quota != null || audioIds.size() == 0) {
            // Synced records are removed only after the server delete and the quota fetch both
            // succeed; otherwise they stay marked deleted and match again on the next start.
            if (audios.size() > 0) {
                Timber.d("deleted audios = " + audios);

                realm.beginTransaction();
                audios.deleteAllFromRealm();
                realm.commitTransaction();
            }

            if (quota != null && user.isSignedIn()) {
                Timber.d("update user quota: " + quota);
                user.saveQuota(quota);
                AudioSyncService.sendAction(
                        context, AudioSyncService.ACTION_DELETE_NEXT_AUDIO);
            }
        }
        // The realm opened in onPreExecute is closed here whatever the result.
        realm.close();

        Timber.d("onPostExecute");
    }

}
