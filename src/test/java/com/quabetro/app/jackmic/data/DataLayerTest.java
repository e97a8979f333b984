/*
 * Tests the data layer against the default Realm: its configuration, the signed-in user's profile,
 * the player state the presenter follows and the queries behind each audio list. signIn runs
 * before each test, saving user u1 with a quota of 5 used of 9 and opening the default Realm
 * instance that the tests and the store helper write to. Realm change listeners fire only when the
 * main looper is idled, so each test idles it after a commit before asserting.
 */
package com.quabetro.app.jackmic.data;

import android.content.Context;
import android.os.Looper;

import com.google.api.client.util.DateTime;
import com.music.api.model.AudioTrack;
import com.music.api.model.Notification2;
import com.quabetro.app.jackmic.audio.view.AudioListType;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private UserProfileStore store;
    private Realm realm;

    @Before
    public void signIn() {
        store = new UserProfileStore(context);
        store.saveSignedInUser(new com.music.api.model.UserProfile().setUserId("u1").setName("Ann")
                .setEmail("ann@example.com").setProfileImage("pic").setQuotaUsage(5L).setQuotaLimit(9L));
        realm = Realm.getDefaultInstance();
    }

    @Test
    public void applicationSetsTheDefaultConfiguration() {
        RealmConfiguration configuration = Realm.getDefaultConfiguration();
        // Checks that the application set the default Realm configuration with the current schema
        // version and migration class.
        assertEquals("default.realm", configuration.getRealmFileName());
        assertEquals(AppRealmMigration.CURRENT_SCHEMA_VERSION, configuration.getSchemaVersion());
        assertTrue(configuration.getMigration() instanceof AppRealmMigration);
    }

    @Test
    public void signedInUserIsSavedAndRead() {
        assertTrue(store.isSignedIn());
        assertEquals("u1", store.getUserId());
        assertEquals(9L, store.getQuotaLimit());
        UserProfile author = realm.where(UserProfile.class).equalTo("userId", "u1").findFirst();
        assertEquals("Ann", author.getName());
        // Looking the user up again must give the very same object rather than create a second
        // profile.
        assertSame(author, UserProfile.findOrCreateFromAccount(realm, store));
    }

    @Test
    public void playerFollowsTheStoredState() {
        // Resets the player to an invalid state first, so the listener registered below hears only
        // the changes this test makes.
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(PlayerInfo.createInvalid());
        realm.commitTransaction();
        // Two recordings one second apart; the presenter's playlist order is checked against them.
        MediaTask older = store(new Date(1000));
        MediaTask newer = store(new Date(2000));
        PlayerPresenter presenter = new PlayerPresenter(context);
        PlayerInfo playerInfo = PlayerInfo.getOrCreate(realm);
        final List<String> heard = new ArrayList<>();
        playerInfo.addChangeListener(new RealmChangeListener<PlayerInfo>() {
            @Override
            public void onChange(PlayerInfo info) {
                heard.add(info.getState());
            }
        });

        // As the list screen starts playback: the presenter picks up the playlist from the store.
        realm.beginTransaction();
        // Starting playback on the newer recording in the HOME list; with only two items, both
        // next and previous from it give the older one.
        realm.copyToRealmOrUpdate(PlayerInfo.createInitialized(newer, AudioListType.HOME));
        realm.commitTransaction();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(older, presenter.nextAudio());
        assertSame(older, presenter.previousAudio());

        presenter.setPlaybackState(PlayerInfo.STATE_STARTED, 1500);
        shadowOf(Looper.getMainLooper()).idle();
        // The listener fires once per committed change, so it hears INITIALIZED from the copy and
        // STARTED from the presenter, in that order.
        assertEquals(Arrays.asList(PlayerInfo.STATE_INITIALIZED, PlayerInfo.STATE_STARTED), heard);
        assertTrue(PlayerInfo.getOrCreate(realm).isActive());
        assertEquals(1500, playerInfo.getPlaybackTime());
        // Releases the presenter's hold on the store so it does not outlive the test.
        presenter.close();
    }

    @Test
    public void tasksShowInTheListsTheyBelongTo() {
        // Live results for the three lists of user u1, updated on each commit once the looper
        // runs.
        RealmResults<MediaTask> home = AudioListType.fromKey(AudioListType.HOME).queryRecords(realm, "u1");
        RealmResults<MediaTask> shared = AudioListType.fromKey(AudioListType.SHARED).queryRecords(realm, "u1");
        RealmResults<MediaTask> offline = AudioListType.fromKey(AudioListType.OFFLINE).queryRecords(realm, "u1");
        final List<Integer> homeSizes = new ArrayList<>();
        home.addChangeListener(new RealmChangeListener<RealmResults<MediaTask>>() {
            @Override
            public void onChange(RealmResults<MediaTask> results) {
                homeSizes.add(results.size());
            }
        });
        // Baseline size, so the listener's sizes can be checked relative to it.
        int homeBefore = home.size();

        MediaTask recording = store(new Date());
        // A synced audio built from notification 7 whose track is sharable, so it belongs in the
        // shared list.
        AudioTrack track = new AudioTrack().setAudioId("a1").setMediaUrl("m1").setTitle("Song")
                .setRecordedAt(new DateTime(1000L)).setDurationInMillis(5000L).setIsSharable(true);
        MediaTask synced = MediaTask.createFromSynchronized("u1", UserProfile.findOrCreateFromAccount(realm, store),
                new Notification2().setId(7L).setCreatedAt(new DateTime(2000L)).setTarget(track));
        realm.beginTransaction();
        realm.copyToRealm(synced);
        // Only the local recording is marked offline, so the offline list holds it and not the
        // synced one.
        recording.setOffline(true);
        realm.commitTransaction();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.contains(recording) && home.contains(synced));
        assertEquals(Arrays.asList(synced), shared);
        assertTrue(offline.contains(recording) && !offline.contains(synced));
        // The highest notification id stored for u1 is 7, the value a later pull would continue
        // from.
        assertEquals(7L, realm.where(MediaTask.class).equalTo("userId", "u1").max("notificationId").longValue());

        realm.beginTransaction();
        recording.setDeleted(true);
        synced.setDeleted(true);
        realm.commitTransaction();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.contains(recording) || home.contains(synced) || shared.contains(synced)
                || offline.contains(recording));
        // Each commit triggers one change callback: both rows added, then both removed by the
        // delete flag.
        assertEquals(Arrays.asList(homeBefore + 2, homeBefore), homeSizes);
    }

    /**
     * Stores a recording whose file name is the creation timestamp and whose creation time is set
     * to the given date, committed in its own transaction.
     */
    private MediaTask store(Date createdAt) {
        MediaTask task = MediaTask.createFromRecording(store, UserProfile.findOrCreateFromAccount(realm, store),
                new File(context.getFilesDir(), createdAt.getTime() + ".m4a"), "Take", createdAt, 0, null);
        // Overrides the creation time set by createFromRecording, so tests can order recordings by
        // the dates they pass.
        task.setCreatedAt(createdAt);
        realm.beginTransaction();
        realm.copyToRealm(task);
        realm.commitTransaction();
        return task;
    }
}
