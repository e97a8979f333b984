package com.quabetro.app.jackmic.utils;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;

import com.e.a.aa;
import com.e.a.v;

public class ImageLoader {
    /**
     * The application context keeps the request from holding an Activity. With a null url only the
     * placeholder is requested and the error drawable goes unused.
     */
    public static aa loadImage(Context context, @Nullable String url, @DrawableRes int placeholder, @DrawableRes int error) {
        return url != null ? v.a(context.getApplicationContext())
                .a(url)
                .a(placeholder)
                .b(error) :
                v.a(context.getApplicationContext())
                        .a(placeholder);
    }

    public static aa loadImage(Context context, @Nullable String url, @DrawableRes int placeholder) {
        return loadImage(context, url, placeholder, placeholder);
    }
}
