/*
 * Downloads media for records the user marked offline so they can be played locally, through the
 * AudioTask calls start, hasPendingWork, startTask and release. start opens the Realm and resets
 * downloads left in DOWNLOADING back to READY. hasPendingWork, only on an allowed network, selects
 * a record that is READY, has a media URL and has no local path yet. The download hooks mark it
 * DOWNLOADING and save the file under the URL's file name. On success the record gets the file
 * path and DOWNLOADED; on failure it leaves offline mode and shows a message.
 */
package com.quabetro.app.jackmic.audio.service.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.quabetro.app.jackmic.R;
import com.quabetro.app.jackmic.audio.importer.AudioUtils;
import com.quabetro.app.jackmic.audio.service.AudioTaskManager;
import com.quabetro.app.jackmic.data.MediaTask;
import com.quabetro.app.jackmic.data.UserProfileStore;
import com.quabetro.app.jackmic.utils.DownloadTask;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

import timber.log.Timber;

public class OfflineDownloadTask extends DownloadTask implements AudioTask {

    private final UserProfileStore user;

    private Realm realm;
    /**
     * Set by hasPendingWork and read by every download hook, so startTask needs a prior
     * hasPendingWork that returned true.
     */
    private MediaTask audio;

    public OfflineDownloadTask(Context context, UserProfileStore user) {
        super(context);
        this.user = user;
    }

    @Override
    public void start(Context context, UserProfileStore user) {
        realm = Realm.getDefaultInstance();
        // Downloads interrupted earlier, including cancelled ones, which keep DOWNLOADING, become
        // selectable again.
        rollbackStaleDownloads();
    }

    private void rollbackStaleDownloads() {
        RealmResults<MediaTask> results = realm.where(MediaTask.class)
                .equalTo("userId", user.getUserId())
                .equalTo("deleted", false)
                .equalTo("offline", true)
                .equalTo("downloadState", MediaTask.DownloadState.DOWNLOADING.getCode())
                .findAll();

        if (results.size() > 0) {
            Timber.d("checkNeedToRollback: # of results = " + results.size());

            realm.beginTransaction();
            for (MediaTask audio : results) {
                audio.setDownloadState(MediaTask.DownloadState.READY);
            }
            realm.commitTransaction();
        }
    }

    @Override
    public boolean hasPendingWork() {
        boolean hasWork = false;
        // On a network that is not allowed this returns false without querying and leaves the
        // previously selected record in place.
        if (AudioUtils.isOnAllowedNetwork(context)) {
            audio = realm.where(MediaTask.class)
                    .equalTo("userId", user.getUserId())
                    .equalTo("deleted", false)
                    .equalTo("offline", true)
                    .equalTo("downloadState", MediaTask.DownloadState.READY.getCode())
                    .isNotNull("mediaUrl")
                    .isNull("audioPath")
                    .findFirst();
            hasWork = audio != null;
        }
        return hasWork;
    }

    @Override
    public boolean isRunning() {
        // AsyncTask's PENDING status also counts as running.
        return !getStatus().equals(Status.FINISHED);
    }

    @Override
    public void startTask() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void release() {
        realm.close();
    }

    // ==============================================================================================

    @Override
    protected void onStart() {
        if (audio.isValid()) {
            realm.beginTransaction();
            audio.setDownloadState(MediaTask.DownloadState.DOWNLOADING);
            realm.commitTransaction();

            String url = audio.getMediaUrl();
            setUri(url);
            // Only the last path segment of the URL is kept, so a URL ending in /media/song.m4a is
            // saved as song.m4a in the files directory.
            setOutputPath(context.getFilesDir() + File.separator + FilenameUtils.getName(url));
            setReportProgress(true);
        }
    }

    @Override
    protected boolean shouldCancel() {
        // The download stops when the record is removed, marked deleted, or taken out of offline
        // mode.
        return !audio.isValid() || audio.isDeleted() || !audio.isOffline();
    }

    @Override
    protected void onCancelledCleanup() {
        // The state is left as DOWNLOADING; the rollback in the next start resets it.
        Timber.d("onDownloadCancelled");
        AudioTaskManager.startNextTask(context, OfflineDownloadTask.class);
    }

    @Override
    protected void onSuccess() {
        if (audio != null && audio.isValid()) {
            realm.beginTransaction();
            audio.setAudioPath(outputFile.getAbsolutePath());
            audio.setDownloadState(MediaTask.DownloadState.DOWNLOADED);
            realm.commitTransaction();
        }
        Timber.d("onDownloadSucceeded");
    }

    @Override
    protected void onFailure() {
        if (audio != null && audio.isValid()) {
            realm.beginTransaction();
            // Turning offline off removes the record from both queries, so a failed download is
            // not retried automatically.
            audio.setOffline(false);
            audio.setDownloadState(MediaTask.DownloadState.FAILED);
            realm.commitTransaction();
            Toast.makeText(context, R.string.error_msg_failed_to_make_offline, Toast.LENGTH_SHORT)
                    .show();
        }
        Timber.d("onDownloadFailed");
    }

    @Override
    protected void onFinished() {
        AudioTaskManager.startNextTask(context, OfflineDownloadTask.class);
        Timber.d("onDownloadFinished");
    }

}
