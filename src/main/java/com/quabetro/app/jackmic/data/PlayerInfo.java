package com.quabetro.app.jackmic.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.realm.Realm;
import io.realm.n;
import io.realm.RealmObject;

public class PlayerInfo extends RealmObject implements n {

    /**
     * All factories store this same id, so there is only ever one PlayerInfo id value in use.
     */
    private static final int VERSION = 1;

    /**
     * State strings are compared with equals, so stored values must match these constants exactly.
     */
    public static final String STATE_INVALID = "Invalid";
    public static final String STATE_INITIALIZED = "Initialized";
    public static final String STATE_PREPARING = "Preparing";
    public static final String STATE_STARTED = "Started";
    public static final String STATE_PAUSED = "Paused";
    public static final String STATE_STOPPED = "Stopped";

    @io.realm.annotations.PrimaryKey
    private int id;
    private String state;
    private MediaTask audio;
    private String sharedAudioId;
    @io.realm.annotations.Required
    private Long playbackTime;
    private String playlistName;

    public int getId() {
        return m();
    }

    public String getState() {
        return n();
    }

    @Nullable
    public MediaTask getAudio() {
        return o();
    }

    public boolean hasAudio() {
        return o() != null;
    }

    @Nullable
    public String getSharedAudioId() {
        return p();
    }

    public long getPlaybackTime() {
        return q();
    }

    @Nullable
    public String getPlaylistName() {
        return r();
    }

    public Boolean isInitialized() {
        return n().equals(STATE_INITIALIZED);
    }

    public Boolean isPreparing() {
        return n().equals(STATE_PREPARING);
    }

    /**
     * Preparing counts as active even though playback has not started yet.
     */
    public Boolean isActive() {
        return n().equals(STATE_PREPARING) || n().equals(STATE_STARTED);
    }

    public Boolean isPausedOrStarted() {
        return n().equals(STATE_PAUSED) || n().equals(STATE_STARTED);
    }

    public Boolean isInvalid() {
        return n().equals(STATE_INVALID);
    }

    public void setId(int id) {
        b(id);
    }

    public void setState(@Nullable String state) {
        e(state);
    }

    public void setAudio(@Nullable MediaTask audio) {
        b(audio);
    }

    public void setSharedAudioId(@Nullable String sharedAudioId) {
        f(sharedAudioId);
    }

    public void setPlaybackTime(long playbackTime) {
        a(playbackTime);
    }

    public void setPlaylistName(String playlistName) {
        g(playlistName);
    }

    /**
     * Stored when nothing is playing: no audio, time 0 and no playlist.
     */
    public static PlayerInfo createInvalid() {
        PlayerInfo playerInfo = new PlayerInfo();
        playerInfo.setId(VERSION);
        playerInfo.setState(STATE_INVALID);
        playerInfo.setAudio(null);
        playerInfo.setSharedAudioId(null);
        playerInfo.setPlaybackTime(0);
        playerInfo.setPlaylistName(null);
        return playerInfo;
    }

    /**
     * A new current audio always starts at time 0, so any earlier playback position is not carried
     * over.
     */
    public static PlayerInfo createInitialized(@NonNull MediaTask audio,
                                               @Nullable String playlistName) {
        PlayerInfo playerInfo = new PlayerInfo();
        playerInfo.setId(VERSION);
        playerInfo.setState(STATE_INITIALIZED);
        playerInfo.setAudio(audio);
        playerInfo.setSharedAudioId(null);
        playerInfo.setPlaybackTime(0);
        playerInfo.setPlaylistName(playlistName);
        return playerInfo;
    }

    /**
     * The state stays Invalid here; only the shared audio id is kept.
     */
    public static PlayerInfo createWithSharedAudioId(@NonNull String sharedAudioId) {
        PlayerInfo playerInfo = new PlayerInfo();
        playerInfo.setId(VERSION);
        playerInfo.setState(STATE_INVALID);
        playerInfo.setAudio(null);
        playerInfo.setSharedAudioId(sharedAudioId);
        playerInfo.setPlaybackTime(0);
        playerInfo.setPlaylistName(null);
        return playerInfo;
    }

    @NonNull
    public static PlayerInfo getOrCreate(@NonNull Realm realm) {
        PlayerInfo playerInfo = realm.where(PlayerInfo.class).findFirst();
        if (playerInfo == null) {
            realm.beginTransaction();
            playerInfo = realm.copyToRealmOrUpdate(PlayerInfo.createInvalid());
            realm.commitTransaction();
        }
        return playerInfo;
    }

    @Override
    public void a(Long playbackTime) {
        this.playbackTime = playbackTime;
    }

    @Override
    public void b(int id) {
        this.id = id;
    }

    @Override
    public void b(MediaTask audio) {
        this.audio = audio;
    }

    @Override
    public void e(String state) {
        this.state = state;
    }

    @Override
    public void f(String sharedAudioId) {
        this.sharedAudioId = sharedAudioId;
    }

    @Override
    public void g(String playlistName) {
        this.playlistName = playlistName;
    }

    @Override
    public int m() {
        return id;
    }

    @Override
    public String n() {
        return state;
    }

    @Override
    public MediaTask o() {
        return audio;
    }

    @Override
    public String p() {
        return sharedAudioId;
    }

    @Override
    public Long q() {
        return playbackTime;
    }

    @Override
    public String r() {
        return playlistName;
    }
}
