/*
 * Robolectric tests that drive the audio sync service end to end against the backend the test
 * session signs in to. Helpers put recordings or server-pulled audio into the shared Realm store
 * and send the service an action. They then keep handing each started-service intent to a
 * ServiceController until the services stop themselves, and check the store, the server listing
 * and the quota. The services map and the startId counter last across every delivery within one
 * test. The session set by signIn before each test is what recording, pulledAudio, serverTrack and
 * serverUsage all use.
 */
package com.quabetro.app.jackmic.audio.service;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.music.api.model.AudioTrack;
import com.music.api.model.MediaFile;
import com.music.api.model.Notification2;
import com.music.api.model.Recording;
import com.music.api.model.ShareSettings;
import com.quabetro.app.jackmic.R;
import com.quabetro.app.jackmic.TestSupport;
import com.quabetro.app.jackmic.api.ApiClient;
import com.quabetro.app.jackmic.api.AudioApi;
import com.quabetro.app.jackmic.api.AudioSync;
import com.quabetro.app.jackmic.api.UserApi;
import com.quabetro.app.jackmic.audio.activities.AudioEditActivity;
import com.quabetro.app.jackmic.audio.importer.AudioDeleter;
import com.quabetro.app.jackmic.audio.importer.AudioShareHelper;
import com.quabetro.app.jackmic.audio.importer.AudioUtils;
import com.quabetro.app.jackmic.audio.service.task.OfflineDownloadTask;
import com.quabetro.app.jackmic.data.MediaTask;
import com.quabetro.app.jackmic.data.SettingsPreferences;
import com.quabetro.app.jackmic.data.UserProfile;
import com.quabetro.app.jackmic.data.UserProfileStore;
import com.quabetro.app.jackmic.setting.activities.SettingActivity;
import com.quabetro.app.jackmic.utils.HttpUploader;

import io.realm.Realm;

