// Stand-in for the accessor interface Realm generates for PlayerInfo (io.realm, proguard name n):
// realmGet$/realmSet$ of each field, which PlayerInfo implements over its own fields.
package io.realm;

import com.quabetro.app.jackmic.data.MediaTask;

public interface n {
    int m();

    String n();

    MediaTask o();

    String p();

    Long q();

    String r();

    void b(int id);

    void e(String state);

    void b(MediaTask audio);

    void f(String sharedAudioId);

    void a(Long playbackTime);

    void g(String playlistName);
}
