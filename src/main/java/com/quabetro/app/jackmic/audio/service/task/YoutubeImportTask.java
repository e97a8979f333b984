/*
 * Turns a pending record's YouTube link into a title and a playable content URL. start opens the
 * Realm and returns records left in STATE_FETCH_CONTENT_URL to STATE_READY_TO_FETCH_CONTENT_URL,
 * hasPendingWork picks one ready record, and startTask marks it fetching and asks YoutubeApi. If
 * that request fails, the inherited extractor runs, onUrisAvailable keeps the title and AAC URL,
 * and onPostExecute writes READY_TO_IMPORT or IMPORTING_FAILED. finish queues MediaImportTask on
 * success and hands over to AudioTaskManager; release closes the Realm. The calls must come in the
 * order start, hasPendingWork returning true, then startTask.
 */
package com.quabetro.app.jackmic.audio.service.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.widget.Toast;

import at.huber.youtubeExtractor.YouTubeUriExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.quabetro.app.jackmic.R;
import com.quabetro.app.jackmic.api.YoutubeApi;
import com.quabetro.app.jackmic.audio.service.AudioTaskManager;
import com.quabetro.app.jackmic.data.MediaTask;
import com.quabetro.app.jackmic.data.UserProfileStore;
import com.music.api.model.ContentItem;

import io.realm.Realm;
import io.realm.RealmResults;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import timber.log.Timber;

public class YoutubeImportTask extends YouTubeUriExtractor implements AudioTask {
    /**
     * Key looked up in the extractor's SparseArray. When no entry has this key, audioUrl stays
     * null and the import is marked failed.
     */
    private static final int AAC_ITAG = 140;

    private Realm realm;
    private UserProfileStore user;

    private boolean finished = false;
    private String videoId;
    private String audioUrl = null;
    private String title = null;
    private MediaTask audio = null;
    private Context context;

    /**
     * The context and user kept here are the ones used throughout; start ignores its own
     * arguments.
     */
    public YoutubeImportTask(Context context, UserProfileStore user) {
        super(context);
        this.context = context;
        this.user = user;
    }

    @Override
    public void start(Context context, UserProfileStore user) {
        realm = Realm.getDefaultInstance();
        rollbackStaleRecords();
    }

    @Override
    public boolean hasPendingWork() {
        // No sort is applied, so this is the first match in Realm order. A null result leaves the
        // task with nothing to do.
        audio = realm.where(MediaTask.class)
                .equalTo("userId", user.getUserId())
                .equalTo("deleted", Boolean.valueOf(false))
                .equalTo("state", "STATE_READY_TO_FETCH_CONTENT_URL")
                .findFirst();
        if (audio != null) {
            // The stored YouTube URL is passed unchanged both to fetchVideo and to the extractor
            // as its argument.
            this.videoId = audio.getYoutubeUrl();
            return true;
        }
        return false;
    }

    @Override
    public boolean isRunning() {
        // Also true before startTask has run; it turns false only in finish.
        return !finished;
    }

    @Override
    public void startTask() {
        fetchContentUrl();
    }

    @Override
    public void release() {
        realm.close();
    }

    private void fetchContentUrl() {
        // Committed before the network call, so a process that stops mid-fetch leaves the record
        // where rollbackStaleRecords finds it on the next start.
        realm.beginTransaction();
        audio.setState("STATE_FETCH_CONTENT_URL");
        realm.commitTransaction();

        new YoutubeApi(user).fetchVideo(videoId)
                .done(new DoneCallback<ContentItem>() {
                    @Override
                    public void onDone(ContentItem result) {
                        realm.beginTransaction();
                        audio.setTitle(result.getTitle());
                        audio.setContentUri(result.getContentUrl());
                        audio.setState("READY_TO_IMPORT");
                        realm.commitTransaction();
                        finish(true);
                    }
                })
                .fail(new FailCallback<Void>() {
                    @Override
                    public void onFail(Void error) {
                        // Fallback runs the inherited AsyncTask on the thread pool with the same
                        // videoId. An AsyncTask executes at most once, so one instance handles a
                        // single record.
                        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoId);
                    }
                });
    }

    @Override
    protected void onPostExecute(SparseArray<YtFile> ytFiles) {
        super.onPostExecute(ytFiles);

        // The check relies on onUrisAvailable having filled title and audioUrl before it. Both are
        // required, so a title without an AAC stream still counts as a failure.
        boolean finishedWithSuccess = title != null && audioUrl != null;

        realm.beginTransaction();
        if (finishedWithSuccess) {
            audio.setTitle(title);
            audio.setContentUri(audioUrl);
            audio.setState("READY_TO_IMPORT");
        } else {
            audio.setState("IMPORTING_FAILED");
            Toast.makeText(context, R.string.import_fail_youtube_unavailable, Toast.LENGTH_LONG).show();
        }
        realm.commitTransaction();

        finish(finishedWithSuccess);
    }

    @Override
    public void onUrisAvailable(String youtubeLink, String title, SparseArray<YtFile> ytFiles) {
        this.title = title;
        YtFile preferredMedia =
                ytFiles != null && ytFiles.size() != 0 ? ytFiles.get(AAC_ITAG) : null;
        if (preferredMedia != null && preferredMedia.getUrl() != null) {
            audioUrl = preferredMedia.getUrl();
        }
    }

    private void rollbackStaleRecords() {
        // Resets every record of this user stuck mid-fetch in one transaction; nothing is written
        // when none are found.
        RealmResults<MediaTask> orphaned = realm.where(MediaTask.class)
                .equalTo("userId", user.getUserId())
                .equalTo("deleted", Boolean.valueOf(false))
                .equalTo("state", "STATE_FETCH_CONTENT_URL")
                .findAll();
        if (orphaned.size() > 0) {
            Timber.d("checkNeedToRollback: # of results = " + orphaned.size());
            realm.beginTransaction();
            for (MediaTask audio : orphaned) {
                audio.setState("STATE_READY_TO_FETCH_CONTENT_URL");
            }
            realm.commitTransaction();
        }
    }

    public void finish(boolean success) {
        if (success) {
            AudioTaskManager.startTask(context, MediaImportTask.class);
        }
        // finished is set before startNextTask is called.
        finished = true;
        AudioTaskManager.startNextTask(context, YoutubeImportTask.class);
    }

}
