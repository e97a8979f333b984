// Stand-in for Realm's DynamicRealmObject (io.realm, proguard name h): a stored row as a migration
// sees it.
package io.realm;

public interface h {
    /** get(fieldName) */
    <E> E a(String fieldName);

    /** set(fieldName, value) */
    void a(String fieldName, Object value);

    /** getBoolean(fieldName) */
    boolean b(String fieldName);

    /** getLong(fieldName) */
    long e(String fieldName);

    /** getString(fieldName) */
    String j(String fieldName);

    /** isNull(fieldName) */
    boolean n(String fieldName);
}
