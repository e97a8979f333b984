// Stand-in for Realm's DynamicRealmObject (io.realm): a stored row as a migration sees it.
package io.realm;

public interface DynamicRealmObject {
    <E> E get(String fieldName);

    void set(String fieldName, Object value);

    boolean getBoolean(String fieldName);

    long getLong(String fieldName);

    String getString(String fieldName);

    boolean isNull(String fieldName);
}
