/*
 * Persists one player record in Realm: a state string, the current MediaTask, a shared audio id,
 * the playback position and the name of the playlist the audio was started from. Every factory
 * assigns the same id, so writing any factory result with copyToRealmOrUpdate overwrites the one
 * row instead of adding a new one. getOrCreate reads that row back, or seeds it in the invalid
 * state when it is missing. Callers change the record either by replacing the row with a factory
 * result or by calling setters on the managed object inside a write transaction.
 */
package com.quabetro.app.jackmic.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.realm.Realm;
import io.realm.com_quabetro_app_jackmic_data_PlayerInfoRealmProxyInterface;
import io.realm.RealmObject;

/**
 * The class implements the Realm proxy interface itself, and the public getters and setters go
 * through the realmGet$/realmSet$ accessors. On managed objects Realm's generated proxy overrides
 * those accessors, so reading the fields directly would miss the stored values.
 */
public class PlayerInfo extends RealmObject implements com_quabetro_app_jackmic_data_PlayerInfoRealmProxyInterface {

    /**
     * Fixed primary key used by every factory, which keeps the table to a single row.
     */
    private static final int ID = 1;

    /**
     * The state strings are stored as they are, so changing a value leaves older rows holding a
     * string that none of the is... checks match.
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
    /**
     * Required in the schema, so it cannot be stored as null; each factory sets it to 0.
     */
    @io.realm.annotations.Required
    private Long playbackTime;
    private String playlistName;

    public int getId() {
        return realmGet$id();
    }

    public String getState() {
        return realmGet$state();
    }

    @Nullable
    public MediaTask getAudio() {
        return realmGet$audio();
    }

    public boolean hasAudio() {
        return realmGet$audio() != null;
    }

    @Nullable
    public String getSharedAudioId() {
        return realmGet$sharedAudioId();
    }

    public long getPlaybackTime() {
        return realmGet$playbackTime();
    }

    @Nullable
    public String getPlaylistName() {
        return realmGet$playlistName();
    }

    /**
     * The is... checks call equals on the state, so the state must be non-null when they run, even
     * though setState accepts null.
     */
    public Boolean isInitialized() {
        return realmGet$state().equals(STATE_INITIALIZED);
    }

    public Boolean isPreparing() {
        return realmGet$state().equals(STATE_PREPARING);
    }

    /**
     * Active means Preparing or Started, while isPausedOrStarted means Paused or Started;
     * Initialized and Stopped fall into neither.
     */
    public Boolean isActive() {
        return realmGet$state().equals(STATE_PREPARING) || realmGet$state().equals(STATE_STARTED);
    }

    public Boolean isPausedOrStarted() {
        return realmGet$state().equals(STATE_PAUSED) || realmGet$state().equals(STATE_STARTED);
    }

    public Boolean isInvalid() {
        return realmGet$state().equals(STATE_INVALID);
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public void setState(@Nullable String state) {
        realmSet$state(state);
    }

    public void setAudio(@Nullable MediaTask audio) {
        realmSet$audio(audio);
    }

    public void setSharedAudioId(@Nullable String sharedAudioId) {
        realmSet$sharedAudioId(sharedAudioId);
    }

    public void setPlaybackTime(long playbackTime) {
        realmSet$playbackTime(playbackTime);
    }

    public void setPlaylistName(String playlistName) {
        realmSet$playlistName(playlistName);
    }

    /**
     * Baseline row with no audio, no shared id, no playlist and a position of 0.
     */
    public static PlayerInfo createInvalid() {
        PlayerInfo playerInfo = new PlayerInfo();
        playerInfo.setId(ID);
        playerInfo.setState(STATE_INVALID);
        playerInfo.setAudio(null);
        playerInfo.setSharedAudioId(null);
        playerInfo.setPlaybackTime(0);
        playerInfo.setPlaylistName(null);
        return playerInfo;
    }

    /**
     * Starting an audio puts the state at Initialized, resets the position to 0 and clears any
     * shared audio id.
     */
    public static PlayerInfo createInitialized(@NonNull MediaTask audio,
                                               @Nullable String playlistName) {
        PlayerInfo playerInfo = new PlayerInfo();
        playerInfo.setId(ID);
        playerInfo.setState(STATE_INITIALIZED);
        playerInfo.setAudio(audio);
        playerInfo.setSharedAudioId(null);
        playerInfo.setPlaybackTime(0);
        playerInfo.setPlaylistName(playlistName);
        return playerInfo;
    }

    /**
     * Only the shared id is set; the state stays Invalid and there is no audio.
     */
    public static PlayerInfo createWithSharedAudioId(@NonNull String sharedAudioId) {
        PlayerInfo playerInfo = new PlayerInfo();
        playerInfo.setId(ID);
        playerInfo.setState(STATE_INVALID);
        playerInfo.setAudio(null);
        playerInfo.setSharedAudioId(sharedAudioId);
        playerInfo.setPlaybackTime(0);
        playerInfo.setPlaylistName(null);
        return playerInfo;
    }

    /**
     * Returns the managed row. When none exists, it opens and commits its own write transaction,
     * so it must not be called while a transaction is already open on this Realm.
     */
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
    public void realmSet$playbackTime(Long playbackTime) {
        this.playbackTime = playbackTime;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$audio(MediaTask audio) {
        this.audio = audio;
    }

    @Override
    public void realmSet$state(String state) {
        this.state = state;
    }

    @Override
    public void realmSet$sharedAudioId(String sharedAudioId) {
        this.sharedAudioId = sharedAudioId;
    }

    @Override
    public void realmSet$playlistName(String playlistName) {
        this.playlistName = playlistName;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$state() {
        return state;
    }

    @Override
    public MediaTask realmGet$audio() {
        return audio;
    }

    @Override
    public String realmGet$sharedAudioId() {
        return sharedAudioId;
    }

    @Override
    public Long realmGet$playbackTime() {
        return playbackTime;
    }

    @Override
    public String realmGet$playlistName() {
        return playlistName;
    }
}
