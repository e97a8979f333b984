/*
 * Builds Picasso requests from the application context, so a request does not hold the caller's
 * Activity. Callers still have to start the request, for example with into.
 */
package com.quabetro.app.jackmic.utils;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ImageLoader {
    public static RequestCreator loadImage(Context context, @Nullable String url, @DrawableRes int placeholder, @DrawableRes int error) {
        // A null url loads the placeholder drawable itself, so the error drawable is not used in
        // that case.
        return url != null ? Picasso.with(context.getApplicationContext())
                .load(url)
                .placeholder(placeholder)
                .error(error) :
                Picasso.with(context.getApplicationContext())
                        .load(placeholder);
    }

    /**
     * Uses the placeholder as the error image too.
     */
    public static RequestCreator loadImage(Context context, @Nullable String url, @DrawableRes int placeholder) {
        return loadImage(context, url, placeholder, placeholder);
    }
}
