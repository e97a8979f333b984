/*
 * Picks the oldest READY_TO_UPLOAD MediaTask of the current user whose audio file exists on disk,
 * and deletes the records it passes whose file is missing. It then uploads that record through a
 * chain of deferred promises: get an upload target, send the file, then either schedule a YouTube
 * export or create the audio remotely. Each stage writes the record's state and progress inside a
 * transaction on the task's own Realm, so the record moves UPLOADING, UPLOADING_FINISHED,
 * SYNCHRONIZED, or back to READY_TO_UPLOAD on failure. Success asks AudioSyncService to upload the
 * next audio and failure stops that service. isFinished turns true once the chain settles either
 * way, and close releases the Realm.
 */
package com.quabetro.app.jackmic.audio.service.task;

import android.content.Context;
import android.content.Intent;

import com.quabetro.app.jackmic.api.AudioApi;
import com.quabetro.app.jackmic.api.ExportApi;
import com.quabetro.app.jackmic.audio.service.AudioSyncService;
import com.quabetro.app.jackmic.data.MediaTask;
import com.quabetro.app.jackmic.data.UserProfile;
import com.quabetro.app.jackmic.data.UserProfileStore;
import com.music.api.model.AudioTrack;
import com.music.api.model.MediaFile;
import com.music.api.model.Recording;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.net.URL;

import org.apache.commons.io.FilenameUtils;
import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.DonePipe;
import org.jdeferred.FailCallback;
import org.jdeferred.ProgressCallback;
import org.jdeferred.Promise;
import timber.log.Timber;

public class AudioUploadTask {
    private final Context context;
    private final UserProfileStore user;
    private final Realm realm;
    /**
     * Created in upload() and reused by the piped stages for both the file transfer and the
     * createAudio call.
     */
    private AudioApi uploader = null;
    /**
     * Set only by the always callback, so it is true after success and failure alike; read through
     * isFinished.
     */
    private boolean finished = false;

    private File file;
    private String fileExtension;
    private MediaTask audio;

    /**
     * Creates and performs upload task. Null is returned if there is nothing more to upload.
     */
    public static AudioUploadTask createAndRun(Context context, UserProfileStore user) {
        // The constructor has already opened the Realm and chosen the record. When nothing is
        // pending, that Realm is closed here and null is returned, so a non-null result is the
        // only task that still needs close.
        AudioUploadTask task = new AudioUploadTask(context, user);
        if (task.hasPendingAudio()) {
            Timber.d("createAndRunIfNeed: run");
            task.upload();
        } else {
            Timber.d("createAndRunIfNeed: no task");
            task.close();
            task = null;
        }
        return task;
    }

    private AudioUploadTask(Context context, UserProfileStore user) {
        this.context = context;
        this.user = user;
        realm = Realm.getDefaultInstance();

        // Sorted ascending by recordedAt, so the oldest recording is tried first.
        RealmResults<MediaTask> results = realm.where(MediaTask.class)
                .equalTo("userId", this.user.getUserId())
                .equalTo("deleted", Boolean.valueOf(false))
                .equalTo("state", "READY_TO_UPLOAD")
                .findAll().sort("recordedAt");
        if (results.size() != 0) {
            // Stops at the first record whose path is an existing regular file. Example: with A
            // (file missing), B (present) and C in that order, A is deleted, B is chosen and C
            // waits for a later run.
            for (MediaTask media : results) {
                File file = new File(media.getAudioPath());
                if (file.exists() && file.isFile()) {
                    this.audio = media;
                    this.file = file;
                    // The extension, not the file name, is what gets sent to prepareMediaUrl as
                    // the media type.
                    this.fileExtension = FilenameUtils.getExtension(file.getName());
                    break;
                } else {
                    realm.beginTransaction();
                    media.deleteFromRealm();
                    realm.commitTransaction();
                }
            }
        }
    }


    public void close() {
        realm.close();
    }

    private boolean hasPendingAudio() {
        // isValid is false once the object has been removed from Realm or its Realm is closed.
        return audio != null && audio.isValid();
    }

