/*
 * Reads the title and duration of a media item at a content URI through the platform
 * MediaMetadataRetriever and wraps them in an immutable holder. The duration is kept as the text
 * the retriever returned and is parsed only when read.
 */
package com.quabetro.app.jackmic.data;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import logging.core.Logger;

import java.io.IOException;

public class MediaMetadata {

    private final String title;
    private final String durationText;

    private MediaMetadata(@Nullable String title, @NonNull String durationText) {
        this.title = title;
        this.durationText = durationText;
    }

    public @Nullable String getTitle() {
        return title;
    }

    /**
     * Long.parseLong throws NumberFormatException if the stored text is not a whole number; for
     * "183000" it returns 183000.
     */
    public long getDurationMillis() {
        return Long.parseLong(durationText);
    }

    /**
     * Returns null when the item has no duration or a runtime exception occurs; a missing title
     * alone still yields a result, with a null title.
     */
    public static @Nullable MediaMetadata extractFromUri(Context context, Uri uri) {

        MediaMetadata mediaMetadata = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {

            retriever.setDataSource(context, uri);
            String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            Logger.debug("Content Uri: " + uri);
            Logger.debug("  - Title: " + title);
            Logger.debug("  - Duration: " + duration);

            if (duration != null) mediaMetadata = new MediaMetadata(title, duration);

        } catch (RuntimeException e) {
            // Runtime exceptions are caught here, and they leave the result null.
            Logger.error(e, e.getMessage());
        } finally {
            try {
                // Runs in finally so the retriever is released on every path; the IOException
                // catch is needed because release declares that checked exception.
                retriever.release();
            } catch (RuntimeException | IOException e) {
                Logger.error(e, e.getMessage());
            }
        }

        return mediaMetadata;
    }
}
