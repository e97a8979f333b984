/*
 * Robolectric tests of recording, started from the list's record button or from the home-screen
 * widget. The recorder service does not run by itself here: runServices drains the started-service
 * queue, hands each recorder intent to one JackRecorderService instance created and bound on first
 * use, and keeps AudioSyncService intents in syncIntents for the assertions. Intents for any other
 * service are dropped. After each test, destroyStoppedRecorder destroys the recorder if it stopped
 * itself, as the system would. Recording state is read through the service's static isRecording
 * and isRecordingOrPaused methods.
 */
package com.quabetro.app.jackmic.audio.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.quabetro.app.jackmic.R;
import com.quabetro.app.jackmic.TestSupport;
import com.quabetro.app.jackmic.audio.service.AudioSyncService;
import com.quabetro.app.jackmic.audio.service.JackRecorderService;
import com.quabetro.app.jackmic.audio.widget.RecorderWidgetProvider;
import com.quabetro.app.jackmic.auth.activities.SplashScreenActivity;
import com.quabetro.app.jackmic.data.MediaTask;
import com.quabetro.app.jackmic.utils.format.DateFormatter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recording from the list's record button and from the home-screen widget, with the recorder
 * service run as the system would run the intents the app sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {
    /**
     * The application, whose shadow queues the started services and activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * AudioSyncService intents in the order runServices met them; index 0 is the first one
     * started.
     */
    private final List<Intent> syncIntents = new ArrayList<>();
    /**
     * Controller of the single recorder instance; null until the first recorder intent and again
     * after destroyStoppedRecorder.
     */
    private ServiceController<JackRecorderService> recorder;

    /** Delivers the started service intents: the recorder's to its one instance, the rest kept. */
    private void runServices() {
        // Main-looper work is run first, so services that posted clicks start are already queued.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // Only recorder intents are run; AudioSyncService ones are kept and any other
            // service's are discarded.
            if (!intent.getComponent().getClassName().equals(JackRecorderService.class.getName())) {
                if (intent.getComponent().getClassName().equals(AudioSyncService.class.getName())) {
                    syncIntents.add(intent);
                }
                continue;
            }
            // The instance is created and bound only once, so later intents reach the same
            // service, as with the system's one running instance.
            if (recorder == null) {
                recorder = Robolectric.buildService(JackRecorderService.class, intent).create();
                shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(),
                        recorder.get().onBind(intent));
            }
            // Each intent is delivered with flags 0 and start id 1.
            recorder.withIntent(intent).startCommand(0, 1);
        }
        // Runs what the start commands posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system destroys a service that stopped itself. */
    @After
    public void destroyStoppedRecorder() {
        // The field is reset to null after destroying, so a second call, such as the widget test's
        // direct call followed by this @After method, does nothing.
        if (recorder != null && shadowOf(recorder.get()).isStoppedBySelf()) {
            recorder.destroy();
            recorder = null;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecordInformationActivity openRecorderFromList() throws Exception {
        TestSupport.signIn("rec@example.com");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity list = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        // The record button must start the record information screen, checked below.
        list.findViewById(R.id.floating_record_button).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(RecordInformationActivity.class.getName(), intent.getComponent().getClassName());
        RecordInformationActivity screen =
                Robolectric.buildActivity(RecordInformationActivity.class, intent).setup().get();
        // Building the screen sends the recorder its start intent; runServices delivers it so
        // recording is running before the screen is returned.
        runServices();
        assertTrue(JackRecorderService.isRecording());
        return screen;
    }

    @Test
    public void recordPauseResumeTitleDoneStoresRecordingAndStartsRewrite() throws Exception {
        RecordInformationActivity screen = openRecorderFromList();

        // While paused, the service is still recording-or-paused but no longer recording, and the
        // start button is shown for resuming.
        screen.findViewById(R.id.record_information_button_pause).performClick();
        runServices();
        assertTrue(JackRecorderService.isRecordingOrPaused());
        assertFalse(JackRecorderService.isRecording());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.record_information_button_start).getVisibility());

        screen.findViewById(R.id.record_information_button_start).performClick();
        runServices();
        assertTrue(JackRecorderService.isRecording());

        ((EditText) screen.findViewById(R.id.record_information_title_edit_text)).setText("Morning notes");
        // Done sends the recorder its stop intent; runServices delivers it and the sync intents it
        // leads to.
        screen.findViewById(R.id.record_done_button).performClick();
        runServices();

        List<MediaTask> rows = Realm.getDefaultInstance().where(MediaTask.class).findAll();
        // Exactly one record must exist, titled as typed and in the finished-recording state.
        assertEquals(1, rows.size());
        assertEquals("Morning notes", rows.get(0).getTitle());
        assertEquals(MediaTask.STATE_RECORDING_FINISHED, rows.get(0).getState());
        File file = new File(rows.get(0).getAudioPath());
        assertTrue(file.exists());
        // The recording file must be stored directly in the app's files directory.
        assertEquals(app.getFilesDir(), file.getParentFile());
        assertEquals(AudioSyncService.ACTION_REWRITE_MOOV, syncIntents.get(0).getAction());
        // The recorder is stopped (its file completed) before the rewrite reads the file.
        assertFalse(JackRecorderService.isRecordingOrPaused());
        assertEquals(AudioListActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelledRecordingStoresNothingAndDeletesItsFile() throws Exception {
        RecordInformationActivity screen = openRecorderFromList();
        // Exactly one file is expected in the files directory, the recording being written; the
        // test relies on that directory holding nothing else.
        File[] before = app.getFilesDir().listFiles();
        assertEquals(1, before.length);

        screen.findViewById(R.id.record_information_button_cancel).performClick();
        // Cancel asks first; the positive button confirms it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runServices();

        assertTrue(Realm.getDefaultInstance().where(MediaTask.class).findAll().isEmpty());
        // The file seen before cancelling must be gone, no record stored and no sync work started.
        assertFalse(before[0].exists());
        assertTrue(syncIntents.isEmpty());
        assertFalse(JackRecorderService.isRecordingOrPaused());
    }

    @Test
    public void widgetButtonStartsRecordingThenStopsAndStoresIt() throws Exception {
        TestSupport.signIn("widget@example.com");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification policy access is granted so the app may change the interruption filter;
        // priority mode is the user's setting before recording.
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(RecorderWidgetProvider.class, R.layout.recorder_widget);
        // The update broadcast lets the provider fill the widget view, including its button's
        // click intent.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        widgets.getViewFor(id).findViewById(R.id.recorder_widget_button).performClick();
        runServices();
        assertTrue(JackRecorderService.isRecording());
        // While recording, the interruption filter is switched to NONE.
        assertEquals(NotificationManager.INTERRUPTION_FILTER_NONE, notifications.getCurrentInterruptionFilter());

        // A second click on the same button stops the recording.
        widgets.getViewFor(id).findViewById(R.id.recorder_widget_button).performClick();
        runServices();

        List<MediaTask> rows = Realm.getDefaultInstance().where(MediaTask.class).findAll();
        assertEquals(1, rows.size());
        // No title was typed: the start date names the recording.
        assertEquals(new DateFormatter(app).format(rows.get(0).getRecordedAt()), rows.get(0).getTitle());
        assertEquals(AudioSyncService.ACTION_REWRITE_MOOV, syncIntents.get(0).getAction());
        // Stopped from the widget: the list is not opened.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(JackRecorderService.isRecordingOrPaused());
        // Once the recorder is gone, the do-not-disturb mode set before recording is back.
        destroyStoppedRecorder();
        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, notifications.getCurrentInterruptionFilter());
    }

    @Test
    public void widgetButtonOfSignedOutUserOpensSplashScreen() {
        // No user is signed in in this test, so the widget event must open the splash screen and
        // start no service.
        app.sendBroadcast(new Intent("com.quabetro.app.jackmic.widget.recorder.ACTION_EVENT"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
