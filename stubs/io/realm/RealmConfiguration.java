// Stand-in for Realm's RealmConfiguration (io.realm): names the store, its schema version and its
// migration. Builder methods keep their proguard names.
package io.realm;

import android.content.Context;

public class RealmConfiguration {
    private final String name;
    private final long schemaVersion;
    private final s migration;

    private RealmConfiguration(a_2 builder) {
        name = builder.name;
        schemaVersion = builder.schemaVersion;
        migration = builder.migration;
    }

    public String getRealmFileName() {
        return name;
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    public s getMigration() {
        return migration;
    }

    /** RealmConfiguration.Builder */
    public static class a_2 {
        private String name = "default.realm";
        private long schemaVersion;
        private s migration;

        public a_2(Context context) {
        }

        /** name(fileName) */
        public a_2 a(String fileName) {
            name = fileName;
            return this;
        }

        /** schemaVersion(version) */
        public a_2 a(long version) {
            schemaVersion = version;
            return this;
        }

        /** migration(migration) */
        public a_2 a(s migration) {
            this.migration = migration;
            return this;
        }

        /** build() */
        public RealmConfiguration c() {
            return new RealmConfiguration(this);
        }
    }
}
