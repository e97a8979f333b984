/*
 * Records audio in a foreground service, driven by intents from the static action helpers into
 * onStartCommand. startRecording builds or reuses a Recorder and silences interruptions on M and
 * later. Its start callback begins a one-second Handler loop that computes elapsed time,
 * broadcasts progress with the file size and refreshes the foreground notification. Pause and stop
 * both go through recorder.finish: pause carries the elapsed total forward, while stop releases
 * the recorder, either stores a MediaTask in Realm or deletes the file, and stops the service.
 * onDestroy restores the saved interruption filter, releases any remaining recorder and broadcasts
 * STATE_STOPPED.
 */
package com.quabetro.app.jackmic.audio.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.quabetro.app.jackmic.R;
import com.quabetro.app.jackmic.audio.activities.AudioListActivity;
import com.quabetro.app.jackmic.audio.activities.RecordInformationActivity;
import com.quabetro.app.jackmic.audio.recorder.Recorder;
import com.quabetro.app.jackmic.audio.recorder.RecorderBuilder;
import com.quabetro.app.jackmic.data.AnalyticsTracker;
import com.quabetro.app.jackmic.data.MediaTask;
import com.quabetro.app.jackmic.data.UserProfile;
import com.quabetro.app.jackmic.data.UserProfileStore;
import com.quabetro.app.jackmic.utils.FileUtils;
import com.quabetro.app.jackmic.utils.format.DateFormatter;
import com.quabetro.app.jackmic.utils.format.DurationFormatter;

