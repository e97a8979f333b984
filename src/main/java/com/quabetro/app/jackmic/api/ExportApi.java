/*
 * Asks the backend's bot endpoints to import media from an external platform. Each call runs in an
 * AsyncTask whose onPostExecute settles a jdeferred promise on the main thread, rejecting with
 * null on any IOException. startExport sends the platform link with an optional thumbnail and
 * resolves with the AudioTrack2 the backend returns. scheduleExport sends the link together with a
 * Recording and resolves with the AudioTrack found in the returned notice.
 */
package com.quabetro.app.jackmic.api;

import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.music.api.model.AudioSource;
import com.music.api.model.AudioTrack;
import com.music.api.model.AudioTrack2;
import com.music.api.model.ContentLinks;
import com.music.api.model.PushNotice;
import com.music.api.model.Recording;
import com.quabetro.app.jackmic.data.UserProfileStore;

import timber.log.Timber;

import java.io.IOException;

import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class ExportApi {

    private final ApiClient client;

    public ExportApi(UserProfileStore session) {
        this(new ApiClient(session));
    }

    public ExportApi(ApiClient client) {
        this.client = client;
    }

    /**
     * The constant's name is sent as the source string, so YOUTUBE goes out as "YOUTUBE", since an
     * enum's toString returns its name.
     */
    public enum ExportTarget {
        YOUTUBE
    }

    public static enum ExportState {
        DOWNLOADING, COMPLETE, ERROR
    }

    /**
     * Builds the ContentLinks before the task starts: the target's name as source, redirectUrl as
     * url, and thumbnailUrl, which may be null, as content url.
     */
    public Promise<AudioTrack2, Void, Void> startExport(ExportTarget target, String redirectUrl, @Nullable String thumbnailUrl) {
        final ContentLinks links = new ContentLinks()
            .setSource(target.toString())
            .setUrl(redirectUrl)
            .setContentUrl(thumbnailUrl);

        final DeferredObject<AudioTrack2, Void, Void> deferred = new DeferredObject<>();
        new AsyncTask<Void, Void, AudioTrack2>() {

            @Override
            protected AudioTrack2 doInBackground(Void... params) {
                AudioTrack2 result = null;
                try {
                    result = client.getApi().bot().importMedia(links).execute();
                } catch (IOException e) {
                    Timber.e(e.getMessage());
                }
                return result;
            }

            @Override
            protected void onPostExecute(AudioTrack2 result) {
                if (result == null) {
                    deferred.reject(null);
                } else {
                    deferred.resolve(result);
                }
            }
        }.execute();
        return deferred.promise();
    }

    /**
     * Wraps finalRecording in an AudioSource next to the source name and URL; the request is
     * importAudio, not importMedia as in startExport.
     */
    public Promise<AudioTrack, Void, Void> scheduleExport(ExportTarget target, String youtubeUrl, Recording finalRecording) {
        final AudioSource source = new AudioSource()
            .setSource(target.toString())
            .setUrl(youtubeUrl)
            .setAudioCreate(finalRecording);

        final DeferredObject<AudioTrack, Void, Void> deferred = new DeferredObject<>();
        new AsyncTask<Void, Void, PushNotice>() {

            @Override
            protected PushNotice doInBackground(Void... params) {
                PushNotice result = null;
                try {
                    result = client.getApi().bot().importAudio(source).execute();
                } catch (IOException e) {
                    Timber.e(e.getMessage());
                }
                return result;
            }

            @Override
            protected void onPostExecute(PushNotice result) {
                if (result == null) {
                    deferred.reject(null);
                } else {
                    // The resolved value is the target of the notice's notification, not the
                    // notice itself, so the response must contain a notification for this line to
                    // succeed.
                    deferred.resolve(result.getNotification().getTarget());
                }
            }
        }.execute();
        return deferred.promise();
    }
}
