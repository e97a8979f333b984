/*
 * Collects the settings that Recorder's constructor takes. Rate and channel ints stay 0 unless
 * useDefaults sets them, and Recorder.start skips zeros.
 */
package com.quabetro.app.jackmic.audio.recorder;

import android.content.Context;

/**
 * Builds a Recorder. Settings left unset keep the MediaRecorder defaults.
 */
public class RecorderBuilder {

    /**
     * Has no default, so build passes null when setOutputPath was never called.
     */
    private String outputPath;
    private Recorder.Source source = Recorder.Source.DEFAULT;
    private int samplingRate;
    private int bitRate;
    private int channels;

    private RecorderBuilder() {
    }

    public static RecorderBuilder from(Context context) {
        return new RecorderBuilder();
    }

    public RecorderBuilder setOutputPath(String outputPath) {
        this.outputPath = outputPath;
        return this;
    }

    public RecorderBuilder setSource(Recorder.Source source) {
        this.source = source;
        return this;
    }

    /**
     * Mono AAC at 44.1 kHz and 128 kbps.
     */
    public RecorderBuilder useDefaults() {
        samplingRate = 44100;
        bitRate = 128000;
        channels = 1;
        return this;
    }

    /**
     * Copies the current values into the recorder, so later setter calls don't change a recorder
     * already built.
     */
    public Recorder build() {
        return new Recorder(outputPath, source, samplingRate, bitRate, channels);
    }
}
