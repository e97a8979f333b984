// Stand-in for Realm (io.realm): an in-memory object store. Members keep their proguard names.
package io.realm;

public class Realm {
    private static RealmConfiguration defaultConfiguration;

    /** setDefaultConfiguration(configuration) */
    public static void d(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }
}
