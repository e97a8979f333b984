/*
 * Stores two user settings, recording and data usage, as booleans in a preferences file; both
 * default to false until set.
 */
package com.quabetro.app.jackmic.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.quabetro.app.jackmic.R;

public class SettingsPreferences {

    private final SharedPreferences preferences;
    private final Context context;

    public SettingsPreferences(Context context) {
        this.context = context;
        // The file name and every key come from string resources, so changing those resource
        // values would orphan settings already saved.
        preferences = context.getSharedPreferences(
            context.getString(R.string.preference_key_setting_preference), Context.MODE_PRIVATE);
    }

    public void setRecording(boolean recording) {
        preferences.edit().putBoolean(
            context.getString(R.string.preference_key_recording), recording).apply();
    }

    public void setDataUsage(boolean dataUsage) {
        preferences.edit().putBoolean(
            context.getString(R.string.preference_key_data_usage), dataUsage).apply();
    }

    public boolean isRecording() {
        return preferences.getBoolean(
            context.getString(R.string.preference_key_recording), false);
    }

    public boolean isDataUsageAllowed() {
        return preferences.getBoolean(
            context.getString(R.string.preference_key_data_usage), false);
    }

    /**
     * Builds a new instance on each call for a one-off read.
     */
    public static boolean isDataUsageAllowed(Context context) {
        return new SettingsPreferences(context).isDataUsageAllowed();
    }
}
