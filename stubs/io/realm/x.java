// Stand-in for Realm's RealmSchema (io.realm, proguard name x): the type a migration edits.
package io.realm;

public interface x {
    /** get(className) */
    u a(String className);

    /** create(className) */
    u b(String className);
}
