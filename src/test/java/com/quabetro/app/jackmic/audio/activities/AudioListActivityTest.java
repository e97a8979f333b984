/*
 * Robolectric tests of the audio list screen that go through the real app and a local backend:
 * users are signed in and audio is uploaded through the app's own API wrappers, then the activity
 * is built and driven through its drawer, touches, popup menus and action mode, and its views,
 * started intents, started services and Realm rows are checked. The helpers share one pattern:
 * perform an action, then run the main looper through TestSupport.waitFor or idle until the
 * asynchronous result has been posted. Each test signs in with a different email.
 */
package com.quabetro.app.jackmic.audio.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.music.api.model.AudioTrack;
import com.music.api.model.MediaFile;
import com.music.api.model.Recording;
import com.music.api.model.ShareSettings;
import com.quabetro.app.jackmic.R;
import com.quabetro.app.jackmic.TestSupport;
import com.quabetro.app.jackmic.api.AudioApi;
import com.quabetro.app.jackmic.api.AudioSync;
import com.quabetro.app.jackmic.audio.service.AudioSyncService;
import com.quabetro.app.jackmic.audio.service.JackRecorderService;
import com.quabetro.app.jackmic.auth.activities.SplashScreenActivity;
import com.quabetro.app.jackmic.data.MediaTask;
import com.quabetro.app.jackmic.data.UserProfileStore;

import io.realm.Realm;

