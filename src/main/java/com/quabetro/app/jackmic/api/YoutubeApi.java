/*
 * Asks the backend's mediaSource endpoint to collect a video from a link tagged with the platform
 * name. It delivers the ContentItem through a jdeferred promise that an AsyncTask settles on the
 * main thread.
 */
package com.quabetro.app.jackmic.api;

import android.os.AsyncTask;

import com.music.api.model.ContentItem;
import com.music.api.model.SourceLink;
import com.quabetro.app.jackmic.data.UserProfileStore;

import timber.log.Timber;

import java.io.IOException;

import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class YoutubeApi {

    /**
     * The same string that ExportApi sends for ExportTarget.YOUTUBE, since that enum constant's
     * name is "YOUTUBE".
     */
    public static final String PLATFORM = "YOUTUBE";
    private final ApiClient client;

    public YoutubeApi(UserProfileStore session) {
        this(new ApiClient(session));
    }

    public YoutubeApi(ApiClient client) {
        this.client = client;
    }

    /**
     * The source is sent as the link's url; an IOException or a null response rejects with null,
     * and the exception is only logged.
     */
    public Promise<ContentItem, Void, Void> fetchVideo(final String source) {
        final DeferredObject<ContentItem, Void, Void> deferred = new DeferredObject<>();
        new AsyncTask<Void, Void, ContentItem>() {

            @Override
            protected ContentItem doInBackground(Void... params) {
                SourceLink sourceLink = new SourceLink()
                    .setSource(PLATFORM)
                    .setUrl(source);

                ContentItem result = null;
                try {
                    result = client.getApi().mediaSource()
                        .collect(sourceLink)
                        .execute();
                } catch (IOException e) {
                    Timber.e(e.getMessage());
                }
                return result;
            }

            @Override
            protected void onPostExecute(ContentItem result) {
                if (result != null) {
                    deferred.resolve(result);
                } else {
                    deferred.reject(null);
                }
            }
        }.execute();
        return deferred.promise();
    }
}
