/*
 * Abstract AsyncTask that copies one http, https, file or content URI into a local file on a
 * background thread and reports the outcome through abstract hooks. Callers set the source and the
 * output path, may turn on progress, then call execute, and onStart runs first on the main thread.
 * A completed copy calls onSuccess, while a failure deletes the output and calls onFailure, and
 * both then call onFinished. A cancelled task instead deletes the output and calls only
 * onCancelledCleanup.
 */
package com.quabetro.app.jackmic.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import timber.log.Timber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class DownloadTask extends AsyncTask<Void, Long, Boolean> {
    protected final Context context;
    protected Uri sourceUri = null;
    protected File outputFile = null;

    /**
     * Progress is published only when this is set, and shouldCancel is polled only from progress
     * updates. With it off, only an outside cancel call stops the task.
     */
    private boolean reportProgress = false;

    public DownloadTask(Context context) {
        this.context = context;
    }

    public void setUri(@NonNull String uriString) {
        this.sourceUri = Uri.parse(uriString);
    }

    public void setOutputPath(@NonNull String path) {
        this.outputFile = new File(path);
    }

    public void setReportProgress(boolean reportProgress) {
        this.reportProgress = reportProgress;
    }

    @Override
    protected void onPreExecute() {
        onStart();
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        Timber.d("onProgressUpdate: read " + org.apache.commons.io.FileUtils.byteCountToDisplaySize(values[0]));
        if (shouldCancel())
            cancel(true);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (sourceUri == null || outputFile == null)
            return false;

        Timber.d("doInBackground: download uri = " + sourceUri);
        Timber.d("doInBackground: output path = " + outputFile.getAbsolutePath());

        try (InputStream in = FileUtils.openInputStream(context, sourceUri);
             OutputStream out = new FileOutputStream(outputFile)) {
            byte[] buffer = new byte[4096];
            int lengthRead;
            long totalRead = 0;
            long lastReported = 0;
            while ((lengthRead = in.read(buffer)) != -1) {
                // Returning true here still leads to onCancelled rather than onPostExecute,
                // because AsyncTask checks the cancelled flag, so the partial file is deleted.
                if (isCancelled()) return true;
                out.write(buffer, 0, lengthRead);
                out.flush();
                if (reportProgress) {
                    totalRead += lengthRead;
                    // Publishes after at least 409,600 new bytes, which is 100 full 4 KB buffers.
                    // With full reads, a 1,000,000 byte file reports at 409,600 and at 819,200.
                    if (totalRead - lastReported >= 4096 * 100) {
                        lastReported = totalRead;
                        publishProgress(totalRead);
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            FileUtils.deleteFile(outputFile);
            // Clearing the field after the delete keeps onPostExecute from trying to delete again.
            outputFile = null;
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result)
            onSuccess();
        else {
            deleteOutputFile();
            onFailure();
        }
        onFinished();
    }

    @Override
    protected void onCancelled(Boolean result) {
        deleteOutputFile();
        onCancelledCleanup();
    }

    private void deleteOutputFile() {
        if (outputFile != null)
            FileUtils.deleteFile(outputFile);
        outputFile = null;
    }

    protected abstract void onStart();
    protected abstract boolean shouldCancel();
    protected abstract void onCancelledCleanup();
    protected abstract void onSuccess();
    protected abstract void onFailure();
    protected abstract void onFinished();
}
