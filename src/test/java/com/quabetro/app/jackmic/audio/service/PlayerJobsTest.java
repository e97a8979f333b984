/*
 * Drives JackPlayerService under Robolectric by handing it the start intents that the app queues
 * from list taps, the mini player bar, the detail screen and notification buttons. It then checks
 * the PlayerInfo record read back through Realm, the posted notification and the views on screen.
 * Each test works on recordings stored in setup, uses the service built there, and has it
 * destroyed afterwards. Preparation delays, track endings and scheduled errors are reached by
 * idling the main looper for set spans, so the idle lengths in each test are chosen to cross those
 * moments.
 */
package com.quabetro.app.jackmic.audio.service;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quabetro.app.jackmic.R;
import com.quabetro.app.jackmic.TestSupport;
import com.quabetro.app.jackmic.audio.activities.AudioListActivity;
import com.quabetro.app.jackmic.audio.activities.DetailActivity;
import com.quabetro.app.jackmic.audio.view.AudioListType;
import com.quabetro.app.jackmic.data.MediaTask;
import com.quabetro.app.jackmic.data.PlayerInfo;
import com.quabetro.app.jackmic.data.UserProfile;
import com.quabetro.app.jackmic.data.UserProfileStore;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playback of stored recordings through JackPlayerService's actions, as the list rows, the mini
 * player, the detail screen and the player notification send them. The home list shows newest
 * first, so the rows read newest, middle, oldest from the top.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private UserProfileStore session;
    private Realm realm;
    /**
     * One service instance serves every delivered intent in a test, so its player state carries
     * over from one command to the next.
     */
    private ServiceController<JackPlayerService> player;
    /**
     * Their creation times of 1000, 2000 and 3000 ms after the epoch fix the newest-first order
     * that the next and prev checks depend on.
     */
    private MediaTask newest, middle, oldest;

    @Before
    public void storeRecordings() throws Exception {
        session = TestSupport.signIn("player@example.com");
        realm = Realm.getDefaultInstance();
        // Each MediaInfo is a 5000 ms track that takes 100 ms to prepare, so the 300 ms idle in
        // deliver is enough for play to reach the started state.
        oldest = record("Oldest", 1000, new ShadowMediaPlayer.MediaInfo(5000, 100));
        middle = record("Middle", 2000, new ShadowMediaPlayer.MediaInfo(5000, 100));
        newest = record("Newest", 3000, new ShadowMediaPlayer.MediaInfo(5000, 100));
        // Built after the recordings exist so that the service starts against the stored data.
        player = Robolectric.buildService(JackPlayerService.class).create();
    }

    @After
    public void releasePlayer() {
        // Destroying the service releases its MediaPlayer before the next test builds a new one.
        player.destroy();
    }

    /** A recording as the recorder stores it, with a real 5 s .m4a that the MediaPlayer knows. */
    private MediaTask record(String title, long createdAt, ShadowMediaPlayer.MediaInfo info) throws Exception {
        File file = new File(app.getFilesDir(), title + ".m4a");
        // Writes a real five-second file so that the stored recording points at actual audio, with
        // -y overwriting any file left from an earlier test.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                "-i", "sine=frequency=440:duration=5", file.getPath()).start();
        // A nonzero exit means no usable file was written, so setup fails here rather than in a
        // later playback check.
        assertEquals(0, ffmpeg.waitFor());
        // Registers the timing for this file's URI with the shadow player, which has no timing for
        // a data source that was never registered.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(file).toString()), info);
        realm.beginTransaction();
        // The 5000 passed here matches the MediaInfo duration, which keeps the stored length and
        // the player's length the same.
        MediaTask task = realm.copyToRealm(MediaTask.createFromRecording(session,
                UserProfile.findOrCreateFromAccount(realm, session), file, title, new Date(createdAt), 5000, null));
        realm.commitTransaction();
        return task;
    }

    /** What a list tap stores before it sends play. */
    private void choose(MediaTask audio) {
        realm.beginTransaction();
        // copyToRealmOrUpdate replaces any earlier PlayerInfo, so a second call switches the
        // chosen audio rather than adding a record.
        realm.copyToRealmOrUpdate(PlayerInfo.createInitialized(audio, AudioListType.HOME));
        realm.commitTransaction();
    }

    /** Hands the app's started service intents to the service, up to the one with this action. */
    private void deliver(String action) {
        Intent intent;
        // Intents sent before the wanted action are delivered in order too, so a queued pause or
        // an earlier play still runs ahead of it, as it would on a device.
        do {
            intent = shadowOf(app).getNextStartedService();
            // Fails when the queue runs dry before the wanted action, which means the UI never
            // sent it.
            assertNotNull("no " + action + " sent", intent);
            assertEquals(JackPlayerService.class.getName(), intent.getComponent().getClassName());
            player.withIntent(intent).startCommand(0, 1);
        } while (!action.equals(intent.getAction()));
        // Gives the 100 ms preparation and the resulting broadcasts time to finish before the
        // caller asserts.
        idle(300);
    }

    private void idle(long millis) {
        // Moves the looper clock forward and runs every task due within the span, including player
        // callbacks scheduled by the shadow player.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private PlayerInfo info() {
        return PlayerInfo.getOrCreate(realm);
    }

    private void assertPlaying(MediaTask audio) {
        assertEquals(PlayerInfo.STATE_STARTED, info().getState());
        assertEquals(audio, info().getAudio());
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification the service posts under id 101, or null once it has been
        // cancelled.
        return shadowOf(manager).getNotification(101);
    }

    @Test
    public void serviceActionsPlayPauseNextAndPrevWithTheNotification() {
        choose(middle);
        JackPlayerService.actionPlay(app);
        deliver(JackPlayerService.ACTION_PLAY);
        assertPlaying(middle);
        assertEquals("Middle", shadowOf(notification()).getContentTitle());

        // The notification's middle button pauses.
        Notification.Action pause = notification().actions[1];
        assertEquals("Pause", pause.title);
        // The pending intent is not fired. Its saved intent is started directly, which queues it
        // for deliver like any other service start.
        app.startService(shadowOf(pause.actionIntent).getSavedIntent());
        deliver(JackPlayerService.ACTION_PAUSE);
        assertEquals(PlayerInfo.STATE_PAUSED, info().getState());
        assertEquals("Play", notification().actions[1].title);

        // Next goes one row down the list, prev (early in a track) one row up.
        JackPlayerService.actionNext(app);
        // From middle, next moves one row down to oldest.
        deliver(JackPlayerService.ACTION_NEXT);
        assertPlaying(oldest);
        assertEquals("Oldest", shadowOf(notification()).getContentTitle());
        JackPlayerService.actionPrev(app);
        // Prev comes right after the track started, early in it, so it moves back up to middle
        // instead of restarting oldest.
        deliver(JackPlayerService.ACTION_PREV);
        assertPlaying(middle);
    }

    @Test
    public void finishedTrackGoesOnDownTheListAndLatePrevRestartsIt() {
        choose(newest);
        JackPlayerService.actionPlay(app);
        deliver(JackPlayerService.ACTION_PLAY);
        // Together with the 300 ms in deliver this covers 100 ms of preparation plus the full 5000
        // ms track, so completion fires and middle is prepared and started.
        idle(5000);
        assertPlaying(middle);

        // Runs middle about 3.5 s in, which is late enough for prev to restart the track rather
        // than go up to newest.
        idle(3500);
        JackPlayerService.actionPrev(app);
        deliver(JackPlayerService.ACTION_PREV);
        assertPlaying(middle);
        // After the restart the position is back near zero, well under the 1000 ms bound.
        assertTrue(player.get().getCurrentPosition() < 1000);
    }

    @Test
    public void playPressedAgainWhileTheTrackPreparesWaitsForIt() throws Exception {
        // A 1000 ms preparation is still running after the 300 ms idle in deliver, so the state
        // can be seen as preparing.
        MediaTask slow = record("Slow", 4000, new ShadowMediaPlayer.MediaInfo(5000, 1000));
        choose(slow);
        JackPlayerService.actionPlay(app);
        deliver(JackPlayerService.ACTION_PLAY);
        assertEquals(PlayerInfo.STATE_PREPARING, info().getState());

        // The second press does not start the player before it is prepared.
        JackPlayerService.actionPlay(app);
        deliver(JackPlayerService.ACTION_PLAY);
        assertEquals(PlayerInfo.STATE_PREPARING, info().getState());
        // By now the 1000 ms preparation is done and the pending play starts the track.
        idle(1000);
        assertPlaying(slow);
    }

    @Test
    public void playbackErrorStopsWithMessageAndDismissesNotification() throws Exception {
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(5000, 100);
        // Makes the shadow player report an error 1000 ms into playback.
        failing.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        MediaTask broken = record("Broken", 4000, failing);
        choose(broken);
        JackPlayerService.actionPlay(app);
        deliver(JackPlayerService.ACTION_PLAY);
        assertNotNull(notification());

        // Playback started about 100 ms after play, so 1500 ms more passes the 1000 ms error
        // offset.
        idle(1500);
        assertEquals(PlayerInfo.STATE_STOPPED, info().getState());
        assertEquals(app.getString(R.string.error_msg_error_and_retry), ShadowToast.getTextOfLatestToast());
        assertNull(notification());

        // Play again prepares the track from scratch.
        JackPlayerService.actionPlay(app);
        deliver(JackPlayerService.ACTION_PLAY);
        // The error time counts from playback start, so the new play is checked at about 200 ms
        // in, before the error offset is reached again.
        assertPlaying(broken);
    }

    private Activity openList() {
        Activity list = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        // Lets the list load and the mini player settle before a test reads views.
        idle(500);
        return list;
    }

    private void tap(View parent, View child) {
        // Aims at the child's centre in the parent's coordinates, since getX and getY are offsets
        // within the parent.
        float x = child.getX() + child.getWidth() / 2f, y = child.getY() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up comes 50 ms after down at the same point, which the list reads as a tap rather than a
        // long press or a drag.
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(400);
    }

    @Test
    public void tappingAListRowPlaysItAndMarksTheRow() throws Exception {
        Activity list = openList();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.list_view);
        // Only the three recordings from setup are stored, so exactly three rows are laid out,
        // with middle at index 1.
        assertEquals(3, rows.getChildCount());
        tap(rows, rows.getChildAt(1));
        // The tap stores the choice and its HOME playlist first, and the play intent waits in the
        // queue until deliver runs it.
        assertEquals(AudioListType.HOME, info().getPlaylistName());

        deliver(JackPlayerService.ACTION_PLAY);
        assertPlaying(middle);
        // The equalizer image marks the playing row, checked on row 1 where middle sits.
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.list_item_equalizer_image_view).getVisibility());
        assertEquals("Middle", ((TextView) list.findViewById(R.id.player_bar_title)).getText().toString());
    }

    @Test
    public void tappingARowStillConvertingIsRefused() throws Exception {
        realm.beginTransaction();
        // A record made from a content URI rather than a recording is what the test expects at row
        // 0 and to be refused as still converting.
        realm.copyToRealm(MediaTask.createFromUri(session, UserProfile.findOrCreateFromAccount(realm, session),
                Uri.parse("content://media/external/audio/1")));
        realm.commitTransaction();
        Activity list = openList();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.list_view);
        tap(rows, rows.getChildAt(0));

        assertEquals(app.getString(R.string.error_msg_cant_play_media_during_conversion),
                ShadowToast.getTextOfLatestToast());
        // The refused tap sends no service intent and leaves PlayerInfo without audio.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(info().getAudio());
    }

    @Test
    public void miniPlayerPlaysSkipsPausesAndOpensDetail() throws Exception {
        choose(middle);
        Activity list = openList();
        ToggleButton toggle = (ToggleButton) list.findViewById(R.id.player_bar_player_toggle_button);
        TextView title = (TextView) list.findViewById(R.id.player_bar_title);
        // The bar is shown on open because setup stored a chosen audio through choose.
        assertEquals(View.VISIBLE, list.findViewById(R.id.mini_player_bar).getVisibility());
        assertEquals("Middle", title.getText().toString());

        toggle.performClick();
        deliver(JackPlayerService.ACTION_PLAY);
        assertPlaying(middle);
        list.findViewById(R.id.player_bar_next_button).performClick();
        deliver(JackPlayerService.ACTION_NEXT);
        assertPlaying(oldest);
        assertEquals("Oldest", title.getText().toString());
        // The toggle stays checked across next, since the player goes on playing with the new
        // track.
        assertTrue(toggle.isChecked());

        toggle.performClick();
        deliver(JackPlayerService.ACTION_PAUSE);
        assertEquals(PlayerInfo.STATE_PAUSED, info().getState());
        // The bar shows the track's 5000 ms length as 00:05.
        assertEquals("00:05", ((TextView) list.findViewById(R.id.player_bar_duration)).getText().toString());

        list.findViewById(R.id.mini_player_bar).performClick();
        assertEquals(DetailActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailScreenPlaysPausesSeeksAndSkips() throws Exception {
        choose(middle);
        // Registers this service's binder for binding, so the detail screen binds to the same
        // instance that the delivered intents drive.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, JackPlayerService.class),
                player.get().onBind(new Intent(app, JackPlayerService.class)));
        Activity detail = Robolectric.buildActivity(DetailActivity.class).setup().get();
        idle(300);
        TextView title = (TextView) detail.findViewById(R.id.detail_audio_title);
        assertEquals("Middle", title.getText().toString());
        assertEquals("00:05", ((TextView) detail.findViewById(R.id.detail_audio_controller_end_play_time)).getText().toString());

        detail.findViewById(R.id.detail_audio_controller_player_play_button).performClick();
        deliver(JackPlayerService.ACTION_PLAY);
        assertPlaying(middle);
        View pauseButton = detail.findViewById(R.id.detail_audio_controller_player_pause_button);
        assertEquals(View.VISIBLE, pauseButton.getVisibility());
        pauseButton.performClick();
        deliver(JackPlayerService.ACTION_PAUSE);
        assertEquals(PlayerInfo.STATE_PAUSED, info().getState());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_audio_controller_player_play_button).getVisibility());

        // A touch on the seek bar moves the paused player; playing on shows the new time. (The
        // shadow player reports a seek only once it completes, so the at-once broadcast of a
        // paused seek still carries the old time here; a device reports the new one.)
        SeekBar seekBar = (SeekBar) detail.findViewById(R.id.detail_audio_controller_seek_bar);
        // Sets x at 70% of the track between the paddings, which on a 5000 ms bar comes to about
        // 3500, the value the next checks expect within 100.
        float x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft()
                - seekBar.getPaddingRight()) * 0.7f, y = seekBar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        int dragged = seekBar.getProgress();
        idle(100);
        assertEquals(3500, dragged, 100);
        // The paused player is already at the dragged position before play is pressed again.
        assertEquals(dragged, player.get().getCurrentPosition());
        detail.findViewById(R.id.detail_audio_controller_player_play_button).performClick();
        deliver(JackPlayerService.ACTION_PLAY);
        final TextView startTime = (TextView) detail.findViewById(R.id.detail_audio_controller_start_play_time);
        // Playing on from about 3.5 s moves the start time label to 00:04, and the wait lasts
        // until a broadcast shows that time.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "00:04".equals(startTime.getText().toString());
            }
        });

        detail.findViewById(R.id.detail_audio_controller_player_next_button).performClick();
        // Skipping from middle lands on oldest, just as in the mini player test.
        deliver(JackPlayerService.ACTION_NEXT);
        assertPlaying(oldest);
        assertEquals("Oldest", title.getText().toString());
    }

    @Test
    public void miniPlayerStaysWhenAudioIsChosenWhileItSlidesAway() throws Exception {
        choose(middle);
        Activity list = openList();
        View bar = list.findViewById(R.id.mini_player_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());

        // The playing record goes away, and another is chosen a few frames into the bar's slide
        // out (idle would run the whole slide at once).
        realm.beginTransaction();
        // An invalid PlayerInfo takes the place of the chosen audio, which makes the bar start
        // sliding out.
        realm.copyToRealmOrUpdate(PlayerInfo.createInvalid());
        realm.commitTransaction();
        // Five single tasks run only part of the slide-out, where a full idle would finish it
        // before the new choice arrives.
        for (int frame = 0; frame < 5; frame++) {
            shadowOf(getMainLooper()).runOneTask();
        }
        choose(oldest);
        // A full second runs the remaining frames, and the bar still has to end up visible showing
        // the newly chosen title.
        idle(1000);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Oldest", ((TextView) list.findViewById(R.id.player_bar_title)).getText().toString());
    }
}
