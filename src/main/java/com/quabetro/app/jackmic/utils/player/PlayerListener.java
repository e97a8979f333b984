package com.quabetro.app.jackmic.utils.player;

/**
 * The MediaPlayer callbacks that MediaPlayerWrapper forwards.
 */
public interface PlayerListener {
    void onPrepared();

    void onCompletion();

    void onInfo(int what, int extra);

    void onError(int what, int extra);
}
