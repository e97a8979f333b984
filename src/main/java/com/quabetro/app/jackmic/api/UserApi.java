/*
 * Wraps the backend's account endpoints in jdeferred promises, each request running in an
 * AsyncTask and settling on the main thread, with failures logged and rejected with null. signIn
 * exchanges an auth method, identifier and token for a UserLink and stores the signed-in profile
 * in the session. editProfile optionally uploads a photo before updating the name and image, and
 * getQuota fetches quota info.
 */
package com.quabetro.app.jackmic.api;

import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.music.api.model.AuthCredentials;
import com.music.api.model.AvatarInfo;
import com.music.api.model.ProfileSummary;
import com.music.api.model.QuotaInfo;
import com.music.api.model.UserLink;
import com.music.api.model.UserProfile;
import com.quabetro.app.jackmic.data.UserProfileStore;
import com.quabetro.app.jackmic.utils.HttpUploader;

import timber.log.Timber;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class UserApi {

    private final ApiClient client;
    private final UserProfileStore session;

    public UserApi(UserProfileStore session) {
        this(session, new ApiClient(session));
    }

    public UserApi(UserProfileStore session, ApiClient client) {
        this.session = session;
        this.client = client;
    }

    /**
     * Resolves only when the response has a non-empty user id and a profile; the profile is saved
     * to the session first, so code reacting to the promise sees the stored user.
     */
    public Promise<UserLink, Void, Void> signIn(final String authMethod, final String identifier, final String accessToken) {
        final AuthCredentials credentials = new AuthCredentials()
            .setAuthMethod(authMethod)
            .setIdentifier(identifier)
            .setAccessToken(accessToken);

        Timber.d("sign in: " + authMethod);
        final DeferredObject<UserLink, Void, Void> deferred = new DeferredObject<>();
        new AsyncTask<Void, Void, UserLink>() {

            @Override
            protected UserLink doInBackground(Void... params) {
                UserLink userLink = null;
                try {
                    userLink = client.getApi().me()
                        .signin(credentials)
                        .execute();
                } catch (IOException e) {
                    Timber.e("error " + e.getMessage());
                }
                return userLink;
            }

            protected void handleResult(@Nullable UserLink userLink) {
                Timber.d("sign in: " + userLink);
                if (userLink == null) {
                    deferred.reject(null);
                } else {
                    // A null user id here would throw on length(), as the check assumes the field
                    // is present.
                    String userId = userLink.getUserId();
                    UserProfile userProfile = userLink.getUser();
                    if (userId.length() > 0 && userProfile != null) {
                        // This client's bearer token was fixed when the ApiClient was built, so
                        // saving the user here does not change what this instance sends; a new
                        // ApiClient reads the session again.
                        session.saveSignedInUser(userProfile);
                        deferred.resolve(userLink);
                    } else {
                        deferred.reject(null);
                    }
                }
            }

            @Override
            protected void onPostExecute(UserLink userLink) {
                handleResult(userLink);
            }
        }.execute();
        return deferred.promise();
    }


    /**
     * Only the fields given are set: a null userName leaves the name unset in the ProfileSummary,
     * and a null userPhoto skips the upload; with both null, an empty summary is still sent.
     */
    public Promise<UserProfile, Void, Void> editProfile(@Nullable String userName, @Nullable File userPhoto) {
        final Deferred<UserProfile, Void, Void> deferred = new DeferredObject<>();
        final ProfileSummary profileSummary = new ProfileSummary();
        if (userName != null) {
            profileSummary.setName(userName);
        }

        new AsyncTask<Void, Void, UserProfile>() {

            @Override
            protected UserProfile doInBackground(Void... params) {
                UserProfile profileData = null;
                try {
                    // The photo goes up first, synchronously on this worker thread, so the profile
                    // points at the image URL only after the upload call has returned.
                    if (userPhoto != null) {
                        AvatarInfo avatar = client.getApi().me()
                            .photoUrl("JPG")
                            .execute();

                        URL photoUrl = new URL(avatar.getPhotoUrl());
                        HttpUploader.upload(photoUrl, "image/jpeg", new FileInputStream(userPhoto));

                        // now set the profile image url
                        profileSummary.setProfileImage(avatar.getPhotoUrl());
                    }

                    profileData = client.getApi().me()
                        .update(profileSummary)
                        .execute();
                } catch (IOException e) {
                    // A missing photo file or a bad URL also lands here, since
                    // FileNotFoundException and MalformedURLException are IOExceptions; if the
                    // upload throws, the profile update is not sent.
                    Timber.e("editProfile: " + e.getMessage());
                }
                return profileData;
            }

            @Override
            protected void onPostExecute(UserProfile profile) {
                if (profile != null) {
                    deferred.resolve(profile);
                } else {
                    deferred.reject(null);
                }
            }
        }.execute();
        return deferred.promise();
    }


    /**
     * Rejects with null when the call fails.
     */
    public Promise<QuotaInfo, Void, Void> getQuota() {
        Timber.d("get quota");
        final DeferredObject<QuotaInfo, Void, Void> deferred = new DeferredObject<>();
        // Unlike signIn, the result is not stored in the session; the caller gets the QuotaInfo
        // only through the promise.
        new AsyncTask<Void, Void, QuotaInfo>() {

            @Override
            protected QuotaInfo doInBackground(Void... params) {
                QuotaInfo quotaInfo = null;
                try {
                    quotaInfo = client.getApi().me()
                        .quota()
                        .execute();
                } catch (IOException e) {
                    Timber.e("get quota: IOException: " + e.getMessage());
                }
                return quotaInfo;
            }

            @Override
            protected void onPostExecute(QuotaInfo quotaInfo) {
                Timber.d("get quota : " + quotaInfo);
                if (quotaInfo != null) {
                    deferred.resolve(quotaInfo);
                } else {
                    deferred.reject(null);
                }
            }
        }.execute();
        return deferred.promise();
    }

    public static enum SignUpResult {
        Successful, EmailTaken
    }
}