    /**
     * Performs audio upload, logging upload progress.
     */
    public void upload() {
        // Runs synchronously before any network call, so the record is in UPLOADING before the
        // first request. upload() needs a chosen record, which createAndRun checks first.
        markUploading(audio);

        uploader = new AudioApi(user);
        uploader.prepareMediaUrl(fileExtension)
                .then(new DonePipe<MediaFile, URL, Void, Integer>() {
                    @Override
                    public Promise<URL, Void, Integer> pipeDone(MediaFile mediaFile) {
                        // Progress is only logged. The record's progress stays at the 0 set by
                        // markUploading until markUploadFinished sets 100.
                        return uploader
                                .uploadMediaFile(file, mediaFile)
                                .progress(new ProgressCallback<Integer>() {
                                    @Override
                                    public void onProgress(Integer progressPercentage) {
                                        Timber.d("onProgress: uploading " + progressPercentage + "%");
                                    }
                                });
                    }
                })
                .then(new DonePipe<URL, AudioTrack, Void, Void>() {
                    @Override
                    public Promise<AudioTrack, Void, Void> pipeDone(URL url) {
                        markUploadFinished(audio, url);

                        // Built from the full URL including its query, even though
                        // markUploadFinished stores the URL without it.
                        Recording recording = new Recording()
                                .setMediaUrl(url.toString())
                                .setTitle(audio.getTitle())
                                .setRecordedAt(new com.google.api.client.util.DateTime(audio.getRecordedAt().getTime()))
                                .setDurationInMillis(audio.getDurationMillis());

                        // A record carrying a YouTube URL gets an export scheduled instead of
                        // createAudio, and latitude and longitude are only sent on the createAudio
                        // path. Both branches yield an AudioTrack for the next stage.
                        return audio.hasYoutubeUrl() ?
                                new ExportApi(user)
                                        .scheduleExport(ExportApi.ExportTarget.YOUTUBE, audio.getYoutubeUrl(), recording) :
                                uploader.createAudio(recording, audio.getLatitude(), audio.getLongitude());
                    }
                })
                .then(new DoneCallback<AudioTrack>() {
                    @Override
                    public void onDone(AudioTrack result) {
                        markSynchronized(audio, result);
                    }
                })
                .fail(new FailCallback<Void>() {
                    @Override
                    public void onFail(Void error) {
                        // A rejection from any earlier stage of the chain reaches this callback.
                        markUploadFailed(audio);
                    }
                })
                .always(new AlwaysCallback<AudioTrack, Void>() {
                    @Override
                    public void onAlways(Promise.State state, AudioTrack result, Void error) {
                        finished = true;
                    }
                });
    }

    public boolean isFinished() {
        return finished;
    }


    private void markUploading(final MediaTask audio) {
        realm.beginTransaction();
        audio.setProgress(0.0f);
        audio.setState("UPLOADING");
        realm.commitTransaction();
        Timber.d("onAudioUploadingStart: " + audio);
    }

    private void markUploadFinished(final MediaTask audio, final URL url) {
        realm.beginTransaction();
        // Everything from the first '?' on is dropped, so a value like path?x=1 is stored as path.
        audio.setMediaUrl(url.toString().split("\\?")[0]); // cut URL query params
        audio.setProgress(100.0f);
        audio.setState("UPLOADING_FINISHED");
        realm.commitTransaction();
        Timber.d("onAudioUploadingFinished: " + audio);
    }

    private void markSynchronized(final MediaTask audio, final AudioTrack result) {
        com.music.api.model.UserProfile remoteUser = result.getAuthor();
        // The remote author is resolved to a local profile before this method opens its own
        // transaction.
        UserProfile localUser = UserProfile.findOrCreateFromRemoteAccount(realm, remoteUser);

        realm.beginTransaction();
        audio.setOwner(localUser);
        audio.setAudioId(result.getAudioId());
        audio.setMediaUrl(result.getMediaUrl());
        audio.setPublicUrl(result.getPublicUrl());
        // -1 is the same idle progress value that markUploadFailed writes.
        audio.setProgress(-1f);
        // The uploaded file is the local copy, so the record is marked offline and DOWNLOADED.
        // AudioViewHolder then shows the offline pin at full alpha.
        audio.setOffline(true);
        audio.setDownloadState(MediaTask.DownloadState.DOWNLOADED);
        audio.setState("SYNCHRONIZED");
        realm.commitTransaction();

        // Starts the next upload run only after this record is committed as SYNCHRONIZED.
        AudioSyncService.sendAction(context, AudioSyncService.ACTION_UPLOAD_NEXT_AUDIO);
        Timber.d("onAudioUploadingSuccess: " + audio);
    }

    private void markUploadFailed(final MediaTask audio) {
        realm.beginTransaction();
        // Putting the record back to READY_TO_UPLOAD makes the constructor's query pick it again
        // on a later run. The service is then stopped rather than moved to the next audio.
        audio.setState("READY_TO_UPLOAD");
        audio.setProgress(-1f);
        realm.commitTransaction();

        Intent intent = new Intent(context, AudioSyncService.class);
        context.stopService(intent);
        Timber.d("onAudioUploadingFail: " + audio);
    }
}