import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Holds one controller per service class name for as long as that service runs; an empty map
     * is what waitForServicesToStop treats as all work done.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Realm realm = Realm.getDefaultInstance();
    private UserProfileStore session;
    /**
     * Raised before each delivery, so every startCommand gets a new, increasing start id, as the
     * platform numbers start requests.
     */
    private int startId;

    @Before
    public void signIn() throws Exception {
        // A random address gives each test its own account, so server audio and quota usage start
        // empty for every test.
        session = TestSupport.signIn(UUID.randomUUID() + "@example.com");
    }

    /** Hands each service intent the app started to its service, and ends services that stopped themselves. */
    @SuppressWarnings("unchecked")
    private void deliverServiceIntents() throws Exception {
        Intent intent;
        // Drains the queue of started-service intents, so a service started from another's
        // startCommand is also picked up in this same loop.
        while ((intent = shadowOf(context).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            // The first intent for a class builds and creates the service; later intents reuse the
            // running instance and only call startCommand, as Android does for a service that is
            // already created.
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
            }
            services.get(name).withIntent(intent).startCommand(0, ++startId);
        }
        // Iterates a copy of the keys because removing from the map while walking its keySet would
        // throw ConcurrentModificationException.
        for (String name : services.keySet().toArray(new String[0])) {
            // A service that called stopSelf is destroyed and dropped, so a later intent for that
            // class creates a fresh instance.
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) services.remove(name).destroy();
        }
    }

    /** Waits while delivering service intents. */
    private void waitFor(final Callable<Boolean> condition) throws Exception {
        // Each poll delivers pending intents before checking, so services started by the code
        // under test keep running; TestSupport.waitFor alone would leave them queued and the
        // condition would never come true.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                deliverServiceIntents();
                return condition.call();
            }
        });
    }

    /** Waits until every service the app started has stopped. */
    private void waitForServicesToStop() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return services.isEmpty();
            }
        });
    }

    /** Waits until the audio's state, or its download state code, is the given one. */
    private void waitForState(final MediaTask audio, final Object state) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Either field may match because callers pass a state constant or a DownloadState
                // code, e.g. DOWNLOADED.getCode() is met through getDownloadState.
                return state.equals(audio.getState()) || state.equals(audio.getDownloadState());
            }
        });
    }

    /**
     * Polls until the promise is no longer pending, then reads its value through a done callback;
     * a rejected promise never runs done, so the result is null and callers check isRejected
     * themselves.
     */
    private <D> D await(final Promise<D, ?, ?> promise) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !promise.isPending();
            }
        });
        final Object[] result = new Object[1];
        // jdeferred runs a done callback at once when the promise is already resolved, so
        // result[0] is set before the next line reads it.
        promise.done(new DoneCallback<D>() {
            @Override
            public void onDone(D value) {
                result[0] = value;
            }
        });
        @SuppressWarnings("unchecked") D value = (D) result[0];
        return value;
    }

    /**
     * The file holds size zero bytes; the size is what the quota checks count, e.g. a 3000-byte
     * take leaves a server usage of 3000.
     */
    private File file(String name, int size) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** A finished recording waiting for upload, as the moov rewrite leaves it. */
    private MediaTask recording(File file, String title, long recordedAt) {
        // Creation and the state change share one transaction, so the upload action never sees the
        // row before it is ready to upload; the 2000 passed here is the duration later checked on
        // the server track.
        realm.beginTransaction();
        MediaTask audio = realm.copyToRealm(MediaTask.createFromRecording(session,
                UserProfile.findOrCreateFromAccount(realm, session), file, title, new Date(recordedAt), 2000, null));
        audio.setState(MediaTask.STATE_READY_TO_UPLOAD);
        realm.commitTransaction();
        return audio;
    }

    /** The track as the server lists it to its owner, or null when the server has no such audio. */
    private AudioTrack serverTrack(String audioId) throws Exception {
        // Scans the owner's notifications from id 0; a null list is treated as empty, so the
        // method returns null rather than throwing.
        List<Notification2> notes = new ApiClient(session).getApi().notifications().list(0L).execute().getNotifications();
        for (Notification2 note : notes == null ? Collections.<Notification2>emptyList() : notes) {
            if (note.getTarget().getAudioId().equals(audioId)) return note.getTarget();
        }
        return null;
    }

    private void joinWifi() {
        // Makes the active network a connected Wi-Fi link, which the metered-data checks read.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Asks the server for usage rather than reading the local session, so the two can be compared.
     */
    private long serverUsage() throws Exception {
        return await(new UserApi(session).getQuota()).getQuotaUsage();
    }

    /** An audio made on the server (as from another device), then pulled into the store as the list does. */
    private MediaTask pulledAudio(String title) throws Exception {
        AudioApi api = new AudioApi(session);
        // Goes through the same steps another device would: get an upload slot, put a 5000-byte
        // file in it, then create the audio with a 4000 ms duration; those 5000 bytes are why
        // later tests expect a server usage of 5000.
        MediaFile slot = await(api.prepareMediaUrl("m4a"));
        await(api.uploadMediaFile(file(title + ".m4a", 5000), slot));
        AudioTrack track = await(api.createAudio(new Recording().setMediaUrl(slot.getMediaUrl())
                .setTitle(title).setDurationInMillis(4000L), null, null));
        // Pulling from notification 0 brings the new audio into the local store, where it is then
        // looked up by its server id.
        await(new AudioSync(session).pullNotifications(0L, null));
        return realm.where(MediaTask.class).equalTo("audioId", track.getAudioId()).findFirst();
    }

    @Test
    public void uploadActionSyncsInterruptedRecording() throws Exception {
        // A recording whose file is deleted after it is stored, to check that the upload action
        // discards it.
        File gone = file("gone.m4a", 10);
        MediaTask lost = recording(gone, "Lost", 500);
        assertTrue(gone.delete());
        MediaTask audio = recording(file("take.m4a", 3000), "Take one", 1000);
        realm.beginTransaction();
        audio.setLatitude(48.5);
        audio.setLongitude(2.25);
        audio.setState(MediaTask.STATE_UPLOADING);  // a service killed mid-upload left it so
        realm.commitTransaction();

        AudioSyncService.sendAction(context, AudioSyncService.ACTION_UPLOAD_AUDIO);
        waitForServicesToStop();

        // isValid is false once the row is removed from Realm.
        assertFalse(lost.isValid());  // a recording whose file is gone is dropped, not uploaded
        assertEquals(MediaTask.STATE_SYNCHRONIZED, audio.getState());
        assertTrue(audio.getMediaUrl().contains("/media/"));
        // After upload the recorded file stays as the offline copy, so the audio counts as
        // downloaded without another transfer.
        assertTrue(audio.isAvailableOffline());
        assertEquals(MediaTask.DownloadState.DOWNLOADED.getCode(), audio.getDownloadState());
        AudioTrack track = serverTrack(audio.getAudioId());
        assertEquals("Take one", track.getTitle());
        assertEquals(2000L, (long) track.getDurationInMillis());
        assertEquals(48.5, track.getMeta().getLatitude(), 0);
        // Only the 3000-byte take counts; the lost recording's 10 bytes never reached the server.
        assertEquals(3000L, serverUsage());
    }

    @Test
    public void uploadStopsWithQuotaBroadcastOnceStorageIsFull() throws Exception {
        // Signs out and signs in a new account while the property is set, so that account gets a
        // 4000-byte limit; clearing it in finally keeps other tests on the default limit.
        session.clear();
        System.setProperty("jackend.free_quota", "4000");
        try {
            session = TestSupport.signIn(UUID.randomUUID() + "@example.com");
        } finally {
            System.clearProperty("jackend.free_quota");
        }
        final List<Intent> heard = new ArrayList<>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("com.quabetro.app.jackmic.needs.quota"));
        // 5000 bytes is over the 4000 limit on its own, yet it is expected to upload because usage
        // starts at 0; the 10-byte one then meets a full quota.
        MediaTask first = recording(file("big.m4a", 5000), "Big", 1000);
        MediaTask second = recording(file("small.m4a", 10), "Small", 2000);

        AudioSyncService.sendAction(context, AudioSyncService.ACTION_UPLOAD_AUDIO);
        waitForServicesToStop();

        // Usage was within the limit when the first upload began; the next one is refused.
        assertEquals(1, heard.size());
        assertEquals(MediaTask.STATE_SYNCHRONIZED, first.getState());
        assertEquals(MediaTask.STATE_READY_TO_UPLOAD, second.getState());
        // Usage of 5000 above a limit of 4000 is why the second upload is refused and exactly one
        // quota broadcast is heard.
        assertEquals(5000L, session.getQuotaUsage());
        assertEquals(4000L, session.getQuotaLimit());
    }

    @Test
    public void uploadStopsWhenServerRefusesQuota() throws Exception {
        // A session the server no longer knows (its in-memory users were lost) gets no quota.
        session.saveSignedInUser(new com.music.api.model.UserProfile().setUserId("unknown-user")
                .setQuotaUsage(0L).setQuotaLimit(100L));
        // Left in the ready state; with no quota from the server the upload is expected never to
        // start.
        MediaTask audio = recording(file("kept.m4a", 10), "Kept", 1000);

        AudioSyncService.sendAction(context, AudioSyncService.ACTION_UPLOAD_AUDIO);
        waitForServicesToStop();

        assertEquals(MediaTask.STATE_READY_TO_UPLOAD, audio.getState());
        // The limit stays at the 100 saved locally, since the server returned no quota to replace
        // it.
        assertEquals(100L, session.getQuotaLimit());
    }

    @Test
    public void failedUploadsAndPullAreReportedAsFailures() throws Exception {
        AudioApi api = new AudioApi(session);
        MediaFile slot = await(api.prepareMediaUrl("m4a"));
        File media = file("once.m4a", 100);
        await(api.uploadMediaFile(media, slot));
        // The slot holds its bytes now, and the storage refuses a second upload to it.
        Promise<URL, Void, Integer> again = api.uploadMediaFile(media, slot);
        // await gives null for a rejected promise, so rejection is checked on the promise itself.
        await(again);
        assertTrue(again.isRejected());
        try {
            // Calling the uploader directly must throw IOException for the refused upload rather
            // than return the slot's URL.
            HttpUploader.upload(new URL(slot.getMediaUrl()), "audio/mp4", new FileInputStream(media));
            fail("a refused upload returned its url");
        } catch (IOException expected) {
        }

        // A session the server no longer knows gets no notifications.
        session.saveSignedInUser(new com.music.api.model.UserProfile().setUserId("unknown-user")
                .setQuotaUsage(0L).setQuotaLimit(100L));
        // A pull for an account the server does not know must reject its promise instead of
        // resolving with nothing.
        Promise<Void, Void, Void> pull = new AudioSync(session).pullNotifications(0L, null);
        await(pull);
        assertTrue(pull.isRejected());
    }

    @Test
    public void pullBringsServerAudioAndFlagsOneDeletedElsewhere() throws Exception {
        MediaTask audio = pulledAudio("From the web");

        assertEquals("From the web", audio.getTitle());
        assertEquals(MediaTask.STATE_SYNCHRONIZED, audio.getState());
        assertEquals(4000L, audio.getDurationMillis());
        assertEquals(session.getUserId(), audio.getOwnerId());
        // Audio pulled from the server has no local file until it is made available offline.
        assertNull(audio.getAudioPath());

        // Deleting on the server and pulling again marks the row deleted but keeps it in the
        // store, since isDeleted can still be read.
        await(new AudioApi(session).deleteAudio(Collections.singletonList(audio.getAudioId())));
        await(new AudioSync(session).pullNotifications(0L, null));
        assertTrue(audio.isDeleted());
    }

    @Test
    public void deleteActionRemovesAudioFromServerAndStore() throws Exception {
        final MediaTask audio = pulledAudio("Doomed");
        String audioId = audio.getAudioId();
        // 5000 comes from the file pulledAudio uploads.
        assertEquals(5000L, serverUsage());
        realm.beginTransaction();
        audio.setDeleted(true);  // as the list and detail screens mark it before sending the action
        realm.commitTransaction();

        AudioSyncService.sendAction(context, AudioSyncService.ACTION_DELETE_AUDIO);
        // Done once the row is removed from Realm, which the service does after the server delete.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !audio.isValid();
            }
        });

        assertNull(serverTrack(audioId));
        // Both the local session and the server drop back to 0 once the only 5000-byte audio is
        // gone.
        assertEquals(0L, session.getQuotaUsage());
        assertEquals(0L, serverUsage());
    }

    @Test
    public void offlineSwitchDownloadsCopyOnAllowedNetworkAndBackRemovesIt() throws Exception {
        MediaTask audio = pulledAudio("Keep me");
        new SettingsPreferences(context).setDataUsage(true);  // mobile data only with a warning

        // Before joinWifi, with the data-usage warning on, toggling only queues the download as
        // READY instead of starting it.
        AudioDeleter.toggleOffline(context, realm, audio);
        deliverServiceIntents();
        assertEquals(MediaTask.DownloadState.READY.getCode(), audio.getDownloadState());
        // On Wi-Fi the list screen starts the download task again.
        joinWifi();
        AudioTaskManager.startTask(context, OfflineDownloadTask.class);
        // The copy matches the 5000 bytes pulledAudio uploaded.
        waitForState(audio, MediaTask.DownloadState.DOWNLOADED.getCode());
        final File copy = audio.getLocalFile();
        assertEquals(5000L, copy.length());
        assertTrue(audio.isAvailableOffline());

        // Toggling again deletes the local copy while keeping the row, which goes back to no
        // download state and no local path.
        AudioDeleter.toggleOffline(context, realm, audio);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !copy.exists();
            }
        });
        assertTrue(audio.isValid());
        assertFalse(audio.isOffline());
        assertNull(audio.getAudioPath());
        assertEquals(MediaTask.DownloadState.NONE.getCode(), audio.getDownloadState());
    }

    @Test
    public void savedTitleReachesServerAndStore() throws Exception {
        MediaTask audio = pulledAudio("Old title");
        // The editor is opened for this audio through its id extra, as the detail screen would.
        final Activity editor = Robolectric.buildActivity(AudioEditActivity.class, new Intent(context, AudioEditActivity.class)
                .putExtra(AudioEditActivity.EXTRA_AUDIO_ID, audio.getAudioId())).setup().get();

        ((EditText) editor.findViewById(R.id.audio_title_editText)).setText("New title");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        // Saving finishes the editor once the server has taken the edit, so both titles can be
        // checked afterwards.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return editor.isFinishing();
            }
        });

        assertEquals("New title", audio.getTitle());
        assertEquals("New title", serverTrack(audio.getAudioId()).getTitle());
    }

    @Test
    public void shareOpensChooserWithPublicLinkAndRevokeUndoesIt() throws Exception {
        MediaTask audio = pulledAudio("Listen");
        // Registers an activity that answers plain-text ACTION_SEND, so the share chooser has a
        // target to wrap.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(mail, send);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

        AudioShareHelper.share(screen, audio);
        // Sharing goes through the sync service, which sets the state back to synchronized when
        // the server edit is done.
        waitForState(audio, MediaTask.STATE_SYNCHRONIZED);
        assertTrue(audio.isSharable());
        assertTrue(serverTrack(audio.getAudioId()).getIsSharable());
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent; its text is the public link, which ends with the
        // audio id.
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(mail, target.getComponent());
        assertEquals("https://ClipShare.example/share/" + audio.getAudioId(),
                target.getStringExtra(Intent.EXTRA_TEXT));

        AudioShareHelper.unshare(screen, audio);
        waitForState(audio, MediaTask.STATE_SYNCHRONIZED);
        assertFalse(audio.isSharable());
        assertFalse(serverTrack(audio.getAudioId()).getIsSharable());
        // Unsharing must not open any screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void audioGoneFromServerFailsRevokeAndOfflineWithMessages() throws Exception {
        MediaTask audio = pulledAudio("Vanished");
        AudioApi api = new AudioApi(session);
        // Marks the audio sharable on the server and pulls that in, then deletes it on the server
        // without pulling, so the store still holds a sharable row the server no longer has.
        await(api.editAudio(audio.getAudioId(), new ShareSettings().setIsSharable(true)));
        await(new AudioSync(session).pullNotifications(0L, null));
        await(api.deleteAudio(Collections.singletonList(audio.getAudioId())));

        // The server edit fails, so the row's state returns to synchronized with a toast and
        // isSharable left true.
        AudioShareHelper.unshare(context, audio);
        waitForState(audio, MediaTask.STATE_SYNCHRONIZED);
        assertEquals(context.getString(R.string.error_msg_server_is_not_responding), ShadowToast.getTextOfLatestToast());
        assertTrue(audio.isSharable());

        AudioDeleter.toggleOffline(context, realm, audio);
        // Making it offline fails too; the download state ends as FAILED and no local path is set.
        waitForState(audio, MediaTask.DownloadState.FAILED.getCode());
        assertEquals(context.getString(R.string.error_msg_failed_to_make_offline), ShadowToast.getTextOfLatestToast());
        assertFalse(audio.isOffline());
        assertNull(audio.getAudioPath());
    }

    @Test
    public void meteredWarningOnMobileOnlyWhenSettingAsksForIt() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Off by default: playing over mobile data goes ahead.
        assertFalse(AudioUtils.warnIfMetered(screen, false));
        assertNull(ShadowDialog.getLatestDialog());

        new SettingsPreferences(context).setDataUsage(true);
        assertFalse(AudioUtils.warnIfMetered(screen, true));  // the offline copy plays without data
        // With the setting on and no offline copy, the warning is shown and true tells the caller
        // to hold playback.
        assertTrue(AudioUtils.warnIfMetered(screen, false));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The button's click handler is posted to the main looper, so it must be idled before the
        // settings screen has been started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SettingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        joinWifi();
        // Once on Wi-Fi no warning is needed even with the setting on.
        assertFalse(AudioUtils.warnIfMetered(screen, false));
    }
}
