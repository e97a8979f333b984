// Stand-in for Realm's RealmObject (io.realm): the base of the stored classes. Members keep their
// proguard names.
package io.realm;

public abstract class RealmObject {
    private boolean valid = true;

    /** isValid(): false once the object was deleted. */
    public boolean ab() {
        return valid;
    }

    /** deleteFromRealm() */
    public void aa() {
        Realm.remove(this);
        valid = false;
    }

    /** addChangeListener(listener) */
    public <E extends RealmObject> void a(q<E> listener) {
        Realm.watch(this, listener);
    }

    /** removeChangeListener(listener) */
    public <E extends RealmObject> void b(q<E> listener) {
        Realm.unwatch(this, listener);
    }
}
