package com.quabetro.app.jackmic.utils.ffmpeg;

import android.content.Context;
import android.os.Handler;

import timber.log.Timber;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the ffmpeg program once, on a background thread. The arguments are those after the program
 * name. Callbacks are posted to the main thread.
 */
public class FfmpegRunner {
    private static final String FFMPEG = "ffmpeg";

    private final Handler handler;
    private Process process = null;
    private volatile boolean cancelled = false;

    public FfmpegRunner(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void run(final String[] args, final FfmpegCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                execute(args, callback);
            }
        }, "ffmpeg").start();
    }

    /**
     * A running ffmpeg is killed only when mayInterruptIfRunning is true; either way the run ends
     * with onCancelled instead of its result, and no later progress is reported.
     */
    public synchronized void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        if (mayInterruptIfRunning && process != null) {
            process.destroy();
        }
    }

    private synchronized Process start(String[] args) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(FFMPEG);
        command.addAll(Arrays.asList(args));
        // stderr, where ffmpeg writes its info and progress, is read together with stdout.
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // A closed stdin keeps ffmpeg from waiting for keyboard commands.
        process.getOutputStream().close();
        if (cancelled) process.destroy();
        return process;
    }

    private void execute(String[] args, final FfmpegCallback callback) {
        final StringBuilder output = new StringBuilder();
        int status = -1;
        try {
            Process ffmpeg = start(args);
            // readLine also ends a line at '\r', which ffmpeg puts after each progress line.
            BufferedReader reader =
                    new BufferedReader(new InputStreamReader(ffmpeg.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
                if (line.contains("time=")) {
                    final String progress = line;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!cancelled) callback.onProgress(progress);
                        }
                    });
                }
            }
            status = ffmpeg.waitFor();
        } catch (IOException | InterruptedException e) {
            Timber.e(e, "ffmpeg run failed");
            output.append(e.getMessage());
        }

        final String text = output.toString();
        final boolean succeeded = status == 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    callback.onCancelled(text);
                    return;
                }
                if (succeeded) {
                    callback.onSuccess(text);
                } else {
                    callback.onFailure(text);
                }
                callback.onFinish();
            }
        });
    }
}
