/*
 * Rewrites the first of the user's records in RECORDING_FINISHED state into an .m4a copy whose
 * MOOV atom is moved to the front, without re-encoding. start returns null when there is nothing
 * to do. Otherwise it launches ffmpeg, and the callbacks update the record: on success it points
 * at the new file and moves to READY_TO_UPLOAD, and on failure it moves to MOOV_REWRITE_FAILED.
 * Either way a next-rewrite action is sent, so records are processed one after another. The
 * record's state is not changed while ffmpeg runs.
 */
package com.quabetro.app.jackmic.audio.service.task;

import android.content.Context;
import android.net.Uri;

import com.quabetro.app.jackmic.audio.service.AudioSyncService;
import com.quabetro.app.jackmic.data.MediaTask;
import com.quabetro.app.jackmic.data.UserProfileStore;
import com.quabetro.app.jackmic.utils.FileUtils;
import com.quabetro.app.jackmic.utils.ffmpeg.FfmpegCallback;
import com.quabetro.app.jackmic.utils.ffmpeg.FfmpegRunner;

import io.realm.Realm;

import java.io.File;

import timber.log.Timber;

public class MoovRewriter {

    private final Context context;
    private final Realm realm;
    private FfmpegRunner ffmpeg;
    private MediaTask audio = null;
    private String inputPath = null;
    private String outputPath = null;

    /**
     * Returns null after releasing the Realm when no record waits; otherwise it returns the
     * running instance, which the caller must release.
     */
    public static MoovRewriter start(Context context, UserProfileStore user) {
        MoovRewriter rewriter = new MoovRewriter(context);
        rewriter.loadAudio(user);
        if (rewriter.hasAudio()) {
            Timber.d("createAndRunIfNeed: run");
            rewriter.startRewrite();
        } else {
            Timber.d("createAndRunIfNeed: no task");
            rewriter.release();
            rewriter = null;
        }
        return rewriter;
    }

    private MoovRewriter(Context context) {
        this.context = context;
        this.realm = Realm.getDefaultInstance();
    }

    public void release() {
        Timber.d("release");
        realm.close();
    }

    private void loadAudio(UserProfileStore user) {
        // findFirst without a sort, so the order among several finished recordings is not fixed
        // here.
        audio = realm.where(MediaTask.class)
                .equalTo("userId", user.getUserId())
                .equalTo("deleted", false)
                .equalTo("state", "RECORDING_FINISHED")
                .findFirst();

        if (audio != null) {
            inputPath = audio.getAudioPath();
            // Everything after the last dot is replaced. For example, "/files/rec_1.aac" becomes
            // "/files/rec_1_output.m4a".
            int pos = inputPath.lastIndexOf(".");
            // Insert suffix "_output" so that the output differs from the input.
            outputPath = inputPath.substring(0, pos) + "_output.m4a";
        }
    }

    private boolean hasAudio() {
        return audio != null && audio.isValid();
    }

    private String[] buildFfmpegArgs() {
        return new String[] {
                "-i", inputPath,          // input
                "-c:a", "copy",           // use original channel and codec
                "-movflags", "+faststart",// move MOOV atom. from tail to the first chunk of file.
                "-y",                     // overwrite the output file without asking.
                outputPath,
        };
    }

    private void startRewrite() {
        ffmpeg = new FfmpegRunner(context);
        ffmpeg.run(buildFfmpegArgs(), new FfmpegCallback() {
            // Progress is only logged; no percentage is stored.
            @Override public void onProgress(String progress) {
                Timber.d("onProgress: " + progress);
            }
            @Override public void onFailure(String error) {
                Timber.d("onFailure : " + error);
                onRewriteFailed();
            }
            @Override public void onSuccess(String info) {
                Timber.d("onSuccess : " + info);
                onRewriteSucceeded();
            }

        });
    }

    /**
     * The new state no longer matches the RECORDING_FINISHED query, so the next-rewrite action
     * does not pick the same record again.
     */
    private void onRewriteFailed() {
        Timber.d("onAudioRewriteMoovFailed");
        if (hasAudio()) {
            realm.beginTransaction();
            audio.setState("MOOV_REWRITE_FAILED");
            realm.commitTransaction();
        }
        AudioSyncService.sendAction(context, AudioSyncService.ACTION_REWRITE_MOOV_NEXT);
    }

    /**
     * The record points to the new file before the input is deleted. The next-rewrite action is
     * sent before the upload action.
     */
    private void onRewriteSucceeded() {
        Timber.d("onAudioRewriteMoovSucceeded");
        if (hasAudio()) {
            realm.beginTransaction();
            audio.setState("READY_TO_UPLOAD");
            audio.setAudioPath(outputPath);
            audio.setMediaUrl(Uri.fromFile(new File(outputPath)).toString());
            realm.commitTransaction();
        }
        FileUtils.deleteFile(inputPath);
        // Trigger sequential operations.
        AudioSyncService.sendAction(context, AudioSyncService.ACTION_REWRITE_MOOV_NEXT);
        AudioSyncService.sendAction(context, AudioSyncService.ACTION_UPLOAD_AUDIO);
    }

}
