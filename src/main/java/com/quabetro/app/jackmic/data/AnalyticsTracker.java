/*
 * Counts how often the user performs key actions and sends Firebase Analytics events when a count
 * reaches a milestone. Each count is kept in a private preferences file under the event's name.
 * The static track methods get the shared instance and either log an event directly, count it
 * through countAndLog, or do both. Event names sent to Firebase are either the plain constants or
 * a constant followed by an underscore and the milestone count.
 */
package com.quabetro.app.jackmic.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import logging.core.Logger;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {

    /**
     * Preferences file holding one integer counter per counted event name.
     */
    private static final String PREFS_NAME = "user_analytics";

    public static final String EVENT_RECORDING = "recording";
    public static final String EVENT_ADD_MEDIA = "addmedia";
    public static final String EVENT_SHARING = "sharing";
    public static final String EVENT_SHARED = "shared";
    public static final String EVENT_CONTENTS_CREATION = "contents_creation";
    public static final String EVENT_PURCHASE_STORAGE = "purchase_storage_1_unit";
    public static final String EVENT_OFFLINE = "offline";

    /**
     * The first Context passed to getInstance builds the shared instance, and later contexts are
     * ignored.
     */
    private static AnalyticsTracker instance = null;
    private final SharedPreferences preferences;
    private final FirebaseAnalytics firebaseAnalytics;

    private AnalyticsTracker(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
    }

    public static synchronized AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker(context);
        }
        return instance;
    }

    /**
     * Resets every counter, so milestones are reported again from the first occurrence.
     */
    public void clear() {
        preferences.edit().clear().apply();
    }

    /**
     * The fifth recording reads 4, adds 1 and logs "recording_5"; the third reaches 3, which is no
     * milestone, so it is only saved. Counts keep growing past 100 without sending further events.
     */
    private void countAndLog(String event) {
        int count = getCount(event) + 1;
        if (isMilestone(count)) logEvent(event + "_" + count);
        saveCount(event, count);
    }

    private int getCount(String event) {
        return preferences.getInt(event, 0);
    }

    private void saveCount(String event, int count) {
        preferences.edit().putInt(event, count).apply();
    }

    private Boolean isMilestone(int count) {
        Boolean milestone;
        switch (count) {
            case 1:
            case 2:
            case 5:
            case 10:
            case 25:
            case 50:
            case 100:
                milestone = true;
                break;
            default:
                milestone = false;
        }

        return milestone;
    }

    /**
     * Every event carries a "value" parameter of 1.
     */
    private void logEvent(String event) {
        Logger.log("sendEventLog: event = " + event);

        Bundle bundle = new Bundle();
        bundle.putInt("value", 1);
        firebaseAnalytics.logEvent(event, bundle);
    }

    /**
     * Recording, adding media and shared content each log contents_creation on every call, plus
     * their own milestone events.
     */
    public static void trackRecording(Context context) {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance(context);
        tracker.logEvent(EVENT_CONTENTS_CREATION);
        tracker.countAndLog(EVENT_RECORDING);
    }

    public static void trackAddMedia(Context context) {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance(context);
        tracker.logEvent(EVENT_CONTENTS_CREATION);
        tracker.countAndLog(EVENT_ADD_MEDIA);
    }

    public static void trackShared(Context context) {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance(context);
        tracker.logEvent(EVENT_CONTENTS_CREATION);
        tracker.countAndLog(EVENT_SHARED);
    }

    /**
     * Counted only, with no contents_creation event.
     */
    public static void trackSharing(Context context) {
        AnalyticsTracker.getInstance(context).countAndLog(EVENT_SHARING);
    }

    /**
     * Logged on every purchase and never counted.
     */
    public static void trackStoragePurchase(Context context) {
        AnalyticsTracker.getInstance(context).logEvent(EVENT_PURCHASE_STORAGE);
    }

    public static void trackOffline(Context context) {
        AnalyticsTracker.getInstance(context).countAndLog(EVENT_OFFLINE);
    }
}
