// Stand-in for Realm's RealmChangeListener (io.realm, proguard name q).
package io.realm;

public interface q<T> {
    /** onChange(element) */
    void a(T element);
}
