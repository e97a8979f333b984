/*
 * Transcodes the user's oldest record in READY_TO_TRANSCODE state in two ffmpeg runs. start loads
 * that record and marks it TRANSCODING, then runs ffmpeg with only an input so that the failure
 * callback can read the codec, duration and creation time from the output. onFinish then builds
 * the output path and starts the real transcode, whose arguments depend on the codec found.
 * Progress callbacks store a percentage and stop the job if the record was marked deleted. Success
 * and failure set the final state and ask the transcoding service for the next record.
 */
package com.quabetro.app.jackmic.audio.service.task;

import android.content.Context;
import android.net.Uri;

import com.quabetro.app.jackmic.audio.service.AudioSyncService;
import com.quabetro.app.jackmic.audio.service.AudioTranscodingService;
import com.quabetro.app.jackmic.data.MediaTask;
import com.quabetro.app.jackmic.data.UserProfileStore;
import com.quabetro.app.jackmic.utils.FileUtils;
import com.quabetro.app.jackmic.utils.ffmpeg.FfmpegCallback;
import com.quabetro.app.jackmic.utils.ffmpeg.FfmpegRunner;
import com.quabetro.app.jackmic.utils.format.DateFormatter;
import com.quabetro.app.jackmic.utils.format.DurationFormatter;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.Date;
import java.util.regex.Pattern;

import timber.log.Timber;

public class AudioTranscoder {

    // Audio codec names looked for in the ffmpeg output.
    private static final String AAC_FORMAT = "aac";
    private static final String MP3_FORMAT = "mp3";

    /**
     * The format, duration and creation date stay at their initial values until the probe run
     * fills them in, and later steps read them afterwards.
     */
    private final Context context;
    private final Realm realm;
    private FfmpegRunner ffmpeg = null;
    private MediaTask audio = null;
    private String inputPath = null;
    private String outputPath = null;
    private String format = null;
    private long duration = -1;
    private Date createdDate = null;

    /**
     * Returns null when there is no pending record, after closing the Realm. Otherwise it returns
     * the running instance so that the caller can cancel or release it.
     */
    public static AudioTranscoder start(Context context, UserProfileStore user) {
        AudioTranscoder transcoder = new AudioTranscoder(context);
        transcoder.loadAudio(user);
        if (transcoder.hasPendingTranscode()) {
            Timber.d("createAndRunIfNeed: run");
            transcoder.startTranscode();
        } else {
            Timber.d("createAndRunIfNeed: no task");
            transcoder.release();
            transcoder = null;
        }
        return transcoder;
    }

    private AudioTranscoder(Context context) {
        this.context = context;
        // Owns this Realm instance; release or either onCancelled path closes it.
        this.realm = Realm.getDefaultInstance();
    }

    public void release() {
        Timber.d("release");
        realm.close();
    }

    /**
     * Clearing the field makes a second cancel call do nothing.
     */
    public void cancel() {
        if (ffmpeg != null) {
            ffmpeg.cancel(true);
            ffmpeg = null;
        }
    }

    /**
     * Loads the earliest recorded audio that is ready to transcode and marks it as transcoding.
     */
    private void loadAudio(UserProfileStore user) {
        // sort uses ascending order by default, so index 0 is the earliest recording.
        RealmResults<MediaTask> results = realm.where(MediaTask.class)
                .equalTo("userId", user.getUserId())
                .equalTo("deleted", false)
                .equalTo("state", "READY_TO_TRANSCODE")
                .findAll()
                .sort("recordedAt");
        // audio stays null here, so hasPendingTranscode returns false and start releases the
        // instance.
        if (results.size() == 0) return;

        audio = results.get(0); // First-in first-out.

        // Changing the state before ffmpeg runs stops the READY_TO_TRANSCODE query from selecting
        // this record again while it is being processed.
        realm.beginTransaction();
        audio.setState("TRANSCODING");
        realm.commitTransaction();

        inputPath = audio.getAudioPath();
    }

