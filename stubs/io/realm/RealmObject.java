// Stand-in for Realm's RealmObject (io.realm): the base of the stored classes.
package io.realm;

public abstract class RealmObject {
    private boolean valid = true;

    /** False once the object was deleted. */
    public boolean isValid() {
        return valid;
    }

    public void deleteFromRealm() {
        Realm.remove(this);
        valid = false;
    }

    public <E extends RealmObject> void addChangeListener(RealmChangeListener<E> listener) {
        Realm.watch(this, listener);
    }

    public <E extends RealmObject> void removeChangeListener(RealmChangeListener<E> listener) {
        Realm.unwatch(this, listener);
    }
}
