// Stand-in for Realm's RealmMigration (io.realm). The in-memory store starts empty at
// the current schema version, so no migration is ever run.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