    private boolean hasPendingTranscode() {
        // isValid turns false once the record is removed from the Realm, for example by
        // onProgress, so later callbacks skip their database writes.
        return audio != null && audio.isValid();
    }

    // ==============================================================================================

    private String buildOutputPath(Context context, MediaTask audio) {
        // The file name uses recordedAt as it is before onFinish replaces it with the creation
        // time.
        long milliSeconds = audio.getRecordedAt().getTime();
        // The extension follows the probed codec: "mp3" gives ".mp3", while "aac" or an unknown
        // format (null) gives ".m4a".
        String extension = MP3_FORMAT.equals(format) ? ".mp3" : ".m4a";
        return context.getFilesDir() + File.separator + "imported_" +
                DateFormatter.formatTimestamp(milliSeconds) + extension;
    }

    private void startTranscode() {
        ffmpeg = new FfmpegRunner(context);
        // With only an input and no output file, the stream details are read in onFailure below.
        ffmpeg.run(new String[] { "-i", inputPath }, new FfmpegCallback() {
            @Override public void onFailure(String info) {
                // The probe output carries the format, duration and creation time.
                String[] lines = info.split("\\r?\\n");
                for (String line : lines) {
                    line = line.trim();
                    // Check audio format of this recorded or imported file.
                    if (format == null && line.startsWith("Stream")) {
                        Timber.d("check encoding format: " + line);
                        final int INSENSITIVE = Pattern.CASE_INSENSITIVE;
                        Pattern aacExpr = Pattern.compile(Pattern.quote(AAC_FORMAT), INSENSITIVE);
                        Pattern mp3Expr = Pattern.compile(Pattern.quote(MP3_FORMAT), INSENSITIVE);
                        if (aacExpr.matcher(line).find()) {
                            format = AAC_FORMAT;
                        } else if (mp3Expr.matcher(line).find()) {
                            format = MP3_FORMAT;
                        }
                    }
                    // There is no null guard here, so when several Duration lines appear the last
                    // one parsed wins.
                    if (line.startsWith("Duration")) {
                        duration = DurationFormatter.parseDuration("Duration: ", line);
                    }
                    // The first creation_time line wins; later ones are ignored.
                    if (createdDate == null && line.startsWith("creation_time")) {
                        createdDate = DateFormatter.parseCreationTime(line);
                        Timber.d("check creation_time: mCreatedDate = " + createdDate);
                    }
                }
            }
            // The order matters: the output path needs the format from the probe, and the
            // transcode arguments need the output path.
            @Override public void onFinish() {
                outputPath = buildOutputPath(context, audio);
                if (createdDate != null) {
                    realm.beginTransaction();
                    audio.setRecordedAt(createdDate);
                    realm.commitTransaction();
                }
                Timber.d("  - audio: " + audio);
                Timber.d("  - input path: " + inputPath);
                Timber.d("  - output path: " + outputPath);
                transcode();
            }
            // A cancel during the probe closes the Realm here, because no second run follows.
            @Override public void onCancelled(String info) {
                realm.close();
            }
        });
    }

    /** Build command for each audio extension. */
    private String[] buildFfmpegArgs() {
        // An AAC input is copied unchanged into an MP4 container and an MP3 input is copied as is.
        // Any other codec is re-encoded to AAC at 44.1 kHz and 128 kbit/s, which matches the
        // ".m4a" extension chosen in buildOutputPath.
        if (AAC_FORMAT.equals(format)) {
            return new String[]{
                    "-i", inputPath,          // input
                    "-vn",                    // vn (video=none) = accept audio *only, without video
                    "-c:a", "copy",           // use original channel and codec
                    "-bsf:a", "aac_adtstoasc",// convert ADTS AAC into the MP4 container format.
                    "-movflags", "+faststart",// move MOOV atom. from tail to the first chunk of file.
                    "-y",                     // overwrite the output file without asking.
                    outputPath,
            };
        }
        if (MP3_FORMAT.equals(format)) {
            return new String[]{
                    "-i", inputPath,
                    "-vn",
                    "-c:a", "copy",
                    "-y",
                    outputPath,
            };
        }
        return new String[] {
                "-i", inputPath,
                "-vn",
                "-c:a", "aac",
                "-ar", "44100",
                "-b:a", "128k",
                "-movflags", "+faststart",
                "-y",
                outputPath,
        };
    }

