/*
 * Runs audio playback as an Android service. Intents from the static action helpers reach
 * onStartCommand, which picks a track from PlayerPresenter and passes it to playTrack. playTrack
 * requests audio focus and then either resumes the shared MediaPlayerWrapper or prepares a new
 * source. Prepared, completion and error callbacks come back through PlayerListener, and
 * onPrepared is what actually starts a new track. Each start, pause and stop updates the
 * presenter's playback state, the PlayerNotification and a state broadcast, while a one-second
 * Timer broadcasts the position. playingUrl and preparing decide between resuming and preparing,
 * and bound clients get the service itself to attach a SeekBar or read the position.
 */
package com.quabetro.app.jackmic.audio.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.widget.SeekBar;
import android.widget.Toast;

import com.quabetro.app.jackmic.R;
import com.quabetro.app.jackmic.audio.notification.PlayerNotification;
import com.quabetro.app.jackmic.data.MediaTask;
import com.quabetro.app.jackmic.data.PlayerPresenter;
import com.quabetro.app.jackmic.utils.NetworkUtils;
import com.quabetro.app.jackmic.utils.format.DateFormatter;
import com.quabetro.app.jackmic.utils.player.MediaPlayerWrapper;
import com.quabetro.app.jackmic.utils.player.PlayerListener;

