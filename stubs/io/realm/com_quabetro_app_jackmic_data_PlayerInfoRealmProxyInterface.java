// Stand-in for the accessor interface Realm generates for PlayerInfo (io.realm): realmGet$/realmSet$
// of each field, which PlayerInfo implements over its own fields.
package io.realm;

import com.quabetro.app.jackmic.data.MediaTask;

public interface com_quabetro_app_jackmic_data_PlayerInfoRealmProxyInterface {
    int realmGet$id();

    String realmGet$state();

    MediaTask realmGet$audio();

    String realmGet$sharedAudioId();

    Long realmGet$playbackTime();

    String realmGet$playlistName();

    void realmSet$id(int id);

    void realmSet$state(String state);

    void realmSet$audio(MediaTask audio);

    void realmSet$sharedAudioId(String sharedAudioId);

    void realmSet$playbackTime(Long playbackTime);

    void realmSet$playlistName(String playlistName);
}
