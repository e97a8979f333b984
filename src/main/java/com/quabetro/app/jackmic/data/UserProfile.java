/*
 * Realm record for a user, keyed by user id, built either from the local account store or from a
 * server-side profile. The two findOrCreate methods look a profile up by id and, only when none
 * exists, save a new one inside their own write transaction and return the managed copy.
 */
package com.quabetro.app.jackmic.data;

import android.support.annotation.NonNull;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Required;

public class UserProfile extends RealmObject {

    @io.realm.annotations.PrimaryKey private String userId;
    @Required private String name;
    @Required private String email;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The image URL is kept in the field named email, which getProfileImageUrl reads back.
     */
    public void setProfileImageUrl(String profileImageUrl) {
        this.email = profileImageUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getProfileImageUrl() {
        return email;
    }

    /**
     * Returns an unmanaged object; it is saved only when passed to the Realm, as
     * findOrCreateFromAccount does.
     */
    public static UserProfile createFromAccount(@NonNull UserProfileStore userProfileStore) {
        UserProfile userProfile = new UserProfile();
        userProfile.setUserId(userProfileStore.getUserId());
        userProfile.setName(userProfileStore.getUserName());
        userProfile.setProfileImageUrl(userProfileStore.getUserImageUrl());
        return userProfile;
    }

    public static UserProfile createFromRemoteAccount(@NonNull com.music.api.model.UserProfile data) {
        UserProfile userProfile = new UserProfile();
        userProfile.setUserId(data.getUserId());
        userProfile.setName(data.getName());
        userProfile.setProfileImageUrl(data.getProfileImage());
        return userProfile;
    }

    public static UserProfile findOrCreateFromAccount(
            @NonNull Realm realm,
            @NonNull UserProfileStore userProfileStore) {

        UserProfile userProfile = realm.where(UserProfile.class)
                .equalTo("userId", userProfileStore.getUserId())
                .findFirst();

        // A new profile is built only when none exists. An existing one is returned as it is, even
        // if the store's name or image differ.
        if (userProfile == null) {

            // Realm throws if a write transaction is already open on this instance, so callers
            // must not call this from inside one.
            realm.beginTransaction();
            // copyToRealmOrUpdate returns the managed copy, which is what the caller gets; the
            // unmanaged object built here is dropped.
            userProfile = realm.copyToRealmOrUpdate(createFromAccount(userProfileStore));
            realm.commitTransaction();
        }

        return userProfile;
    }

    public static UserProfile findOrCreateFromRemoteAccount(
            @NonNull Realm realm,
            @NonNull com.music.api.model.UserProfile remoteProfile) {

        UserProfile userProfile = realm.where(UserProfile.class)
                .equalTo("userId", remoteProfile.getUserId())
                .findFirst();

        // Same lookup as above but by the server profile's id; an existing row keeps its stored
        // name and image URL.
        if (userProfile == null) {

            realm.beginTransaction();
            userProfile = realm.copyToRealmOrUpdate(createFromRemoteAccount(remoteProfile));
            realm.commitTransaction();
        }

        return userProfile;
    }
}
