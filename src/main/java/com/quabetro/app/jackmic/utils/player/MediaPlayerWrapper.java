/*
 * Keeps one process-wide MediaPlayer behind a lazily created singleton, passes each playback call
 * straight to it, and fans its prepared, completion, info and error callbacks out to registered
 * PlayerListener objects. Listeners are held by the wrapper rather than by the player, so they
 * outlive a release and receive events from the replacement player. The wrapper adds no state
 * checks of its own, so callers keep MediaPlayer's call order, such as reset, setDataSource,
 * prepareAsync and then start once onPrepared arrives.
 */
package com.quabetro.app.jackmic.utils.player;

import android.media.MediaPlayer;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One shared MediaPlayer that forwards its callbacks to every added listener. After release the
 * next call makes a new MediaPlayer, so the wrapper stays usable.
 */
public class MediaPlayerWrapper {

    /**
     * Created on first getInstance and never cleared, so every caller shares the same listeners
     * and player.
     */
    private static MediaPlayerWrapper instance;

    /**
     * A copy-on-write list lets a listener add or remove listeners from inside a callback without
     * disturbing the loop that is forwarding it.
     */
    private final List<PlayerListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * A single forwarder is registered on each new MediaPlayer, so every player instance reports
     * to the same listener list.
     */
    private final Forwarder forwarder = new Forwarder();
    private MediaPlayer player;

    public static synchronized MediaPlayerWrapper getInstance() {
        if (instance == null) {
            instance = new MediaPlayerWrapper();
        }
        return instance;
    }

    /**
     * Every delegating method goes through here, so even a getter such as isPlaying creates and
     * wires a fresh player when none exists; synchronized with release so a creation and a release
     * cannot interleave.
     */
    private synchronized MediaPlayer player() {
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(forwarder);
            player.setOnCompletionListener(forwarder);
            player.setOnInfoListener(forwarder);
            player.setOnErrorListener(forwarder);
        }
        return player;
    }

    public void addListener(PlayerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    public void reset() {
        player().reset();
    }

    public void setAudioStreamType(int streamType) {
        player().setAudioStreamType(streamType);
    }

    public void setDataSource(String path) throws IOException {
        player().setDataSource(path);
    }

    public void prepareAsync() {
        player().prepareAsync();
    }

    public void start() {
        player().start();
    }

    public void pause() {
        player().pause();
    }

    public void stop() {
        player().stop();
    }

    /**
     * Only clears the field when a player exists; a second release in a row does nothing.
     */
    public synchronized void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public boolean isPlaying() {
        return player().isPlaying();
    }

    public int getCurrentPosition() {
        return player().getCurrentPosition();
    }

    public int getDuration() {
        return player().getDuration();
    }

    public void seekTo(int msec) {
        player().seekTo(msec);
    }

    public void setVolume(float leftVolume, float rightVolume) {
        player().setVolume(leftVolume, rightVolume);
    }

    /**
     * Each callback ignores the MediaPlayer argument and passes only the event data, so listeners
     * cannot tell one player instance from another.
     */
    private class Forwarder implements MediaPlayer.OnPreparedListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener,
            MediaPlayer.OnErrorListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            for (PlayerListener listener : listeners) listener.onPrepared();
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            for (PlayerListener listener : listeners) listener.onCompletion();
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            for (PlayerListener listener : listeners) listener.onInfo(what, extra);
            // Returning true tells MediaPlayer the info event was handled.
            return true;
        }

        /** Returning true marks the error handled, so MediaPlayer does not call onCompletion. */
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            for (PlayerListener listener : listeners) listener.onError(what, extra);
            return true;
        }
    }
}
