/*
 * Caches the signed-in user's profile and storage quota in a private preferences file.
 * saveSignedInUser writes every field, mirrors the account into a Realm record and tags
 * Crashlytics reports with the user's id, email and name. Later calls can update just the quota or
 * the name, and clear wipes the file, which turns isSignedIn false.
 */
package com.quabetro.app.jackmic.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.music.api.model.QuotaInfo;
import com.music.api.model.UserProfile;
import com.crashlytics.android.Crashlytics;

import io.realm.Realm;

public class UserProfileStore {
    private static final String PREFS_NAME = "user_profile";

    private static final String KEY_SIGNED_IN = "user_signed_in";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_EMAIL = "user_email";
    private static final String KEY_USER_IMAGE_URL = "user_image_url";
    private static final String KEY_QUOTA_USAGE = "quota_usage";
    private static final String KEY_QUOTA_LIMIT = "quota_limit";
    public static final String PROVIDER_GOOGLE = "google";

    private final SharedPreferences preferences;

    public UserProfileStore(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // Instance Methods
    public void saveSignedInUser(UserProfile userProfile) {
        preferences.edit()
                .putBoolean(KEY_SIGNED_IN, true)
                .putString(KEY_USER_ID, userProfile.getUserId())
                .putString(KEY_USER_NAME, userProfile.getName())
                .putString(KEY_USER_EMAIL, userProfile.getEmail())
                .putString(KEY_USER_IMAGE_URL, userProfile.getProfileImage())
                .putLong(KEY_QUOTA_USAGE, userProfile.getQuotaUsage())
                .putLong(KEY_QUOTA_LIMIT, userProfile.getQuotaLimit())
                .apply();

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(com.quabetro.app.jackmic.data.UserProfile.createFromAccount(this));
        realm.commitTransaction();
        realm.close();

        Crashlytics.setUserIdentifier(getUserId());
        Crashlytics.setUserEmail(getUserEmail());
        Crashlytics.setUserName(getUserName());
    }

    /**
     * Only the preferences file is cleared here; the Realm record written at sign-in is left in
     * place.
     */
    public void clear() {
        preferences.edit().clear().apply();
    }

    public boolean isSignedIn() {
        return preferences.getBoolean(KEY_SIGNED_IN, false);
    }

    /**
     * Updates only the two quota values and leaves the profile fields untouched.
     */
    public void saveQuota(QuotaInfo quotaInfo) {
        preferences.edit()
                .putLong(KEY_QUOTA_USAGE, quotaInfo.getQuotaUsage())
                .putLong(KEY_QUOTA_LIMIT, quotaInfo.getQuotaLimit())
                .apply();
    }

    public void setUserName(String userName) {
        preferences.edit()
                .putString(KEY_USER_NAME, userName)
                .apply();
    }

    /**
     * Never returns null, because an empty string is the fallback; PlayerPresenter passes this
     * value straight into playlist queries.
     */
    @NonNull
    public String getUserId() {
        return preferences.getString(KEY_USER_ID, "");
    }

    public String getUserName() {
        return preferences.getString(KEY_USER_NAME, null);
    }

    public String getUserEmail() {
        return preferences.getString(KEY_USER_EMAIL, null);
    }

    public String getUserImageUrl() {
        return preferences.getString(KEY_USER_IMAGE_URL, null);
    }

    /**
     * Both quota values read 0 until a profile or quota has been saved.
     */
    public long getQuotaUsage() {
        return preferences.getLong(KEY_QUOTA_USAGE, 0);
    }

    public long getQuotaLimit() {
        return preferences.getLong(KEY_QUOTA_LIMIT, 0);
    }
}
