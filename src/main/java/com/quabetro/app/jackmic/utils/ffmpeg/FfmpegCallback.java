package com.quabetro.app.jackmic.utils.ffmpeg;

/**
 * Callbacks of one FfmpegRunner run, all on the main thread. A finished run gives onSuccess or
 * onFailure and then onFinish; a cancelled run gives only onCancelled.
 */
public class FfmpegCallback {

    /** One progress line of ffmpeg, the one holding "time=". */
    public void onProgress(String progress) {}

    /** The whole ffmpeg output of a run that exited with a non-zero status. */
    public void onFailure(String info) {}

    /** The whole ffmpeg output of a run that exited with status 0. */
    public void onSuccess(String info) {}

    public void onFinish() {}

    /** The ffmpeg output read before the run was cancelled. */
    public void onCancelled(String info) {}
}
