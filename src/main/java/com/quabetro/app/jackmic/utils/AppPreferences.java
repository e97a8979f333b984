/*
 * Reads and writes single string values in one private shared-preferences file, opened through the
 * application context on every call. putString saves asynchronously with apply, and getString
 * returns null for a key never stored.
 */
package com.quabetro.app.jackmic.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private static final String PREFS_NAME = "app.misc";

    public static final String COPIED_URL_KEY = "copied_url";

    private static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return getPrefs(context).getString(key, null);
    }
}