import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioListActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Waits for a promise of the app's API wrappers and returns what it resolved with. */
    @SuppressWarnings("unchecked")
    static <T> T await(final Promise<T, Void, ?> promise) throws Exception {
        // A one-slot array lets the anonymous callback hand the result out; it stays null when the
        // promise resolves with null or rejects.
        final Object[] out = {null};
        promise.done(new DoneCallback<T>() {
            @Override
            public void onDone(T result) {
                out[0] = result;
            }
        });
        // Idling the main looper while polling lets the callbacks posted there run; a rejected
        // promise also ends the wait and then fails the assertTrue below instead of timing out.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !promise.isPending();
            }
        });
        assertTrue(promise.isResolved());
        return (T) out[0];
    }

    /** Signs in as the email and puts an audio of that user on the backend through AudioApi. */
    static AudioTrack backendAudio(String email, String title, boolean sharable) throws Exception {
        // AudioApi is bound to the session that signIn returns, so each call below acts as that
        // user.
        AudioApi api = new AudioApi(TestSupport.signIn(email));
        File file = File.createTempFile("take", ".m4a");
        // The file holds four bytes, not real audio; these tests read only titles, ids and sharing
        // state.
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        // The order matters: prepareMediaUrl yields the media URL that the upload targets and that
        // the Recording then points at, so createAudio refers to an uploaded file.
        MediaFile media = await(api.prepareMediaUrl("m4a"));
        await(api.uploadMediaFile(file, media));
        AudioTrack track = await(api.createAudio(new Recording().setMediaUrl(media.getMediaUrl())
                .setTitle(title).setDurationInMillis(2000L), null, null));
        // Sharing is a separate edit after creation; when sharable is true the edited track is
        // returned instead of the created one.
        return sharable ? await(api.editAudio(track.getAudioId(), new ShareSettings().setIsSharable(true))) : track;
    }

    static AudioListActivity openList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioListActivity.class);
        // setup() runs create, start and resume, so the list fragment and its views are live when
        // this returns.
        return Robolectric.buildActivity(AudioListActivity.class, intent).setup().get();
    }

    /** Waits until the list on screen holds count rows. */
    static RecyclerView rows(Activity list, final int count) throws Exception {
        final RecyclerView rows = list.findViewById(R.id.list_view);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both counts are checked because the adapter can hold the items before the
                // RecyclerView has laid out child views, and callers read rows through getChildAt;
                // with count 0 this waits for an empty list.
                return rows.getAdapter().getItemCount() == count && rows.getChildCount() == count;
            }
        });
        return rows;
    }

    static void waitFinishing(final Activity activity) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    static void idle(long millis) {
        // idleFor advances the looper's clock, so delayed posts such as the long-press check and
        // drawer animations run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger on the view for holdMillis: a tap, or a long press when held long enough. */
    static void touch(View view, long holdMillis) {
        ViewGroup list = (ViewGroup) view.getParent();
        // The point is 10 px inside the row's top-left corner, in the parent's coordinates, since
        // the events go to the parent list.
        float x = view.getLeft() + 10, y = view.getTop() + 10;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding 1000 ms runs past the long-press timeout and gives a long press; 50 ms stays
        // under it and gives a tap.
        idle(holdMillis);
        // The up event keeps the down time of the gesture and takes the advanced clock as its
        // event time, as a real touch does.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // The extra 500 ms lets the click or selection handling posted on release run.
        idle(500);
    }

    /** Opens the drawer and taps one of its entries; the entry's action runs once the drawer settles. */
    static void pick(Activity list, int entry) {
        ((DrawerLayout) list.findViewById(R.id.main_activity_DrawerLayout)).openDrawer(Gravity.START);
        // The click does not wait for the drawer to finish opening; the 1000 ms idle covers the
        // drawer animation.
        list.findViewById(entry).performClick();
        idle(1000);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    static MediaTask stored(String audioId) {
        // Reads the local Realm copy; findFirst gives null when no task has that audio id.
        return Realm.getDefaultInstance().where(MediaTask.class).equalTo("audioId", audioId).findFirst();
    }

    /** An outside app that takes shared text, so the share chooser has a target. */
    static void addShareTarget() throws Exception {
        // Both the activity and its filter must be registered with the shadow package manager; the
        // DEFAULT category is what lets an implicit ACTION_SEND intent resolve to it.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, filter);
    }

    /** The text a share chooser offers. */
    static String sharedText(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT, and that inner intent's
        // EXTRA_TEXT holds the link.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The started service intent with the action, as the system would deliver it. */
    static Intent startedService(String action) {
        // Searches every service start the shadow application recorded and returns the first with
        // that action; nothing is started here.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (action.equals(intent.getAction())) return intent;
        }
        throw new AssertionError("not started: " + action);
    }

    @Test
    public void signedInLaunchOpensTheListWithTheUsersAudio() throws Exception {
        // The audio is created before the splash screen runs, so the list has one row once it
        // opens.
        backendAudio("start@example.com", "Morning take", false);
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The splash is built from the launcher intent, as on a cold start, and with the session
        // already signed in it forwards to the list.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();

        // getNextStartedActivity consumes the recorded intent; the forwarded intent keeps the MAIN
        // action and LAUNCHER category.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AudioListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, next.getAction());
        assertTrue(next.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(splash.isFinishing());

        // The list is built from the forwarded intent, so it opens on the main list and the
        // toolbar shows that list's title.
        AudioListActivity list = Robolectric.buildActivity(AudioListActivity.class, next).setup().get();
        assertEquals("Morning take", text(rows(list, 1).getChildAt(0), R.id.list_item_title));
        assertEquals(context.getString(R.string.nav_drawer_item_main), text(list, R.id.toolbar_text));
    }

    @Test
    public void drawerSwitchesListsWithTheirEmptyStatesAndNoRecordMenuOnShared() throws Exception {
        // The user has no audio, so every list checked below is empty.
        TestSupport.signIn("empty@example.com");
        AudioListActivity list = openList();
        // Shared comes first so that i == 0 marks it in the floating-menu check, and main comes
        // last, returning the screen to its default list.
        int[] entries = {R.id.navigation_drawer_items_list_linearLayout_shared,
                R.id.navigation_drawer_items_list_linearLayout_offline,
                R.id.navigation_drawer_items_list_linearLayout_main};
        // Each row holds the toolbar title, empty text and empty subtext expected for the entry at
        // the same index.
        int[][] texts = {
                {R.string.nav_drawer_shared, R.string.no_shared_audio_text_message, R.string.no_shared_audio_subtext_message},
                {R.string.nav_drawer_offline, R.string.no_offline_audio_text_message, R.string.no_offline_audio_subtext_message},
                {R.string.nav_drawer_item_main, R.string.no_recordings_text_message, R.string.no_recordings_subtext_message}};
        for (int i = 0; i < entries.length; i++) {
            pick(list, entries[i]);
            // Waits for the switched list to show no rows before the empty layout is checked.
            rows(list, 0);
            final View empty = list.findViewById(R.id.empty_audio_list_layout);
            TestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return empty.getVisibility() == View.VISIBLE;
                }
            });
            assertEquals(context.getString(texts[i][0]), text(list, R.id.toolbar_text));
            assertEquals(context.getString(texts[i][1]), text(list, R.id.empty_audio_list_text));
            assertEquals(context.getString(texts[i][2]), text(list, R.id.empty_audio_list_subtext));
            // Only the entry just picked is marked selected; each of the others is not.
            for (int entry : entries) {
                assertEquals(entry == entries[i], list.findViewById(entry).isSelected());
            }
            // Recording and importing are offered on every list but the shared one.
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, list.findViewById(R.id.floating_menu).getVisibility());
        }
    }

    @Test
    public void sharedListItemMenuSharesAndRevokes() throws Exception {
        // Created sharable so it appears on the shared list.
        AudioTrack track = backendAudio("sharer@example.com", "Open song", true);
        addShareTarget();
        AudioListActivity list = openList();
        pick(list, R.id.navigation_drawer_items_list_linearLayout_shared);
        View row = rows(list, 1).getChildAt(0);
        assertEquals("Open song", text(row, R.id.list_shared_item_title));

        // The popup is opened before each menu action so that getLatestPopupMenu returns this
        // row's menu.
        row.findViewById(R.id.list_shared_item_btn_menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.shared_item_menu_share, 0);
        // The shared text is the share link ending in the audio id.
        assertEquals("https://ClipShare.example/share/" + track.getAudioId(),
                sharedText(shadowOf(list).getNextStartedActivity()));

        row.findViewById(R.id.list_shared_item_btn_menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.shared_item_menu_revoke_sharing, 0);
        // Revoking asks for confirmation, and once confirmed the row leaves the shared list.
        confirm();
        rows(list, 0);
        // A full pull from the backend keeps it unshared: the server took the revoke.
        await(new AudioSync(new UserProfileStore(context)).pullNotifications(0L, null));
        // stored reads the Realm copy the pull has just rewritten, and the SYNCHRONIZED state
        // shows no local change is left waiting.
        assertFalse(stored(track.getAudioId()).isSharable());
        assertEquals(MediaTask.STATE_SYNCHRONIZED, stored(track.getAudioId()).getState());
    }

    @Test
    public void actionModeDeletesTheSelectedRowsAfterConfirming() throws Exception {
        backendAudio("picker@example.com", "First", false);
        backendAudio("picker@example.com", "Second", false);
        AudioListActivity list = openList();
        RecyclerView rows = rows(list, 2);
        // Holding 1000 ms long-presses the first row into action mode, which hides the floating
        // menu; a short tap on the second row then adds it to the selection.
        touch(rows.getChildAt(0), 1000);
        assertEquals(View.GONE, list.findViewById(R.id.floating_menu).getVisibility());
        touch(rows.getChildAt(1), 50);

        ViewGroup bar = list.findViewById(R.id.action_mode_bar);
        // The delete action sits in the action bar's ActionMenuView child, found by its type
        // rather than by an id.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ActionMenuView) {
                ((ActionMenuView) bar.getChildAt(i)).getMenu().performIdentifierAction(R.id.item_delete, 0);
            }
        }
        confirm();
        rows(list, 0);
        // Deletion is local first: after confirming, both tasks are only flagged deleted in Realm.
        assertEquals(2, Realm.getDefaultInstance().where(MediaTask.class).equalTo("deleted", true).findAll().size());
        assertEquals(View.VISIBLE, list.findViewById(R.id.floating_menu).getVisibility());
        // The count message arrives as an extra of a started activity intent, using the plural
        // form for 2 with the number 2.
        assertEquals(context.getResources().getQuantityString(R.plurals.snack_bar_delete_message, 2, 2),
                shadowOf(list).getNextStartedActivity().getStringExtra(AudioListActivity.snackBarMessageKey));

        // The delete action reaches the sync service, which deletes the audios on the backend.
        Robolectric.buildService(AudioSyncService.class, startedService(AudioSyncService.ACTION_DELETE_AUDIO))
                .create().startCommand(0, 1);
        // startCommand passes flags 0 and start id 1 to a real service instance, and the wait ends
        // only when Realm holds no MediaTask rows at all.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Realm.getDefaultInstance().where(MediaTask.class).findAll().size() == 0;
            }
        });
    }

    @Test
    public void feedbackOpensAMailToTheFeedbackAddress() throws Exception {
        TestSupport.signIn("mail@example.com");
        AudioListActivity list = openList();
        pick(list, R.id.navigation_drawer_items_list_linearLayout_feedback);
        // The feedback entry starts a SENDTO mail intent, which is the next recorded activity
        // start.
        Intent mail = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:feedback@vendor.example"), mail.getData());
        // The subject reuses the drawer entry's own label string.
        assertEquals(context.getString(R.string.nav_drawer_feedback), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void listViewRecreatedInPlaceAnswersARecordingStartOnce() throws Exception {
        TestSupport.signIn("again@example.com");
        AudioListActivity list = openList();
        // The list's view is taken down and built again on the same fragment, as a back stack does.
        Fragment fragment = list.getSupportFragmentManager().findFragmentById(R.id.main_activity_content_frame);
        // commitNow runs each step at once, so the list's view is destroyed and rebuilt before the
        // broadcast is sent.
        list.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        list.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();

        // The broadcast asks the list to open the recording information screen.
        context.sendBroadcast(new Intent(JackRecorderService.ACTION_START_ACTIVITY));
        idle(100);
        assertEquals(RecordInformationActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // No second start is recorded, so only one receiver answered even though the view was
        // built twice.
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
