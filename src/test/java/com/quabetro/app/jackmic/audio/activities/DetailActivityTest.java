/*
 * Robolectric tests that drive the audio detail screen the way a user reaches it: by tapping a row
 * of the list and then the mini player, or by opening a share link that the manifest resolves.
 * Each test then checks what the screen changed in the stored record, in the shared player record
 * held in Realm, in its own menu and in the service intents it started. The setUp method registers
 * a created player service for binding before any activity is built, so the screens can bind to
 * it. The list screen's tests supply the helpers used here, such as backendAudio, stored and
 * startedService.
 */
package com.quabetro.app.jackmic.audio.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.music.api.model.AudioTrack;
import com.quabetro.app.jackmic.R;
import com.quabetro.app.jackmic.TestSupport;
import com.quabetro.app.jackmic.audio.service.AudioSyncService;
import com.quabetro.app.jackmic.audio.service.AudioTaskManager;
import com.quabetro.app.jackmic.audio.service.task.OfflineDownloadTask;
import com.quabetro.app.jackmic.audio.service.JackPlayerService;
import com.quabetro.app.jackmic.data.MediaTask;
import com.quabetro.app.jackmic.data.PlayerInfo;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.quabetro.app.jackmic.audio.activities.AudioListActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    /**
     * Application context used to build intents and read string resources for the expected texts.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The user granted the permissions; the player service is there to bind to. */
    @Before
    public void setUp() {
        // Permissions are granted before any activity is built, so no screen stops at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(context, JackPlayerService.class);
        // Robolectric does not start a service when an activity binds to it; the binder of this
        // created instance is registered so that bindService for this component hands it back.
        JackPlayerService player = Robolectric.buildService(JackPlayerService.class, intent).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                intent.getComponent(), player.onBind(intent));
    }

    /** As the app opens it: a tap on the list's row plays it, and the mini player opens its detail. */
    private DetailActivity openDetail(AudioTrack track) throws Exception {
        AudioListActivity list = openList();
        // Taps the first child of the list's rows; the title check at the end confirms it was the
        // caller's track.
        touch(rows(list, 1).getChildAt(0), 50);
        View miniPlayer = list.findViewById(R.id.mini_player_bar);
        // The mini player must be visible before it can be clicked, so a failed start of playback
        // fails at this step.
        assertEquals(View.VISIBLE, miniPlayer.getVisibility());
        miniPlayer.performClick();
        // The click only queues the started intent; the detail screen is built from that intent so
        // it gets whatever extras the list put there.
        Intent intent = shadowOf(list).getNextStartedActivity();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertEquals(track.getTitle(), text(detail, R.id.detail_audio_title));
        return detail;
    }

    /** The link as another app hands it on: the system resolves it through the manifest. */
    private DetailActivity openLink(String text) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
        // resolveActivity returns null when no intent filter matches the link, so a manifest
        // change shows up as a NullPointerException here; setting the class name then makes the
        // intent explicit.
        link.setClassName(context, context.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        return Robolectric.buildActivity(DetailActivity.class, link).setup().get();
    }

    private static boolean visible(DetailActivity detail, int item) {
        // Reads the options menu the shadow captured when the activity created it; findItem
        // returns null for an id the menu lacks.
        return shadowOf(detail).getOptionsMenu().findItem(item).isVisible();
    }

    /** Shares from the detail screen's menu; returns the text that the chooser carries. */
    private String share(final DetailActivity detail) throws Exception {
        // A share target is added first, so the share has an app to offer.
        addShareTarget();
        shadowOf(detail).clickMenuItem(R.id.detail_menu_share);
        // The share intent is started asynchronously; peekNextStartedActivity leaves it in the
        // queue, so getNextStartedActivity below can still take it.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(detail).peekNextStartedActivity() != null;
            }
        });
        return sharedText(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void sharedLinkOpensAnotherUsersAudioAndPlaysIt() throws Exception {
        AudioTrack track = backendAudio("owner@example.com", "Street music", false);
        // The link is produced while signed in as the owner, then reopened below as a second user.
        String text = share(openDetail(track));
        assertEquals("https://ClipShare.example/share/" + track.getAudioId(), text);
        TestSupport.signIn("listener@example.com");
        final DetailActivity detail = openLink(text);
        // The title comes from the backend asynchronously, so the test polls until it is shown.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Street music".equals(text(detail, R.id.detail_audio_title));
            }
        });
        // Opening the link must load the audio into the shared player record, with the owner's
        // name taken from the backend.
        PlayerInfo player = PlayerInfo.getOrCreate(Realm.getDefaultInstance());
        assertTrue(player.isInitialized());
        assertEquals(track.getAudioId(), player.getAudio().getAudioId());
        assertEquals("owner", player.getAudio().getOwnerName());
        // The player service must have been sent the play action.
        startedService(JackPlayerService.ACTION_PLAY);
        // Another user's audio may be shared on but not edited.
        assertFalse(visible(detail, R.id.detail_item_edit));
        assertTrue(visible(detail, R.id.detail_menu_share));
    }

    @Test
    public void unknownLinkShowsNotFoundAndGoesToTheList() throws Exception {
        TestSupport.signIn("lost@example.com");
        // The audio id in this link matches no audio on the backend.
        DetailActivity detail = openLink("https://clipshare.example/share/no-such-audio");
        // A tap on play while no audio is loaded plays nothing.
        View play = detail.findViewById(R.id.detail_audio_controller_player_play_button);
        play.performClick();
        assertEquals(View.VISIBLE, play.getVisibility());
        // The screen finishes on its own after the not-found result; only then are the toast and
        // the next activity checked.
        waitFinishing(detail);
        assertEquals(context.getString(R.string.error_msg_content_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(AudioListActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // The shared player record must be left invalid, pointing at no audio.
        assertTrue(PlayerInfo.getOrCreate(Realm.getDefaultInstance()).isInvalid());
    }

    @Test
    public void editTitleFromTheMenuRefusesEmptyAndStoresTheNewTitle() throws Exception {
        AudioTrack track = backendAudio("editor@example.com", "Old title", false);
        DetailActivity detail = openDetail(track);
        assertTrue(visible(detail, R.id.detail_item_edit));
        shadowOf(detail).clickMenuItem(R.id.detail_item_edit);
        // The editor is built from the intent the edit item started, so it receives the record the
        // detail screen passed.
        AudioEditActivity editor = Robolectric.buildActivity(AudioEditActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        EditText title = editor.findViewById(R.id.audio_title_editText);
        assertEquals("Old title", title.getText().toString());

        // An empty title disables saving and puts the error message on the input layout.
        title.setText("");
        assertFalse(shadowOf(editor).getOptionsMenu().findItem(R.id.action_save).isEnabled());
        assertEquals(context.getString(R.string.audio_edit_title_input_error),
                ((TextInputLayout) editor.findViewById(R.id.audio_title_input_layout)).getError());

        title.setText("New title");
        assertTrue(shadowOf(editor).getOptionsMenu().findItem(R.id.action_save).isEnabled());
        // Saving finishes the editor asynchronously, so the test waits for it before reading the
        // record.
        shadowOf(editor).clickMenuItem(R.id.action_save);
        waitFinishing(editor);
        // The record takes the title the backend sent back, and the open detail screen shows it.
        assertEquals("New title", stored(track.getAudioId()).getTitle());
        assertEquals("New title", text(detail, R.id.detail_audio_title));
    }

    @Test
    public void shareFromTheMenuMakesTheAudioSharableAndOffersApps() throws Exception {
        AudioTrack track = backendAudio("teller@example.com", "Tell all", false);
        // Sharing must mark the record sharable, and its state must come back to synchronized.
        assertEquals("https://ClipShare.example/share/" + track.getAudioId(), share(openDetail(track)));
        assertTrue(stored(track.getAudioId()).isSharable());
        assertEquals(MediaTask.STATE_SYNCHRONIZED, stored(track.getAudioId()).getState());
    }

    @Test
    public void offlineSwitchTurnsOfflineOnAndOff() throws Exception {
        final AudioTrack track = backendAudio("traveller@example.com", "On the road", false);
        DetailActivity detail = openDetail(track);
        Switch offline = detail.findViewById(R.id.detail_activity_offline_switch_button);
        assertFalse(offline.isChecked());

        // performClick toggles the switch and runs its listener as a tap would; the record is
        // updated before this call returns.
        offline.performClick();
        assertTrue(stored(track.getAudioId()).isOffline());
        assertEquals(MediaTask.DownloadState.READY.getCode(), stored(track.getAudioId()).getDownloadState());
        // The task manager started with the app's request downloads the file.
        Intent download = startedService("com.quabetro.app.jackmic.AudioTaskManager.start.task");
        assertEquals(OfflineDownloadTask.class.getName(),
                download.getStringExtra("com.quabetro.app.jackmic.AudioTaskManager.extra.task.name"));
        // The manager is run by hand with the intent the app sent, with start id 1; the download
        // finishes asynchronously, hence the polling below.
        Robolectric.buildService(AudioTaskManager.class, download).create().startCommand(0, 1);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stored(track.getAudioId()).isAvailableOffline();
            }
        });

        // A second click turns offline off: the stored file path is cleared and the download state
        // goes back to NONE.
        offline.performClick();
        assertFalse(stored(track.getAudioId()).isAvailableOffline());
        assertNull(stored(track.getAudioId()).getAudioPath());
        assertEquals(MediaTask.DownloadState.NONE.getCode(), stored(track.getAudioId()).getDownloadState());
    }

    @Test
    public void deleteFromTheMenuAsksThenDeletesAndReturnsToTheList() throws Exception {
        AudioTrack track = backendAudio("cleaner@example.com", "Old news", false);
        DetailActivity detail = openDetail(track);
        shadowOf(detail).clickMenuItem(R.id.detail_menu_delete);
        // The delete item first asks for confirmation; confirm answers that dialog.
        confirm();
        assertTrue(stored(track.getAudioId()).isDeleted());
        assertTrue(PlayerInfo.getOrCreate(Realm.getDefaultInstance()).isInvalid());
        assertTrue(detail.isFinishing());
        Intent back = shadowOf(detail).getNextStartedActivity();
        assertEquals(AudioListActivity.class.getName(), back.getComponent().getClassName());
        // The list gets the snack bar text for one deleted item, the plural form chosen with a
        // count of 1, through the intent extra.
        assertEquals(context.getResources().getQuantityString(R.plurals.snack_bar_delete_message, 1, 1),
                back.getStringExtra(AudioListActivity.snackBarMessageKey));
        // Deletion on the backend goes through the sync service's delete action.
        startedService(AudioSyncService.ACTION_DELETE_AUDIO);
    }
}
