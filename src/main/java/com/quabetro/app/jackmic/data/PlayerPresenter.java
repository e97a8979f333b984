/*
 * Keeps the current audio and its playlist in step with the single PlayerInfo row. The constructor
 * opens the default Realm, loads the row, rebuilds the playlist query from the stored playlist
 * name and registers itself as a change listener. close must be called to unregister the listener
 * and release the Realm. Writes either replace or update the row, and onChange runs a new query
 * when the stored playlist name changes, so previousAudio and nextAudio step through the list that
 * matches the row.
 */
package com.quabetro.app.jackmic.data;

import android.content.Context;

import com.quabetro.app.jackmic.audio.view.AudioListType;

import logging.core.Logger;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

public class PlayerPresenter implements RealmChangeListener<PlayerInfo> {

    private final Realm realm;
    private final PlayerInfo playerInfo;
    private AudioListType playlist;
    private RealmResults<MediaTask> playlistAudios;
    private final UserProfileStore userProfile;

    public PlayerPresenter(Context context) {
        userProfile = new UserProfileStore(context);
        realm = Realm.getDefaultInstance();
        playerInfo = PlayerInfo.getOrCreate(realm);
        playlist = AudioListType.fromKey(playerInfo.getPlaylistName());
        playlistAudios = playlist != null ? playlist.queryRecords(realm, userProfile.getUserId())
            : null;
        playerInfo.addChangeListener(this);
    }

    public void close() {
        playerInfo.removeChangeListener(this);
        realm.close();
    }

    /**
     * Replacing the row through createInitialized resets the position to 0 and stores the current
     * playlist key. Choosing the audio that is already current does nothing, so its position is
     * kept.
     */
    public void setCurrentAudio(MediaTask audio) {
        if (audio != null && !audio.equals(playerInfo.getAudio())) {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(PlayerInfo.createInitialized(audio, playlist != null ? playlist.getKey() : null));
            realm.commitTransaction();
        }
    }

    public MediaTask getCurrentAudio() {
        return playerInfo.getAudio();
    }

    /**
     * previousAudio moves one index up in the query results, and nextAudio moves one index down.
     */
    public MediaTask previousAudio() {
        return audioAtOffset(1);
    }

    public MediaTask nextAudio() {
        return audioAtOffset(-1);
    }

    /**
     * Ignored while no audio is set; otherwise it updates the managed row in place, which notifies
     * listeners on commit.
     */
    public void setPlaybackState(final String state, final long playbackTime) {
        if (playerInfo.getAudio() != null) {
            realm.beginTransaction();
            playerInfo.setState(state);
            playerInfo.setPlaybackTime(playbackTime);
            realm.commitTransaction();
        }
    }

    /**
     * Without a playlist, both directions return the current audio. If the current audio is not in
     * the list, the result is null.
     */
    private MediaTask audioAtOffset(int offset) {
        MediaTask audio;
        if (playlistAudios == null) {
            audio = playerInfo.getAudio();
        } else {
            int index = playlistAudios.indexOf(playerInfo.getAudio());
            audio = index == -1 ? null : playlistAudios.get(adjustedIndex(index + offset));
        }
        return audio;
    }

    /**
     * Runs a new query only when the stored name differs from the loaded playlist's key. A name
     * with no matching AudioListType leaves both fields null.
     */
    @Override
    public void onChange(PlayerInfo object) {
        String playlistNameAfter = playerInfo.getPlaylistName();
        if (playlist == null || !playlist.getKey().equals(playlistNameAfter)) {
            if (playlistNameAfter == null) {
                playlist = null;
                playlistAudios = null;
            } else {
                playlist = AudioListType.fromKey(playlistNameAfter);
                playlistAudios = playlist != null ? playlist.queryRecords(realm, userProfile.getUserId())
                    : null;
                Logger.log("Playlist changed: name = " + playlistNameAfter);
            }
        }
    }

    // Wraps around at both ends of the playlist.
    private int adjustedIndex(int rawIndex) {
        // With 3 items, index 2 plus 1 gives 3 and returns 0, and index 0 minus 1 gives -1 and
        // returns 2.
        int size = playlistAudios.size();
        if (rawIndex < 0) {
            return size - 1;
        } else {
            return rawIndex >= size ? 0 : rawIndex;
        }
    }
}
