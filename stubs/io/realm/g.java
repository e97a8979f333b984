// Stand-in for Realm's DynamicRealm (io.realm, proguard name g): the type a migration receives.
package io.realm;

public interface g {
    /** getSchema() */
    x u();
}
