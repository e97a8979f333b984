/*
 * Uploads a stream to a URL with HTTP PUT in one of two ways: on an AsyncTask that answers through
 * a jdeferred promise, or blocking on the caller's thread. Both share configureConnection and copy
 * through a 64 KB buffer. Both close the input and output before reading the status code, then
 * close everything again in finally. Either method consumes and closes the given input stream.
 */
package com.quabetro.app.jackmic.utils;

import android.os.AsyncTask;

import timber.log.Timber;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.jdeferred.impl.DeferredObject;
import org.jdeferred.Deferred;
import org.jdeferred.Promise;

/**
 * Sends a stream as an HTTP PUT body in 64 KB chunks. An IOException or a status other than 2xx
 * fails the upload: uploadAsync rejects, upload throws.
 */
public class HttpUploader {
    public static final int FAILURE = -1;
    private static final int BUFFER_SIZE = 1024 * 64;

    public static Promise<URL, Void, Integer> uploadAsync(final URL url, final String contentType, final InputStream input) {
        final Deferred<URL, Void, Integer> deferred = new DeferredObject<>();

        // The size is read once, here, from available(). Progress percentages are computed against
        // it, and a 0 after an error turns percentage notifications off.
        int totalSize;
        try {
            totalSize = input.available();
            Timber.d("putAsync: trying to upload media file size " + FileSizeFormat.formatBytes(totalSize));
        } catch (IOException e) {
            Timber.e("putAsync: " + e);
            totalSize = 0;
        }
        final int finalTotalSize = totalSize;

        // An AsyncTask must be created and executed on the main thread, so uploadAsync must be
        // called there. onProgressUpdate and onPostExecute also run there, and that is where the
        // deferred is notified and settled.
        new AsyncTask<Void, Long, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                HttpURLConnection connection = null;
                DataOutputStream outputStream = null;
                try {
                    connection = configureConnection((HttpURLConnection) url.openConnection(), contentType);
                    outputStream = new DataOutputStream(connection.getOutputStream());

                    int actualBufferSize;
                    long uploadedBytes = 0, reportedBytes = 0;
                    byte[] buffer = new byte[BUFFER_SIZE];
                    // Read again on the worker thread. With fewer than 100 bytes the interval
                    // below is 0, so every chunk publishes progress. With 10,000,000 bytes the
                    // interval is 100,000, so 64 KB chunks report on every second chunk.
                    int bytesAvailable = input.available();
                    // progress is reported roughly every percent of the stream
                    long reportInterval = bytesAvailable / 100;

                    while ((actualBufferSize = input.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, actualBufferSize);
                        outputStream.flush();

                        uploadedBytes += actualBufferSize;
                        if (uploadedBytes - reportedBytes >= reportInterval) {
                            publishProgress(uploadedBytes);
                            reportedBytes = uploadedBytes;
                        }
                    }
                    // Closing the output ends the chunked body before the status is read. The
                    // finally block closes both again quietly, which also covers the paths where
                    // an exception skipped these lines.
                    input.close();
                    outputStream.close();

                    // This blocks until the server answers. Only a 2xx code resolves the deferred.
                    int status = connection.getResponseCode();
                    Timber.d("putAsync status code: " + status);
                    // Integer division groups codes by hundreds: 204 gives 2 and succeeds, while
                    // 302 gives 3 and fails, since redirects are not followed.
                    return status / 100 == 2;

                } catch (IOException e) {
                    Timber.e("putAsync: " + e.getMessage());
                    return false;
                } finally {
                    IOUtils.closeQuietly(input);
                    IOUtils.closeQuietly(outputStream);
                    if (connection != null) connection.disconnect();
                }
            }

            @Override
            protected void onProgressUpdate(Long... values) {
                Timber.d("putAsync: uploaded " + FileSizeFormat.formatBytes(values[0]) + " / " + FileSizeFormat.formatBytes(finalTotalSize));
                if (finalTotalSize > 0) {
                    // The product is computed as a long before dividing, so 131,072 of 10,000,000
                    // bytes notifies 1.
                    deferred.notify((int) (values[0] * 100 / finalTotalSize));
                }
            }

            @Override
            protected void onPostExecute(Boolean uploaded) {
                if (uploaded) {
                    deferred.resolve(url);
                } else {
                    // The fail type is Void, so the rejection carries null and the cause appears
                    // only in the log.
                    deferred.reject(null);
                }
            }
        }.execute();

        return deferred.promise();
    }

    /**
     * This is the blocking variant, so it must run off the main thread. It returns the given url
     * once the upload succeeded.
     */
    public static URL upload(URL url, String contentType, InputStream input) throws IOException {
        // The size is only logged, so a failure to read it does not stop the upload.
        try {
            Timber.d("put: trying to upload media file size " + FileSizeFormat.formatBytes(input.available()));
        } catch (IOException e) {
            Timber.e("put: " + e);
        }

        HttpURLConnection connection = null;
        DataOutputStream outputStream = null;
        try {
            connection = configureConnection((HttpURLConnection) url.openConnection(), contentType);
            outputStream = new DataOutputStream(connection.getOutputStream());

            int actualBufferSize;
            byte[] buffer = new byte[BUFFER_SIZE];

            while ((actualBufferSize = input.read(buffer)) != -1) {
                outputStream.write(buffer, 0, actualBufferSize);
                outputStream.flush();
            }
            input.close();
            outputStream.close();

            int status = connection.getResponseCode();
            Timber.d("put status code: " + status);
            // This IOException is caught just below, logged and rethrown, so callers see a non-2xx
            // status the same way as a network error.
            if (status / 100 != 2) {
                throw new IOException("put status code: " + status);
            }

        } catch (IOException e) {
            Timber.e("put: " + e.getMessage());
            throw e;
        } finally {
            IOUtils.closeQuietly(input);
            IOUtils.closeQuietly(outputStream);
            if (connection != null) connection.disconnect();
        }
        return url;
    }

    /**
     * Chunked streaming sends the body in 64 KB chunks without a Content-Length, so the connection
     * does not buffer the whole stream. Redirects are disabled, so a 3xx response reaches the
     * status check as a failure.
     */
    private static HttpURLConnection configureConnection(HttpURLConnection connection, String contentType) throws ProtocolException {
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("Content-Type", contentType);
        connection.setUseCaches(false);
        connection.setChunkedStreamingMode(BUFFER_SIZE);
        return connection;
    }
}
