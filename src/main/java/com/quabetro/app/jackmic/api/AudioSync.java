/*
 * Syncs audio notifications between the backend and the local Realm store. pullNotifications and
 * openSharedAudio each run one backend request in an AsyncTask's background step, then settle a
 * jdeferred promise in onPostExecute. Fetched notifications are written through updateAudios and
 * saveAudio, which upsert the sender profile and the matching MediaTask inside one transaction. A
 * full pull also uses markDeletedAudios to flag local synchronized audios that the server no
 * longer lists. The UserProfileStore is shared with the API client and supplies the user id that
 * scopes every local query.
 */
package com.quabetro.app.jackmic.api;

import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.quabetro.app.jackmic.data.MediaTask;
import com.quabetro.app.jackmic.data.UserProfile;
import com.quabetro.app.jackmic.data.UserProfileStore;
import com.music.api.jackend.JackendApi;
import com.music.api.model.AudioReference;
import com.music.api.model.AudioTrack;
import com.music.api.model.Notification2;
import com.music.api.model.NotificationPage;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import logging.core.Logger;

import org.jdeferred.Promise;

public class AudioSync {

    /**
     * Source of the current user id; an empty id turns off local writes in both updateAudios and
     * openSharedAudio.
     */
    private final UserProfileStore session;
    private final ApiClient client;

    public AudioSync(UserProfileStore session) {
        this.session = session;
        this.client  = new ApiClient(session);
    }

    /**
     * Sent to the server as the sender filter by its constant name, me or other.
     */
    public enum AudioOwner {
        me, other
    }

    /**
     * Resolves with no value once the request finishes, or rejects if it threw an IOException;
     * callers get the notifications only through the local store. When owner is null, sinceId must
     * not be null, because comparing it with 0 unboxes it.
     */
    public Promise<Void, Void, Void> pullNotifications(final Long sinceId, @Nullable final AudioOwner owner) {

        final org.jdeferred.impl.DeferredObject<Void, Void, Void> source = new org.jdeferred.impl.DeferredObject<>();
        new AsyncTask<Void, Void, List<Notification2>>() {
            // Set in doInBackground and read in onPostExecute, which AsyncTask runs only after
            // doInBackground has returned.
            private boolean failed;

            @Override
            protected void onPostExecute(List<Notification2> notifications) {
                deliverNotifications(notifications);
            }

            @Override
            protected List<Notification2> doInBackground(Void... voids) {
                return fetchNotifications(voids);
            }

            protected List<Notification2> fetchNotifications(Void... voids) {
                List<Notification2> notifications = null;
                try {

                    Logger.debug("pull: sinceId: " + String.valueOf(sinceId));

                    Long requestStart = System.currentTimeMillis();
                    JackendApi.Notifications.NotificationList call = client.getApi()
                            .notifications()
                            .list(sinceId);

                    // A sender filter narrows the list, so filtered results are not written
                    // locally below; only an unfiltered pull updates the store.
                    if (owner != null) {
                        call.setSender(owner.toString());
                    }

                    NotificationPage page = call.execute();
                    notifications = page.getNotifications();

                    Long elapsed = System.currentTimeMillis() - requestStart;
                    Logger.debug("pull: request network delay " + elapsed + "ms");

                    if (owner == null) {
                        // A sinceId of 0 asks for everything, so the result is treated as the full
                        // list. For example, sinceId 0 with no owner saves each targeted
                        // notification and flags missing local audios, while sinceId 42 only saves
                        // what came back.
                        updateAudios(notifications, sinceId == 0);
                    }
                } catch (IOException e) {
                    Logger.error("pull: " + e.getMessage());
                    failed = true;
                }

                Logger.debug("pull: # of notifications = " + (notifications == null ? 0 : notifications.size()));

                return notifications;
            }

            protected void deliverNotifications(List<Notification2> notifications) {
                // The fetched list is not passed on; a failed fetch rejects.
                if (failed) {
                    source.reject(null);
                } else {
                    source.resolve(null);
                }
            }

        }.execute();

        return source.promise();
    }

    /**
     * Registers audioId with the server as a new notification, stores it locally for the current
     * user, and resolves with it; an IOException leaves the notification null and rejects.
     */
    public Promise<Notification2, Void, Void> openSharedAudio(final String audioId) {
        final org.jdeferred.impl.DeferredObject<Notification2, Void, Void> source = new org.jdeferred.impl.DeferredObject<>();
        new AsyncTask<Void, Void, Notification2>() {

            @Override
            protected void onPostExecute(Notification2 notification) {
                deliverNotification(notification);
            }

            @Override
            protected Notification2 doInBackground(Void... voids) {
                return fetchNotification(voids);
            }

            protected Notification2 fetchNotification(Void... voids) {

                Notification2 notification = null;
                try {
                    Logger.debug("openSharedAudio: audio ID: " + audioId);
                    AudioReference request = new AudioReference().setAudioId(audioId);
                    notification = client.getApi().notifications().insert(request).execute();

                    String userId = session.getUserId();
                    // getUserId must not return null here; an empty id still resolves the promise
                    // but skips storing.
                    if (userId.length() > 0) {
                        Realm realm = Realm.getDefaultInstance();
                        realm.beginTransaction();
                        // Cancelling on a runtime failure keeps a half-written transaction from
                        // staying open, and the close in finally releases this thread's Realm
                        // instance either way.
                        try {
                            saveAudio(realm, userId, notification);
                            realm.commitTransaction();
                        } catch (RuntimeException e) {
                            realm.cancelTransaction();
                            throw e;
                        } finally {
                            realm.close();
                        }
                    }

                } catch (IOException e) {
                    Logger.error("openSharedAudio: " + e.getMessage());
                }

                return notification;
            }

            protected void deliverNotification(Notification2 notification) {
                if (notification != null) {
                    source.resolve(notification);
                } else {
                    source.reject(null);
                }
            }

        }.execute();

        return source.promise();
    }

