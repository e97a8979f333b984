/*
 * Wraps the backend's audio endpoints in jdeferred promises for callers on the Android main
 * thread. Every method but uploadMediaFile runs its request in an AsyncTask through one shared
 * ApiClient. doInBackground makes the call, logs any IOException and returns null; onPostExecute
 * runs on the main thread and resolves with the result or rejects with null, so done and fail
 * callbacks fire there. An upload takes two steps in order: prepareMediaUrl obtains a MediaFile
 * carrying an upload URL and mimetype, and uploadMediaFile sends the local file to that URL.
 */
package com.quabetro.app.jackmic.api;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.music.api.model.AudioIdList;
import com.music.api.model.AudioTrack;
import com.music.api.model.GeoPoint;
import com.music.api.model.MediaFile;
import com.music.api.model.MediaType;
import com.music.api.model.Recording;
import com.music.api.model.ShareSettings;
import com.quabetro.app.jackmic.data.UserProfileStore;
import com.quabetro.app.jackmic.utils.HttpUploader;

import timber.log.Timber;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class AudioApi {

    private final ApiClient client;

    public AudioApi(UserProfileStore session) {
        this(new ApiClient(session));
    }

    public AudioApi(ApiClient client) {
        this.client = client;
    }


    /**
     * Resolves with the backend's MediaFile for the given type, which is upper-cased first, so
     * "m4a" is sent as "M4A"; a null mediaType throws on the worker thread. The result is what
     * uploadMediaFile needs.
     */
    public Promise<MediaFile, Void, Void> prepareMediaUrl(final String mediaType) {
        final Deferred<MediaFile, Void, Void> deferred = new DeferredObject<>();
        new AsyncTask<Void, Void, MediaFile>() {

            @Override
            protected MediaFile doInBackground(Void... params) {
                MediaType mediaTypeObj = new MediaType()
                    .setMediaType(mediaType.toUpperCase());

                // Stays null when execute throws, which onPostExecute turns into a rejection.
                MediaFile mediaFile = null;
                try {
                    mediaFile = client.getApi().audio()
                        .prepare(mediaTypeObj)
                        .execute();
                } catch (IOException e) {
                    Timber.e("prepareMediaUrl: " + e.getMessage());
                }
                return mediaFile;
            }

            @Override
            protected void onPostExecute(MediaFile mediaFile) {
                if (mediaFile != null) {
                    deferred.resolve(mediaFile);
                } else {
                    deferred.reject(null);
                }
            }
        }.execute();
        return deferred.promise();
    }


    /**
     * Sends audioFile to the URL of a MediaFile from prepareMediaUrl, labelled with its mimetype.
     * It runs no AsyncTask of its own: it returns the promise from HttpUploader.uploadAsync
     * directly, and only the URL parse and file open happen on the calling thread.
     */
    public Promise<URL, Void, Integer> uploadMediaFile(final File audioFile, final MediaFile mediaFile) {
        Promise<URL, Void, Integer> promise;

        Timber.d("uploadMediaFile media url " + mediaFile);
        try {
            URL mediaUrl = new URL(mediaFile.getMediaUrl());
            FileInputStream fileInputStream = new FileInputStream(audioFile);

            promise = HttpUploader.uploadAsync(mediaUrl, mediaFile.getMimetype(), fileInputStream);
        } catch (MalformedURLException | FileNotFoundException e) {
            Timber.e("uploadMediaFile: " + e.getMessage());
            // A bad URL or a missing file yields a promise that is already rejected with null, so
            // callers handle it in the same fail callback instead of catching an exception.
            promise = new DeferredObject<URL, Void, Integer>()
                .reject(null)
                .promise();
        }
        return promise;
    }


    /**
     * Inserts the recording, then, only when both latitude and longitude are non-null, sends a
     * second update call that attaches them as a GeoPoint to the new audioId. Passing one
     * coordinate without the other skips the update without any error.
     */
    public Promise<AudioTrack, Void, Void> createAudio(final Recording recording, final Double latitude, final Double longitude) {
        final Deferred<AudioTrack, Void, Void> deferred = new DeferredObject<>();
        new AsyncTask<Void, Void, AudioTrack>() {

            @Override
            protected AudioTrack doInBackground(Void... params) {
                Timber.d("create: " + recording);
                AudioTrack audioTrack = null;
                try {
                    audioTrack = client.getApi().audio()
                        .insert(recording)
                        .execute();

                    final String audioId = audioTrack.getAudioId();
                    Timber.d("create audioId: " + audioId);
                    // Example: latitude 51.5 with longitude null inserts the track but sends no
                    // location.
                    if (latitude != null && longitude != null) {
                        GeoPoint coords = new GeoPoint()
                            .setLatitude(latitude)
                            .setLongitude(longitude);

                        client.getApi().audio()
                            .update(audioId, coords)
                            .execute();
                    }
                } catch (IOException e) {
                    Timber.e("create: " + e.getMessage());
                    // Set back to null so that an IOException from the location update rejects the
                    // promise, even when the insert before it returned a track.
                    audioTrack = null;
                }
                return audioTrack;
            }

            protected void handleResult(@Nullable AudioTrack audioTrack) {
                if (audioTrack != null) {
                    deferred.resolve(audioTrack);
                } else {
                    deferred.reject(null);
                }
            }

            @Override
            protected void onPostExecute(AudioTrack audioTrack) {
                handleResult(audioTrack);
            }
        }.execute();
        return deferred.promise();
    }


    /**
     * Fetches one track by id; rejects with null if the request fails or returns nothing.
     */
    public Promise<AudioTrack, Void, Void> getAudio(@NonNull final String audioId) {
        Timber.d("get " + audioId);
        final Deferred<AudioTrack, Void, Void> deferred = new DeferredObject<>();
        new AsyncTask<Void, Void, AudioTrack>() {

            @Override
            protected AudioTrack doInBackground(Void... params) {
                AudioTrack audioTrack = null;
                try {
                    audioTrack = client.getApi().audio()
                        .get(audioId)
                        .execute();

                } catch (IOException e) {
                    Timber.e("get: " + e.getMessage());
                }
                return audioTrack;
            }

            protected void handleResult(@Nullable AudioTrack audioTrack) {
                if (audioTrack != null) {
                    deferred.resolve(audioTrack);
                } else {
                    deferred.reject(null);
                }
            }

            @Override
            protected void onPostExecute(AudioTrack audioTrack) {
                handleResult(audioTrack);
            }
        }.execute();
        return deferred.promise();
    }


    /**
     * Deletes every id in the list with one request carrying an AudioIdList, so the promise
     * reports a single outcome for the whole list; an empty list still sends a request. Resolves
     * with null because there is no result value.
     */
    public Promise<Void, Void, Void> deleteAudio(@NonNull final List<String> audioIds) {
        Timber.d("delete audioId: " + audioIds);
        final Deferred<Void, Void, Void> deferred = new DeferredObject<>();
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                // Becomes true only if execute returns without throwing; the response body is not
                // inspected.
                Boolean success = false;
                try {
                    client.getApi().audio()
                        .delete(new AudioIdList().setAudioIds(audioIds))
                        .execute();

                    success = true;
                } catch (IOException e) {
                    Timber.e("delete: " + e.getMessage());
                }
                return success;
            }

            protected void handleResult(@NonNull Boolean success) {
                if (success) {
                    deferred.resolve(null);
                } else {
                    deferred.reject(null);
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                handleResult(success);
            }
        }.execute();
        return deferred.promise();
    }


    /**
     * Applies the ShareSettings to one track and resolves with the updated AudioTrack the backend
     * returns.
     */
    public Promise<AudioTrack, Void, Void> editAudio(@NonNull final String audioId, @NonNull final ShareSettings shareSettings) {
        Timber.d("edit");
        final Deferred<AudioTrack, Void, Void> deferred = new DeferredObject<>();
        new AsyncTask<Void, Void, AudioTrack>() {

            @Override
            protected AudioTrack doInBackground(Void... params) {
                AudioTrack audioTrack = null;
                try {
                    Timber.d("edit: success");
                    audioTrack = client.getApi().audio()
                        .edit(audioId, shareSettings)
                        .execute();
                } catch (IOException e) {
                    Timber.e("edit: " + e.getMessage());
                }
                return audioTrack;
            }

            // The outcome is handled inline here instead of through a handleResult helper, with
            // the same rule that null means failure.
            @Override
            protected void onPostExecute(AudioTrack audioTrack) {
                if (audioTrack != null) {
                    deferred.resolve(audioTrack);
                } else {
                    deferred.reject(null);
                }
                Timber.d("edit: done");
            }
        }.execute();
        return deferred.promise();
    }
}
