package com.quabetro.app.jackmic.audio.recorder;

import android.media.MediaRecorder;
import android.os.Build;

import timber.log.Timber;

/**
 * Records the microphone into one AAC .m4a file. finish pauses the recording and reports the
 * file; a later start resumes into the same file. The file is completed by release. Below API 24
 * MediaRecorder cannot pause, so finish ends the recording there and it cannot be resumed.
 */
public class Recorder {

    public enum Status {
        /** Released, failed or ended; a new recorder has to be built. */
        STATUS_UNKNOWN,
        STATUS_READY_TO_RECORD,
        STATUS_RECORDING,
        STATUS_RECORD_PAUSED
    }

    public enum Source {
        DEFAULT(MediaRecorder.AudioSource.DEFAULT);

        final int audioSource;

        Source(int audioSource) {
            this.audioSource = audioSource;
        }
    }

    public interface StartListener {
        void onStarted();

        void onError(Exception e);
    }

    public interface StopListener {
        void onFinished(String filePath);

        void onError(Exception e);
    }

    // Shared by all instances, so the service can answer without a recorder at hand.
    private static boolean recording;
    private static boolean paused;

    private final String outputPath;
    private final Source source;
    private final int samplingRate;
    private final int bitRate;
    private final int channels;
    private MediaRecorder mediaRecorder;
    private Status status = Status.STATUS_READY_TO_RECORD;

    Recorder(String outputPath, Source source, int samplingRate, int bitRate, int channels) {
        this.outputPath = outputPath;
        this.source = source;
        this.samplingRate = samplingRate;
        this.bitRate = bitRate;
        this.channels = channels;
    }

    public Status getStatus() {
        return status;
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * Starts a ready recorder or resumes a paused one; any other status is reported through
     * onError. A failing MediaRecorder is released, which leaves the recorder in STATUS_UNKNOWN.
     */
    public void start(StartListener listener) {
        if (status != Status.STATUS_READY_TO_RECORD && status != Status.STATUS_RECORD_PAUSED) {
            listener.onError(new IllegalStateException("Cannot start a recorder in " + status));
            return;
        }
        try {
            if (status == Status.STATUS_READY_TO_RECORD) {
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setAudioSource(source.audioSource);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                // Zero means not set by the builder, so the MediaRecorder default applies.
                if (samplingRate > 0) mediaRecorder.setAudioSamplingRate(samplingRate);
                if (bitRate > 0) mediaRecorder.setAudioEncodingBitRate(bitRate);
                if (channels > 0) mediaRecorder.setAudioChannels(channels);
                mediaRecorder.setOutputFile(outputPath);
                mediaRecorder.prepare();
                mediaRecorder.start();
            } else {
                mediaRecorder.resume();
            }
        } catch (Exception e) {
            Timber.e(e, "Recorder start failed");
            release();
            listener.onError(e);
            return;
        }
        setStatus(Status.STATUS_RECORDING);
        listener.onStarted();
    }

    /**
     * Pauses a recording and reports its file; a paused recorder reports the file again. Any
     * other status is reported through onError.
     */
    public void finish(StopListener listener) {
        if (status != Status.STATUS_RECORDING && status != Status.STATUS_RECORD_PAUSED) {
            listener.onError(new IllegalStateException("Cannot finish a recorder in " + status));
            return;
        }
        try {
            if (status == Status.STATUS_RECORDING) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mediaRecorder.pause();
                    setStatus(Status.STATUS_RECORD_PAUSED);
                } else {
                    release();
                }
            }
        } catch (Exception e) {
            Timber.e(e, "Recorder finish failed");
            release();
            listener.onError(e);
            return;
        }
        listener.onFinished(outputPath);
    }

    /**
     * Stops a started recording, which completes the file, and frees the MediaRecorder.
     */
    public void release() {
        if (mediaRecorder != null) {
            if (status == Status.STATUS_RECORDING || status == Status.STATUS_RECORD_PAUSED) {
                try {
                    mediaRecorder.stop();
                } catch (RuntimeException e) {
                    // Thrown when nothing was recorded yet.
                    Timber.w(e, "Recorder stop failed");
                }
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        setStatus(Status.STATUS_UNKNOWN);
    }

    /**
     * The highest amplitude (0 to 32767) since the last call while recording, otherwise 0.
     */
    public int getMaxAmplitude() {
        return status == Status.STATUS_RECORDING ? mediaRecorder.getMaxAmplitude() : 0;
    }

    public static boolean isRecording() {
        return recording;
    }

    public static boolean isPaused() {
        return paused;
    }

    private void setStatus(Status status) {
        this.status = status;
        recording = status == Status.STATUS_RECORDING;
        paused = status == Status.STATUS_RECORD_PAUSED;
    }
}