import timber.log.Timber;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class JackPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener,
        PlayerListener {

    /**
     * Intent actions handled by onStartCommand; the static action helpers below send them with
     * startService.
     */
    public static final String ACTION_PLAY = "com.quabeTro.jackMic.music.player.action.play";
    public static final String ACTION_PAUSE = "com.quabeTro.jackMic.music.player.action.pause";
    public static final String ACTION_STOP = "com.quabeTro.jackMic.music.player.action.stop";
    public static final String ACTION_PREV = "com.quabeTro.jackMic.music.player.action.prev";
    public static final String ACTION_NEXT = "com.quabeTro.jackMic.music.player.action.next";

    /**
     * Broadcast actions sent after a start, and after a pause or a stop.
     */
    public static final String STATE_STARTED = "com.quabeTro.jackMic.music.player.state" +
            ".started";
    public static final String STATE_STOPPED = "com.quabeTro.jackMic.music.player.state" +
            ".stopped";

    /**
     * Broadcast sent on each progress tick, after the end-of-queue seek and after a user seek
     * while paused; the player position is carried as an int under PLAYBACK_POSITION_EXTRA.
     */
    public static final String PLAYBACK_INFO_UPDATED = "com.quabeTro.jackMic.music.player" +
            ".playback" + ".info.updated";
    public static final String PLAYBACK_POSITION_EXTRA = PLAYBACK_INFO_UPDATED +
            ".current.position";

    private static final int NOTIFICATION_ID = 101;

    /**
     * Non-null only while a timer is running; startProgressTimer creates at most one and
     * cancelProgressTimer clears it.
     */
    private Timer progressTimer;

    /**
     * Non-null while a client is bound: onBind creates it and onUnbind clears it, and ACTION_STOP
     * stops the service only while it is null.
     */
    private IBinder binder = null;

    /**
     * Shared instance from MediaPlayerWrapper.getInstance(); this service registers as its
     * listener in onCreate, and onDestroy releases it and sets the field to null.
     */
    private MediaPlayerWrapper audioPlayer;

    private PlayerNotification playerNotification;

    private PlayerPresenter playlist;

    /**
     * Source of the last prepared track, either a file URI for a local copy or the remote URL.
     * playTrack resumes instead of re-preparing when the new source matches it, and stopPlayer
     * clears it.
     */
    private String playingUrl;

    /** True from prepareAsync until onPrepared, while the player must not be started. */
    private boolean preparing;

    private AudioManager audioManager;

    private DateFormatter dateFormatter;

    public JackPlayerService() {
    }

    /**
     * Pauses and gives up audio focus when audio is about to become noisy, such as when a headset
     * is unplugged.
     */
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }

            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                Timber.d("Headset is unplugged");
                pausePlayback(true);
            }
        }
    };

    private void registerNoisyReceiver() {
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(noisyReceiver, filter);
    }

    private void unregisterNoisyReceiver() {
        unregisterReceiver(noisyReceiver);
    }

    /**
     * Reports the state name together with the player's current position to the presenter.
     */
    private void updatePlaybackStatus(String state) {
        playlist.setPlaybackState(state, audioPlayer.getCurrentPosition());
    }


    /**
     * The noisy receiver and the player listener are registered here so that onDestroy can undo
     * both; because the player is shared, addListener is what routes its callbacks to this
     * service.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        registerNoisyReceiver();

        playlist = new PlayerPresenter(this);

        playingUrl = null;

        playerNotification = new PlayerNotification(this, NOTIFICATION_ID);

        dateFormatter = new DateFormatter(getApplicationContext());

        audioPlayer = MediaPlayerWrapper.getInstance();
        audioPlayer.addListener(this);
    }

    /**
     * Cancels the timer before releasing the player so no further tick runs against it; audio
     * focus and the receiver are given back after that.
     */
    @Override
    public void onDestroy() {
        cancelProgressTimer();
        releasePlayer();
        playlist.close();
        audioManager.abandonAudioFocus(this);
        unregisterNoisyReceiver();
        super.onDestroy();
        Timber.d("onDestroy");
    }

    /**
     * Ends the window opened by prepareTrack, during which resumePlayer refuses to start.
     */
    @Override
    public void onPrepared() {
        preparing = false;
        startPlayer();
    }

    /**
     * Advances the same way ACTION_NEXT does, through previousAudio. With nothing left, seeking to
     * the duration makes the next start rewind to 0, and the position broadcast shows the end
     * while no timer runs. The pause that follows also abandons focus.
     */
    @Override
    public void onCompletion() {
        MediaTask item = playlist.previousAudio();
        if (item != null) {
            playTrack(item);
        } else {
            try {
                audioPlayer.seekTo(audioPlayer.getDuration());
                sendPositionBroadcast(audioPlayer.getCurrentPosition());
                pausePlayback(true);
            } catch (IllegalStateException e) {
                Timber.d(e, e.getMessage());
            }
        }
    }

    @Override
    public void onInfo(final int what, final int extra) {
        switch (what) {
        }
    }

    /**
     * Stopping clears playingUrl, so the next play of the same track prepares it again rather than
     * resuming.
     */
    @Override
    public void onError(int what, int extra) {
        stopPlayer();
        Toast.makeText(this, R.string.error_msg_error_and_retry,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Clearing the binder lets a later ACTION_STOP stop the service once no client is bound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Timber.d("onUnbind");
        binder = null;
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Timber.d("onBind");
        if (binder == null) {
            binder = new JackPlayerBinder();
        }
        return binder;
    }

    /**
     * Returns START_NOT_STICKY, so a killed service is not restarted with a null intent; intents
     * without an action are ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                Timber.d("onStartCommand: action = " + action);
                switch (action) {
                    case ACTION_PLAY:
                        playTrack(playlist.getCurrentAudio());
                        break;
                    // NEXT goes through previousAudio and PREV through nextAudio; a null item from
                    // the presenter makes playTrack do nothing.
                    case ACTION_NEXT:
                        playTrack(playlist.previousAudio());
                        break;
                    case ACTION_PREV:
                        // After three seconds of playback, "previous" restarts the current track
                        if (audioPlayer.getCurrentPosition() > 3000) {
                            // The test is strict, so at 3001 the track restarts here, while 3000
                            // or 2500 take the else branch to the item from nextAudio.
                            audioPlayer.seekTo(0);
                        } else {
                            playTrack(playlist.nextAudio());
                        }
                        break;
                    case ACTION_PAUSE:
                        pausePlayback(true);
                        break;
                    // While a client is bound the stop request is ignored and the service keeps
                    // running.
                    case ACTION_STOP:
                        if (binder == null) {
                            stopPlayer();
                            stopSelf();
                        }
                        break;
                }
            }
        }

        return START_NOT_STICKY;
    }

    /**
     * Does nothing for a null item or one with no media URL. A local file wins over the remote
     * URL; without a local file, a mobile or Wi-Fi connection is required, otherwise a toast shows
     * and a stop intent is sent. A failed focus request also ends here without any message.
     */
    private void playTrack(MediaTask item) {
        if (item != null) {
            String url = item.getMediaUrl();

            if (url != null) {

                File file = item.getLocalFile();

                if (file != null) {
                    url = Uri.fromFile(file).toString();
                } else if (!NetworkUtils.isMobileOrWifi(this)) {
                    Toast.makeText(this, getString(R.string.error_msg_check_internet_connection),
                            Toast.LENGTH_SHORT).show();
                    // Goes through onStartCommand, so the stop takes effect only when no client is
                    // bound.
                    JackPlayerService.actionStop(this);
                    return;
                }

                int result = audioManager.requestAudioFocus(this,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
                if (result != AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                    // Same source as the last prepare: resume in place rather than resetting the
                    // player.
                    if (url.equals(playingUrl)) {
                        resumePlayer();
                    } else {
                        Timber.d("PlayingMediaUrl: " + playingUrl);
                        Timber.d("MediaUrl: " + url);
                        // The presenter's current item changes before preparation, so a later
                        // ACTION_PLAY and startProgressTimer's null check both see this item.
                        playlist.setCurrentAudio(item);
                        prepareTrack(item, url);
                    }
                }
            }
        }
    }

    /**
     * Passing false keeps focus, which is used for a transient loss so that the AUDIOFOCUS_GAIN
     * that follows resumes playback; passing true gives focus up.
     */
    private void pausePlayback(boolean abandon) {
        pausePlayer();
        if (abandon) {
            audioManager.abandonAudioFocus(this);
        }
    }

    private void sendStateBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        sendBroadcast(intent);
    }

    private void sendPositionBroadcast(int currentPosition) {
        Intent intent = new Intent();
        intent.setAction(PLAYBACK_INFO_UPDATED);
        intent.putExtra(PLAYBACK_POSITION_EXTRA, currentPosition);
        sendBroadcast(intent);
    }

    /**
     * Resets the shared player and loads url asynchronously; onPrepared starts it once it is
     * ready. The caught exceptions lead only to a log line and a retry toast.
     */
    private synchronized void prepareTrack(@NonNull MediaTask item, @NonNull String url) {

        try {
            // Stops ticks while the source changes; startPlayer creates a new timer later.
            cancelProgressTimer();
            audioPlayer.reset();
            audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            audioPlayer.setDataSource(url);
            audioPlayer.prepareAsync();
            preparing = true;
            updatePlaybackStatus("Preparing");
            playingUrl = url;
            playerNotification.show(item, dateFormatter);
        } catch (IOException | IllegalArgumentException | SecurityException |
                IllegalStateException e) {
            Timber.e(e.getMessage());
            Toast.makeText(this, R.string.error_msg_error_and_retry,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A player parked at its end, with duration equal to position, is rewound first. For example,
     * after onCompletion seeks to a 180000 duration, the next start seeks to 0.
     */
    private synchronized void startPlayer() {
        try {
            if (audioPlayer.getDuration() == audioPlayer.getCurrentPosition()) {
                audioPlayer.seekTo(0);
            }
            audioPlayer.start();

            startProgressTimer();
            updatePlaybackStatus("Started");

            playerNotification.setPlaying(true);
            sendStateBroadcast(STATE_STARTED);
        } catch (IllegalStateException e) {
            Timber.e(e.getMessage());
            Toast.makeText(this, R.string.error_msg_error_and_retry,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The state, notification and broadcast are updated even when the player was not playing, so a
     * repeated pause still reports Paused.
     */
    private synchronized void pausePlayer() {
        try {
            if (audioPlayer.isPlaying()) audioPlayer.pause();

            cancelProgressTimer();
            updatePlaybackStatus("Paused");

            playerNotification.setPlaying(false);
            sendStateBroadcast(STATE_STOPPED);
        } catch (IllegalStateException e) {
            Timber.e(e.getMessage());
            Toast.makeText(this, R.string.error_msg_error_and_retry,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing while already playing, so a repeated play or focus gain does not restart the
     * track or the timer, nor while preparing, as onPrepared starts the track then.
     */
    private synchronized void resumePlayer() {
        if (!preparing && !audioPlayer.isPlaying()) {
            try {
                if (audioPlayer.getDuration() == audioPlayer.getCurrentPosition()) {
                    audioPlayer.seekTo(0);
                }
                audioPlayer.start();

                startProgressTimer();
                updatePlaybackStatus("Started");

                playerNotification.setPlaying(true);
                sendStateBroadcast(STATE_STARTED);
            } catch (IllegalStateException e) {
                Timber.e(e.getMessage());
                Toast.makeText(this, R.string.error_msg_error_and_retry,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Unlike a pause, this dismisses the notification and forgets playingUrl. On
     * IllegalStateException the remaining steps are skipped and no toast shows.
     */
    private synchronized void stopPlayer() {
        try {
            audioPlayer.stop();

            cancelProgressTimer();
            updatePlaybackStatus("Stopped");

            playingUrl = null;
            playerNotification.dismiss();
            sendStateBroadcast(STATE_STOPPED);
        } catch (IllegalStateException e) {
            Timber.e(e.getMessage());
        }
    }

    /**
     * After this, getCurrentPosition returns -1, and the timer task and seek bar listener skip the
     * player.
     */
    private synchronized void releasePlayer() {
        if (audioPlayer != null) {
            audioPlayer.removeListener(this);
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    /**
     * Ducking lowers to half volume without pausing, and GAIN restores full volume before
     * resuming. A permanent loss abandons focus, while a transient loss keeps it so a GAIN can
     * arrive later.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        Timber.d("focusChange : " + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                audioPlayer.setVolume(1.0f, 1.0f);
                resumePlayer();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                pausePlayback(true);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                pausePlayback(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                audioPlayer.setVolume(0.5f, 0.5f);
                break;
        }
    }

    /**
     * Only user drags seek the player. While paused no timer runs, so the new position is
     * broadcast at once; while playing, the next tick reports it.
     */
    public void bindSeekBar(SeekBar seekBar) {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (audioPlayer != null && fromUser) {
                    audioPlayer.seekTo(progress);
                    if (!audioPlayer.isPlaying()) {
                        sendPositionBroadcast(audioPlayer.getCurrentPosition());
                    }
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {}

            public void onStopTrackingTouch(SeekBar seekBar) {}

        });
    }

    /**
     * Starts at most one timer, and only when there is a current item. The first tick runs at once
     * and then every 1000 ms on the Timer's own thread, so the position broadcasts are sent off
     * the main thread.
     */
    private void startProgressTimer() {
        if (progressTimer == null && playlist.getCurrentAudio() != null) {
            progressTimer = new Timer();
            progressTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (audioPlayer != null) {
                        sendPositionBroadcast(audioPlayer.getCurrentPosition());
                    }
                }
            }, 0, 1000);
        }
    }

    /**
     * cancel stops further ticks, purge drops the cancelled task, and nulling the field lets
     * startProgressTimer create a fresh timer.
     */
    private void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
    }

    /**
     * Returns -1 once onDestroy has released the player.
     */
    public int getCurrentPosition() {
        return audioPlayer == null ? -1 : audioPlayer.getCurrentPosition();
    }

    public static Intent createActionIntent(Context ctx, String action) {
        Intent intent = new Intent(ctx, JackPlayerService.class);
        intent.setAction(action);
        return intent;
    }

    public static void actionPlay(Context context) {
        context.startService(createActionIntent(context, ACTION_PLAY));
    }

    public static void actionPause(Context context) {
        context.startService(createActionIntent(context, ACTION_PAUSE));
    }

    public static void actionPrev(Context context) {
        context.startService(createActionIntent(context, ACTION_PREV));
    }

    public static void actionNext(Context context) {
        context.startService(createActionIntent(context, ACTION_NEXT));
    }

    public static void actionStop(Context context) {
        context.startService(createActionIntent(context, ACTION_STOP));
    }

    /**
     * Binds with BIND_AUTO_CREATE and also starts the service, so the service keeps running after
     * unbinding until an ACTION_STOP arrives while no client is bound.
     */
    public static void bindService(Context context, ServiceConnection connection) {
        Intent serviceIntent = new Intent(context, JackPlayerService.class);
        context.bindService(serviceIntent, connection, Service.BIND_AUTO_CREATE);
        context.startService(serviceIntent);
    }


    /**
     * Returns the service instance itself, so clients call its public methods directly.
     */
    public class JackPlayerBinder extends Binder {
        public JackPlayerService getService() {
            return JackPlayerService.this;
        }
    }

}
