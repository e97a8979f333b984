// Stand-in for Realm's RealmObject (io.realm): the base of the stored classes. Members keep their
// proguard names; the real names that callers use stand beside them.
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

    public <E extends RealmObject> void addChangeListener(q<E> listener) {
        a(listener);
    }

    /** removeChangeListener(listener) */
    public <E extends RealmObject> void b(q<E> listener) {
        Realm.unwatch(this, listener);
    }

    public <E extends RealmObject> void removeChangeListener(q<E> listener) {
        b(listener);
    }
}