    private void transcode() {
        ffmpeg = new FfmpegRunner(context);
        ffmpeg.run(buildFfmpegArgs(), new FfmpegCallback() {
            @Override public void onProgress(String progress) {
                Timber.d("onProgress: " + progress);
                AudioTranscoder.this.onProgress(progress);
            }
            @Override public void onFailure(String error) {
                Timber.d("onFailure : " + error);
                onFailed();
            }
            @Override public void onSuccess(String info) {
                Timber.d("onSuccess : " + info);
                onSucceeded();
            }
            // The realm is closed only after onCancelled, because onCancelled still reads the
            // record through it.
            @Override public void onCancelled(String info) {
                Timber.d("onCancelled : " + info);
                AudioTranscoder.this.onCancelled();
                realm.close();
            }
        });
    }

    private void onProgress(String progress) {
        // Cancel transcoding immediately while doing it if user request deletion.
        if (hasPendingTranscode() && audio.isDeleted()) {
            realm.beginTransaction();
            audio.deleteFromRealm();
            realm.commitTransaction();
            FileUtils.deleteFile(inputPath);
            FileUtils.deleteFile(outputPath);
            ffmpeg.cancel(true);
            Timber.d("onAudioTranscodingProgress: audio is deleted");
            return;
        }

        // elapsedTime and duration come from the same parser, so their units match. For example,
        // 30 of 120 gives 30 × 100 / 120 = 25.0 percent.
        long elapsedTime = DurationFormatter.parseDuration("time=", progress);
        // Progress lines without a positive time give no database write.
        if (elapsedTime > 0) {
            float percent = elapsedTime * 100.0f / duration;
            Timber.d("onAudioTranscodingProgress: " + percent + "%");
            realm.beginTransaction();
            audio.setProgress(percent);
            realm.commitTransaction();
        }
    }

    /**
     * A progress of -1 clears the stored percentage. The next transcoding is requested even when
     * the record is already gone.
     */
    private void onFailed() {
        if (hasPendingTranscode()) {
            realm.beginTransaction();
            audio.setProgress(-1.0f);
            audio.setState("TRANSCODING_FAILED");
            realm.commitTransaction();
        }
        AudioTranscodingService.startNextTranscoding(context);
        Timber.d("onAudioTranscodingFailed: audio = " + audio);
    }

    /**
     * On success the record points at the output file and moves to READY_TO_UPLOAD, where the
     * upload action can pick it up.
     */
    private void onSucceeded() {
        if (hasPendingTranscode()) {
            realm.beginTransaction();
            audio.setProgress(-1.0f);
            audio.setState("READY_TO_UPLOAD");
            audio.setAudioPath(outputPath);
            audio.setMediaUrl(Uri.fromFile(new File(outputPath)).toString());
            realm.commitTransaction();
        }

        // The input file is no longer needed.
        FileUtils.deleteFile(inputPath);

        // Trigger sequential operations.
        AudioSyncService.sendAction(context, AudioSyncService.ACTION_UPLOAD_AUDIO);
        // The upload action is sent before the next transcoding is started.
        AudioTranscodingService.startNextTranscoding(context);
        Timber.d("onAudioTranscodingSucceeded: audio = " + audio);
    }

    /**
     * A record that is gone means onProgress cancelled the run because of a deletion, so the queue
     * moves on. A record that is still valid means cancel() was called from outside, and no next
     * job is started.
     */
    private void onCancelled() {
        if (!hasPendingTranscode()) {
            Timber.d("onAudioTranscodingCancelled: cause by audio deletion");
            AudioTranscodingService.startNextTranscoding(context);
        } else {
            Timber.d("onAudioTranscodingCancelled: caused by stop()");
        }
    }

}
