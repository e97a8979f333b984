// Stand-in for Realm's RealmSchema (io.realm): the type a migration edits.
package io.realm;

public interface RealmSchema {
    RealmObjectSchema get(String className);

    RealmObjectSchema create(String className);
}
