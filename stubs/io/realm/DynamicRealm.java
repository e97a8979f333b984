// Stand-in for Realm's DynamicRealm (io.realm): the type a migration receives.
package io.realm;

public interface DynamicRealm {
    RealmSchema getSchema();
}
