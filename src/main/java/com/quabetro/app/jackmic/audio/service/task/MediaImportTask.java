/*
 * Imports the user's media waiting in READY_TO_IMPORT state into a local file, used through the
 * AudioTask calls in order: start, then hasPendingWork, then startTask, then release. start opens
 * the Realm and puts records left in IMPORTING back to READY_TO_IMPORT. hasPendingWork selects the
 * record. The download hooks mark it IMPORTING, fetch its content URI into the app's files
 * directory and read its metadata off the main thread. On success the record gets the file path,
 * the title and the duration and moves to READY_TO_TRANSCODE, which hands it to transcoding.
 */
package com.quabetro.app.jackmic.audio.service.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.quabetro.app.jackmic.R;
import com.quabetro.app.jackmic.audio.service.AudioTaskManager;
import com.quabetro.app.jackmic.audio.service.AudioTranscodingService;
import com.quabetro.app.jackmic.data.AnalyticsTracker;
import com.quabetro.app.jackmic.data.MediaMetadata;
import com.quabetro.app.jackmic.data.MediaTask;
import com.quabetro.app.jackmic.data.UserProfileStore;
import com.quabetro.app.jackmic.utils.DownloadTask;
import com.quabetro.app.jackmic.utils.StringUtils;
import com.quabetro.app.jackmic.utils.format.DateFormatter;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.Date;

import timber.log.Timber;

public class MediaImportTask extends DownloadTask implements AudioTask {

    private final UserProfileStore user;

    /**
     * Opened in start and closed in release, so start must come before hasPendingWork.
     */
    private Realm realm;
    /**
     * Set by hasPendingWork. The download hooks dereference it, so startTask needs a prior
     * hasPendingWork that returned true.
     */
    private MediaTask audio = null;
    private MediaMetadata mediaInfo = null;
    private String title = null;
    private String errorMessage = null;
    private Date createdDate = null;

    public MediaImportTask(Context context, UserProfileStore user) {
        super(context);
        this.user = user;
    }

    @Override
    public void start(Context context, UserProfileStore user) {
        realm = Realm.getDefaultInstance();
        // Records left in IMPORTING by an earlier interrupted run become selectable again by
        // hasPendingWork.
        rollbackImporting();
    }

    @Override
    public boolean hasPendingWork() {
        // No sort is applied, so which of several waiting records is chosen is not fixed here.
        audio = realm.where(MediaTask.class)
                .equalTo("userId", user.getUserId())
                .equalTo("deleted", false)
                .equalTo("state", "READY_TO_IMPORT")
                .findFirst();
        return audio != null;
    }

    @Override
    public boolean isRunning() {
        // AsyncTask's PENDING status also counts as running, so a task that was never started
        // reports true.
        return !getStatus().equals(Status.FINISHED);
    }

    @Override
    public void startTask() {
        // The thread pool executor lets this run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void release() {
        realm.close();
    }

    private void rollbackImporting() {
        RealmResults<MediaTask> results = realm.where(MediaTask.class)
                .equalTo("userId", user.getUserId())
                .equalTo("deleted", false)
                .equalTo("state", "IMPORTING")
                .findAll();

        if (results.size() > 0) {
            Timber.d("checkNeedToRollback: # of results = " + results.size());

            realm.beginTransaction();
            for (MediaTask audio : results) {
                audio.setState("READY_TO_IMPORT");
            }
            realm.commitTransaction();
        }
    }

    // ==============================================================================================

    @Override
    protected void onStart() {
        // If the record was removed in the meantime, no URI or output path is set up.
        if (audio.isValid()) {
            realm.beginTransaction();
            audio.setState("IMPORTING");
            realm.commitTransaction();

            title = audio.getTitle();
            // Title and date are copied here because doInBackground runs on another thread
            // and uses only these copies.
            createdDate = (Date) audio.getRecordedAt().clone();

            setUri(audio.getContentUri());
            // The name uses the current time, not the recording time, and has no extension.
            setOutputPath(context.getFilesDir() + File.separator + "imported_media_" +
                    DateFormatter.formatTimestamp(System.currentTimeMillis()));
            setReportProgress(true);
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        if (!super.doInBackground(voids)) {
            Timber.d("Download failed");
            return false;
        }

        // Check downloaded pieces to finalise operation result.
        if (outputFile == null || !outputFile.exists()) {
            errorMessage = context.getString(R.string.error_msg_cant_read_media_file);
            return false;
        }

        Uri localUri = Uri.parse(outputFile.toURI().toString());
        mediaInfo = MediaMetadata.extractFromUri(context, localUri);
        if (mediaInfo == null) {
            errorMessage = context.getString(R.string.error_msg_unknown_media_type);
            return false;
        }

        // When the record has no title, the metadata title is used, or the formatted creation date
        // if that is empty too.
        if (StringUtils.isEmpty(title)) {
            title = resolveTitle();
        }

        return true;
    }

    private String resolveTitle() {
        String metaTitle = mediaInfo.getTitle();
        return StringUtils.isEmpty(metaTitle) ? new DateFormatter(context).format(createdDate) : metaTitle;
    }

    @Override
    protected boolean shouldCancel() {
        return audio.isDeleted();
    }

    @Override
    protected void onCancelledCleanup() {
        // Only a record that is still present and marked deleted is removed. Any other
        // cancellation leaves it in IMPORTING until the next start rolls it back.
        if (audio.isValid() && audio.isDeleted()) {
            realm.beginTransaction();
            audio.deleteFromRealm();
            realm.commitTransaction();
        }
        AudioTaskManager.startNextTask(context, MediaImportTask.class);
        Timber.d("onDownloadCancelled");
    }

    @Override
    protected void onFailure() {
        // IMPORTING_FAILED is matched by neither the rollback query nor hasPendingWork, so a
        // failed import is not retried automatically.
        if (audio.isValid()) {
            realm.beginTransaction();
            audio.setState("IMPORTING_FAILED");
            realm.commitTransaction();
        }

        // errorMessage is only set by the checks after the download. A failure of the download
        // itself shows no toast.
        if (errorMessage != null) {
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
        }

        Timber.d("onDownloadFailed");
    }

    @Override
    protected void onSuccess() {
        // Clearing the content URI and setting READY_TO_TRANSCODE makes this record the input for
        // AudioTranscoder.
        realm.beginTransaction();
        audio.setContentUri(null);
        audio.setTitle(title);
        audio.setAudioPath(outputFile.getAbsolutePath());
        audio.setDurationMillis(mediaInfo.getDurationMillis());
        audio.setState("READY_TO_TRANSCODE");
        realm.commitTransaction();

        // When the user is not signed in, the record waits in READY_TO_TRANSCODE without
        // transcoding being started.
        if (user.isSignedIn()) {
            AudioTranscodingService.startTranscoding(context);
            AnalyticsTracker.trackAddMedia(context);
        }

        Timber.d("onDownloadSucceeded");
    }

    @Override
    protected void onFinished() {
        AudioTaskManager.startNextTask(context, MediaImportTask.class);
    }

}
