package com.quabetro.app.jackmic.utils;

import android.os.AsyncTask;

import timber.log.Timber;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import org.jdeferred.impl.DeferredObject;
import org.jdeferred.Deferred;
import org.jdeferred.Promise;

/**
 * Sends a stream as an HTTP PUT body in 64 KB chunks. IOExceptions are logged, not thrown, and the
 * status code is only logged.
 */
public class HttpUploader {
    public static final int FAILURE = -1;
    private static final int BUFFER_SIZE = 1024 * 64;

    public static Promise<URL, Void, Integer> uploadAsync(final URL url, final String contentType, final InputStream input) {
        final Deferred<URL, Void, Integer> deferred = new DeferredObject<>();

        int totalSize;
        try {
            // available() stands in for the total size. If it throws, the total is 0 and no
            // percentage is ever sent to the deferred.
            totalSize = input.available();
            Timber.d("putAsync: trying to upload media file size " + FileSizeFormat.formatBytes(totalSize));
        } catch (IOException e) {
            Timber.e("putAsync: " + e);
            totalSize = 0;
        }
        final int finalTotalSize = totalSize;

        new AsyncTask<Void, Long, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    HttpURLConnection connection = configureConnection((HttpURLConnection) url.openConnection(), contentType);
                    DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());

                    int actualBufferSize;
                    long uploadedBytes = 0, reportedBytes = 0;
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int bytesAvailable = input.available();
                    // progress is reported roughly every percent of the stream
                    long reportInterval = bytesAvailable / 100;

                    while ((actualBufferSize = input.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, actualBufferSize);
                        // In chunked mode each write is sent as it comes, so memory use stays at
                        // one buffer.
                        outputStream.flush();

                        uploadedBytes += actualBufferSize;
                        if (uploadedBytes - reportedBytes >= reportInterval) {
                            publishProgress(uploadedBytes);
                            reportedBytes = uploadedBytes;
                        }
                    }
                    input.close();
                    outputStream.close();

                    // This blocks until the server answers. The code is logged, and the deferred
                    // resolves with the url whatever it is.
                    Timber.d("putAsync status code: " + connection.getResponseCode());

                } catch (IOException e) {
                    Timber.e("putAsync: " + e.getMessage());
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Long... values) {
                Timber.d("putAsync: uploaded " + FileSizeFormat.formatBytes(values[0]) + " / " + FileSizeFormat.formatBytes(finalTotalSize));
                if (finalTotalSize > 0) {
                    // The multiplication happens in long, so large files do not overflow:
                    // 3,000,000 of 6,000,000 bytes gives 50.
                    deferred.notify((int) (values[0] * 100 / finalTotalSize));
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread after doInBackground, including when the upload threw.
                deferred.resolve(url);
            }
        }.execute();

        return deferred.promise();
    }

    /**
     * This is the blocking variant, so it must run off the main thread. It returns the given url
     * whatever the outcome.
     */
    public static URL upload(URL url, String contentType, InputStream input) {
        try {
            Timber.d("put: trying to upload media file size " + FileSizeFormat.formatBytes(input.available()));
        } catch (IOException e) {
            Timber.e("put: " + e);
        }

        try {
            HttpURLConnection connection = configureConnection((HttpURLConnection) url.openConnection(), contentType);
            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());

            int actualBufferSize;
            byte[] buffer = new byte[BUFFER_SIZE];

            while ((actualBufferSize = input.read(buffer)) != -1) {
                outputStream.write(buffer, 0, actualBufferSize);
                outputStream.flush();
            }
            input.close();
            outputStream.close();

            Timber.d("put status code: " + connection.getResponseCode());

        } catch (IOException e) {
            Timber.e("put: " + e.getMessage());
        }
        return url;
    }

    private static HttpURLConnection configureConnection(HttpURLConnection connection, String contentType) throws ProtocolException {
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        // A redirect is reported as a response, not followed, so the body is never resent to
        // another address.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("Content-Type", contentType);
        connection.setUseCaches(false);
        // No Content-Length is needed and the body is not buffered whole in memory.
        connection.setChunkedStreamingMode(BUFFER_SIZE);
        return connection;
    }
}
