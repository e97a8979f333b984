// Stand-in for Realm's RealmMigration (io.realm, proguard name s). The in-memory store starts empty
// at the current schema version, so no migration is ever run.
package io.realm;

public interface s {
    /** migrate(realm, oldVersion, newVersion) */
    void a(g realm, long oldVersion, long newVersion);
}
