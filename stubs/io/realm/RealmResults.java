// Stand-in for Realm's RealmResults (io.realm) under its real name: what a query returns. Its
// members stand in w, its proguard name, so that callers of either name take the same result.
package io.realm;

public class RealmResults<E extends RealmObject> extends w<E> {

    RealmResults(RealmQuery<E> query, String sortField, Sort sort) {
        super(query, sortField, sort);
    }
}