import timber.log.Timber;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class JackRecorderService extends Service {

    /**
     * Broadcast sent on every progress tick, carrying the formatted time in EXTRA_RECORD_TIME and
     * the byte count in EXTRA_SIZE.
     */
    public static final String ACTION_PROGRESS = "com.quabetro.app.jackmic.recording.progress";

    public static final String EXTRA_RECORD_TIME = "com.quabetro.app.jackmic.recording.progress" +
            ".record_time";

    public static final String EXTRA_SIZE = "com.quabetro.app.jackmic.recording.progress.size";

    /**
     * The boolean extra key that decides whether the recording list opens after saving.
     */
    public static final String EXTRA_OPEN_RECORDING_LIST =
            "com.quabetro.app.jackmic.recording.stop.recording.action.widget";

    public static final String ACTION_START_ACTIVITY =
            "com.quabetro.app.jackmic.recording.start.activity";

    /**
     * STARTED is sent after each successful start or resume, PAUSED after a pause, STOPPED from
     * onDestroy, and FAILED when a start callback reports an error.
     */
    public static final String STATE_STARTED = "com.quabetro.app.jackmic.recording.state.started";
    public static final String STATE_PAUSED = "com.quabetro.app.jackmic.recording.state.paused";
    public static final String STATE_STOPPED = "com.quabetro.app.jackmic.recording.state.stopped";
    public static final String STATE_FAILED = "com.quabetro.app.jackmic.recording.state.failed";

    /**
     * Private actions that other code reaches only through the static action helpers at the end of
     * the class.
     */
    private static final String ACTION_PREFIX = "com.quabetro.app.jackmic.recording.";
    private static final String ACTION_START = ACTION_PREFIX + "start";
    private static final String ACTION_PAUSE = ACTION_PREFIX + "pause";
    private static final String ACTION_RESUME = ACTION_PREFIX + "resume";
    private static final String ACTION_STOP_RECORDING = ACTION_PREFIX + "stop.recording";
    private static final String ACTION_STOP_FROM_WIDGET = ACTION_PREFIX + "stop.recording" +
            "from.widget";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "cancel.recording";
    private static final String ACTION_SWITCH_TO_MAIN =
            ACTION_PREFIX + "switch_to_main_activity";

    private static final int NOTIFICATION_ID = 100;

    /**
     * One binder for the whole service lifetime, returned on every bind.
     */
    private final IBinder binder = new RecorderBinder();
    private Recorder recorder;
    private RemoteViews notificationViews;
    private Handler progressHandler;
    private NotificationManager notificationManager;
    /**
     * encodedFile is the recorder's own output path and outputFile is the path this service
     * created; the two may be the same file, which getFileSize counts only once.
     */
    private File encodedFile;
    private File outputFile;
    private String title;
    /**
     * startTime is set when the first start succeeds and dates the saved recording; resumeTime
     * marks the start of the current segment.
     */
    private long startTime;
    private long resumeTime;
    /**
     * elapsedBeforePause is the total of earlier segments in ms, and elapsedTime is the last total
     * computed by a tick or a pause.
     */
    private long elapsedBeforePause;
    private long elapsedTime;
    /**
     * The user's filter as saved by startRecording; UNKNOWN means nothing was saved, so onDestroy
     * has nothing to restore.
     */
    private int interruptionFilter = NotificationManager.INTERRUPTION_FILTER_UNKNOWN;

    public JackRecorderService() {
    }

    /**
     * Creates an empty file named from the timestamp in the app's files directory and returns its
     * path. A creation failure is only printed, and the path is still returned.
     */
    private String createOutputFile(long created) {
        String outputPath =
                getFilesDir() + File.separator + "no_title_" + DateFormatter.formatTimestamp(created) + ".m4a";

        File file = new File(outputPath);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return outputPath;
    }

    private void createRemoteViews() {
        notificationViews = new RemoteViews(getPackageName(), R.layout.recorder_notification);
    }

    /**
     * Uses request code 0 with FLAG_UPDATE_CURRENT, so each call updates one shared PendingIntent
     * rather than creating a new one.
     */
    private PendingIntent buildActivityIntent(String action) {
        Intent launchActivityIntent = new Intent(this, RecordInformationActivity.class);
        launchActivityIntent.setAction(action);
        launchActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(this, 0, launchActivityIntent, PendingIntent
                .FLAG_UPDATE_CURRENT);
    }

    /**
     * Called on every progress tick, it rebuilds the notification and calls startForeground each
     * second, which both keeps the service in the foreground and updates the time shown. The done
     * button sends ACTION_STOP_RECORDING without extras, so the recording list opens after saving.
     */
    private void showNotification(String recordTime) {
        notificationViews.setTextViewText(R.id.record_notification_text_title,
                getString(R.string.new_recording));

        notificationViews.setTextViewText(R.id.record_notification_secondary_text,
                recordTime);

        PendingIntent stopIntent = PendingIntent.getService(this,
                0,
                createActionIntent(this, ACTION_STOP_RECORDING),
                0);

        notificationViews.setOnClickPendingIntent(R.id.record_done_status_bar_button, stopIntent);

        Notification notification = new Notification.Builder(this).build();
        notification.contentView = notificationViews;
        // Ongoing, so the notification cannot be swiped away while recording.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.ic_statusbar_recording;
        notification.contentIntent = buildActivityIntent(ACTION_SWITCH_TO_MAIN);

        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        createRemoteViews();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        Timber.d("onDestroy");
        // Restores the interruption filter that startRecording saved before turning it off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && interruptionFilter != NotificationManager.INTERRUPTION_FILTER_UNKNOWN)
            setInterruptionFilter(interruptionFilter);
        // Ends the progress loop and then releases whatever recorder remains; STATE_STOPPED is
        // broadcast whether the session was saved, cancelled or failed.
        stopProgressUpdates();

        if (recorder != null) {
            recorder.release();
            recorder = null;
        }

        broadcastStopped();

        super.onDestroy();
    }

    /**
     * Returns START_STICKY; a restart after the process is killed delivers a null intent, which is
     * ignored here.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Timber.d("In onStartCommand");

        if (intent != null && intent.getAction() != null) {
            // Without extras the recording list is opened after saving
            boolean openList = true;

            // getBoolean returns false when the key is absent, so extras without
            // EXTRA_OPEN_RECORDING_LIST also keep the list closed.
            if (intent.getExtras() != null) {
                openList = intent.getExtras().getBoolean(EXTRA_OPEN_RECORDING_LIST);
            }

            switch (intent.getAction()) {
                case ACTION_START:
                    startRecording();
                    break;

                case ACTION_PAUSE:
                    pauseRecording();
                    break;

                case ACTION_RESUME:
                    resumeRecording();
                    break;

                // A stop from the widget saves with openList false; the plain stop carries no
                // extras and opens the list.
                case ACTION_STOP_RECORDING:
                case ACTION_STOP_FROM_WIDGET:
                    stopRecording(true, openList);
                    break;

                // Cancel deletes the file; openList has no effect here because only saveRecording
                // uses it.
                case ACTION_CANCEL:
                    stopRecording(false, openList);
                    break;

            }
        }

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Timber.d("onBind");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Timber.d("onUnbind");
        return false;
    }

    private void startRecording() {
        // Interruptions are silenced while recording, and only on M and later. The user's own
        // filter is saved once, so a later recording of this instance does not save "none".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (interruptionFilter == NotificationManager.INTERRUPTION_FILTER_UNKNOWN)
                interruptionFilter = notificationManager.getCurrentInterruptionFilter();
            setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
        }

        // A new file is created on every call, but its path is used only when a new recorder is
        // built below.
        String outputPath = createOutputFile(System.currentTimeMillis());

        // A recorder is built only when none exists or its status is unknown; otherwise the
        // existing recorder is reused together with its encodedFile and outputFile.
        if (recorder == null || recorder.getStatus() == Recorder.Status.STATUS_UNKNOWN) {

            recorder = RecorderBuilder.from(this)
                    .setOutputPath(outputPath)
                    .setSource(Recorder.Source.DEFAULT)
                    .useDefaults()
                    .build();

            encodedFile = new File(recorder.getOutputPath());
            outputFile = new File(outputPath);

        }

        // startTime and the segment clock are set only in the callback, so elapsed time counts
        // from when recording actually began. On failure the service broadcasts STATE_FAILED and
        // stops itself.
        recorder.start(new Recorder.StartListener() {

            @Override
            public void onStarted() {
                broadcastStarted();
                startTime = System.currentTimeMillis();
                startProgressUpdates(startTime);
                AnalyticsTracker.trackRecording(JackRecorderService.this);
            }

            @Override
            public void onError(Exception e) {
                broadcastFailed();
                stopSelf();
            }

        });
    }

    /**
     * Starts the next segment with the clock at the current time, while elapsedBeforePause, set by
     * the last pause, supplies the earlier total. Does nothing when there is no recorder.
     */
    private void resumeRecording() {
        if (recorder != null) {

            recorder.start(new Recorder.StartListener() {

                @Override
                public void onStarted() {
                    broadcastStarted();
                    startProgressUpdates(System.currentTimeMillis());
                }

                @Override
                public void onError(Exception e) {
                    broadcastFailed();
                    stopSelf();
                }

            });
        }
    }

    /**
     * finish ends the current segment; the callback then records the total and stops the tick
     * loop. Does nothing when there is no recorder.
     */
    private void pauseRecording() {
        if (recorder != null) {

            recorder.finish(new Recorder.StopListener() {

                @Override
                public void onFinished(String filePath) {
                    broadcastPaused();
                    // Carries the total up to this pause into the next segment. While ticking it
                    // also counts the time since the last tick; a repeated pause adds nothing.
                    if (progressHandler != null)
                        elapsedTime = System.currentTimeMillis() - resumeTime + elapsedBeforePause;
                    // Example: with 12000 carried, a pause 5000 ms after resumeTime gives
                    // elapsedTime 17000, which the next resume starts from.
                    elapsedBeforePause = elapsedTime;
                    stopProgressUpdates();
                }

                @Override
                public void onError(Exception e) {
                    stopProgressUpdates();
                    stopSelf();
                }

            });
        }
    }

    /**
     * save true stores the recording. save false deletes outputFile. Both paths stop progress,
     * zero the carried time, clear the title and stop the service. On error the file is left as
     * it is and nothing is stored.
     */
    private void stopRecording(final boolean save, final boolean openList) {

        if (recorder != null) {
            recorder.finish(new Recorder.StopListener() {

                @Override
                public void onFinished(String file) {
                    recorder.release(); // finish only pauses: stopping completes the file

                    if (save) {
                        saveRecording(openList);
                    } else {
                        FileUtils.deleteFile(outputFile);
                    }

                    // saveRecording has already read elapsedTime by this point, so the stored
                    // duration is the total from the last tick or pause.
                    stopProgressUpdates();
                    // Zeroing the carried time keeps it out of a later session on this instance.
                    elapsedBeforePause = 0;
                    title = null;
                    stopSelf();
                }

                @Override
                public void onError(Exception e) {
                    stopProgressUpdates();
                    stopSelf();
                }

            });
        }
    }

    /**
     * Without notification policy access the call is skipped without notice, so both silencing and
     * restoring depend on the user having granted that access.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void setInterruptionFilter(int filter) {
        if (notificationManager.isNotificationPolicyAccessGranted()) {
            notificationManager.setInterruptionFilter(filter);
        }
    }

    /**
     * NEW_TASK is required to start an activity from a service, and CLEAR_TASK removes the task's
     * existing activities before the list opens.
     */
    private void openRecordingList() {

        final Intent intent = new Intent(this, AudioListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
    }

    private void broadcastProgress(String progress) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PROGRESS);
        intent.putExtra(EXTRA_RECORD_TIME, progress);
        // The size of both files, counting a file used as both only once.
        intent.putExtra(EXTRA_SIZE, getFileSize());
        sendBroadcast(intent);
    }

    private void broadcastStarted() {
        Intent intent = new Intent();
        intent.setAction(STATE_STARTED);
        sendBroadcast(intent);
    }

    private void broadcastPaused() {
        Intent intent = new Intent();
        intent.setAction(STATE_PAUSED);
        sendBroadcast(intent);
    }

    private void broadcastStopped() {
        Intent intent = new Intent();
        intent.setAction(STATE_STOPPED);
        sendBroadcast(intent);
    }

    /**
     * Every failure carries the same message resource under the snack_bar_message key.
     */
    private void broadcastFailed() {
        Intent intent = new Intent();
        intent.setAction(STATE_FAILED);
        intent.putExtra("snack_bar_message",
                getString(R.string.recorder_in_use_another_app));
        sendBroadcast(intent);
    }

    /**
     * A null or blank title falls back to the start time formatted by DateFormatter. The MediaTask
     * built from outputFile, startTime and elapsedTime is copied into Realm within one
     * transaction. Only after the commit and close does AudioSyncService receive
     * ACTION_REWRITE_MOOV and the list open.
     */
    private void saveRecording(final boolean openList) {

        if (title == null || title.trim().length() == 0) {
            title = new DateFormatter(this).format(new Date(startTime));
        }

        Timber.d("mAudioTitle : " + this.title);

        final UserProfileStore profileStore = new UserProfileStore(this);
        final Realm realm = Realm.getDefaultInstance();

        final UserProfile userProfile = UserProfile.findOrCreateFromAccount(realm, profileStore);

        realm.beginTransaction();

        realm.copyToRealm(MediaTask.createFromRecording(
                profileStore,
                userProfile,
                outputFile,
                title,
                new Date(startTime),
                elapsedTime,
                null
        ));
        realm.commitTransaction();
        realm.close();

        AudioSyncService.sendAction(this, AudioSyncService.ACTION_REWRITE_MOOV);

        if (openList) {
            openRecordingList();
        }
    }

    /**
     * Each tick recomputes the total; for example, resumeTime 3000 ms ago with 10000 carried gives
     * 13000, formatted from 13 whole seconds. It reposts itself after 1000 ms only while a handler
     * exists and the Recorder reports recording, so a pause or stop ends the loop.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressHandler != null && isRecording()) {
                elapsedTime = System.currentTimeMillis() - resumeTime + elapsedBeforePause;
                String recordTime = DurationFormatter.format(elapsedTime / 1000);

                broadcastProgress(recordTime);
                showNotification(recordTime);

                progressHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Needs encodedFile and outputFile, which are set only once startRecording has built a
     * recorder; a missing file counts as 0 bytes.
     */
    public long getFileSize() {
        long fileSize = 0;

        if (encodedFile.exists()) {
            fileSize += encodedFile.length();
        }

        if (!outputFile.equals(encodedFile) && outputFile.exists()) {
            fileSize += outputFile.length();
        }

        return fileSize;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getMaxAmplitude() {
        return recorder == null ? 0 : recorder.getMaxAmplitude();
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    /**
     * Static and reads the Recorder class's own state, so callers can ask without binding.
     */
    public static boolean isRecording() {
        return Recorder.isRecording();
    }

    public static boolean isRecordingOrPaused() {
        return Recorder.isRecording() || Recorder.isPaused();
    }

    /**
     * Clears any earlier loop so only one runs, then runs the first tick at once, which also posts
     * the first foreground notification. The new Handler uses the calling thread's looper, so
     * later ticks run on that thread.
     */
    private void startProgressUpdates(long resumeTime) {
        stopProgressUpdates();
        this.resumeTime = resumeTime;
        progressHandler = new Handler();
        progressRunnable.run();
    }

    private void stopProgressUpdates() {
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressRunnable);
            progressHandler = null;
        }
    }

    public class RecorderBinder extends Binder {
        public JackRecorderService getService() {
            return JackRecorderService.this;
        }
    }

    private static Intent createActionIntent(Context ctx, String action) {
        Intent intent = new Intent(ctx, JackRecorderService.class);
        intent.setAction(action);
        return intent;
    }

    /**
     * Only this helper sets the open-list extra, and actionStopFromWidget passes false.
     */
    private static Intent createWidgetActionIntent(Context ctx, String action, boolean openList) {
        Intent intent = new Intent(ctx, JackRecorderService.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_OPEN_RECORDING_LIST, openList);
        return intent;
    }

    public static void actionStart(Context context) {
        context.startService(createActionIntent(context, ACTION_START));
    }

    public static void actionResume(Context context) {
        context.startService(createActionIntent(context, ACTION_RESUME));
    }

    public static void actionPause(Context context) {
        context.startService(createActionIntent(context, ACTION_PAUSE));
    }

    public static void actionStopRecording(Context context) {
        context.startService(createActionIntent(context, ACTION_STOP_RECORDING));
    }

    public static void actionStopFromWidget(Context context) {
        context.startService(createWidgetActionIntent(context, ACTION_STOP_FROM_WIDGET, false));
    }

    public static void actionCancel(Context context) {
        context.startService(createActionIntent(context, ACTION_CANCEL));
    }

    /**
     * Binds and also starts the service, so it keeps running after unbinding until a stop, a
     * cancel or a failure calls stopSelf.
     */
    public static void bindService(Context context, ServiceConnection connection) {
        Intent serviceIntent = new Intent(context, JackRecorderService.class);
        context.bindService(serviceIntent, connection, Service.BIND_AUTO_CREATE);
        context.startService(serviceIntent);
    }

}
