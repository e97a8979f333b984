// Stand-in for Realm's FieldAttribute (io.realm, proguard name i).
package io.realm;

public enum i {
    REQUIRED,
    PRIMARY_KEY
}
