// Stand-in for Realm's FieldAttribute (io.realm).
package io.realm;

public enum FieldAttribute {
    REQUIRED,
    PRIMARY_KEY
}