    /**
     * Writes a pulled list in one transaction, so a failure on any notification cancels the whole
     * batch; an empty user id returns before the store is opened.
     */
    private void updateAudios(List<Notification2> notifications, boolean all) {

        String userId = session.getUserId();
        if (userId.length() == 0) {
            Logger.debug("updateAudios: invalid user id");
            return;
        }

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        try {
            // a full list flags local synchronized audios that are missing from it
            if (all) {
                markDeletedAudios(realm, userId, notifications);
            }

            // A null or empty list still commits, which matters when all is true, since the
            // deletion flags were set above.
            if (notifications != null && notifications.size() > 0) {
                for (Notification2 notification : notifications) {
                    // targetless notifications are skipped, as in collectAudioIds
                    if (notification.getTarget() != null) {
                        saveAudio(realm, userId, notification);
                    }
                }
            }
            realm.commitTransaction();
        } catch (RuntimeException e) {
            realm.cancelTransaction();
            throw e;
        } finally {
            realm.close();
        }
    }

    /**
     * A null list gives an empty set.
     */
    private HashSet<String> collectAudioIds(List<Notification2> notifications) {
        HashSet<String> uuids = new HashSet<>();
        if (notifications != null) {
            for (Notification2 notification : notifications) {
                if (notification.getTarget() != null) {
                    uuids.add(notification.getTarget().getAudioId());
                }
            }
        }
        return uuids;
    }

    /**
     * Each local audio's audioId is matched against the collected target audio IDs.
     */
    private void markDeletedAudios(Realm realm, final String userId, List<Notification2> notifications) {
        // Only this user's undeleted, already synchronized audios are candidates; pending or
        // already deleted ones are never flagged.
        RealmResults<MediaTask> results = realm.where(MediaTask.class)
                .equalTo("userId", userId)
                .equalTo("deleted", false)
                .equalTo("state", "SYNCHRONIZED").findAll();

        HashSet<String> uuids = collectAudioIds(notifications);

        // Example: with local synchronized audios A, B and C and targets A and C, only B is
        // flagged; a null or targetless list flags all three.
        for (MediaTask audio : results) {
            if (!uuids.contains(audio.getAudioId())) {
                audio.setDeleted(true);
            }
        }
    }

    /**
     * Stores the sender profile, then finds the user's MediaTask by audioId and mediaUrl. None
     * creates one, a null audioId leaves it untouched, otherwise remote fields overwrite it.
     * Target, createdAt and recordedAt are dereferenced, so they must be non-null.
     */
    private void saveAudio(Realm realm, String userId, Notification2 notification) {

        // store the sender's profile
        UserProfile profile = UserProfile.createFromRemoteAccount(notification.getSender());
        // copyToRealmOrUpdate replaces an existing row with the same primary key instead of adding
        // a duplicate.
        realm.copyToRealmOrUpdate(profile);

        // read the stored profile back
        profile = realm.where(UserProfile.class).equalTo("userId", profile.getUserId()).findFirst();

        AudioTrack audioTrack = notification.getTarget();

        MediaTask media = realm.where(MediaTask.class)
                .equalTo("userId", userId)
                .equalTo("audioId", audioTrack.getAudioId())
                .or()
                .equalTo("mediaUrl", audioTrack.getMediaUrl())
                .findFirst();

        // if media task is null, then create one.
        if (media == null) {
            media = MediaTask.createFromSynchronized(userId, profile, notification);
            realm.copyToRealm(media);

        } else if (media.getAudioId() == null) {
            // if the audio id is null, that means this audio is just uploaded.
            Logger.debug("audio is just uploaded");

        } else {
            // update audios
            media.setTitle(audioTrack.getTitle());
            media.setNotificationId(notification.getId());
            media.setOwner(profile);
            media.setMediaUrl(audioTrack.getMediaUrl());
            media.setPublicUrl(audioTrack.getPublicUrl());
            // Date takes epoch milliseconds, so getValue on each remote timestamp supplies that
            // value.
            media.setCreatedAt(new Date(notification.getCreatedAt().getValue()));
            media.setRecordedAt(new Date(audioTrack.getRecordedAt().getValue()));
            media.setDurationMillis(audioTrack.getDurationInMillis());
            media.setSharable(audioTrack.getIsSharable());

            // Existing tasks not yet marked synced move to SYNCHRONIZED, which makes them
            // candidates for markDeletedAudios on the next full pull.
            if (!media.isSynced())
                media.setState("SYNCHRONIZED");
        }
    }
}
