// Stand-in for Realm's RealmResults (io.realm, proguard name w): the live result of a query. Every
// read runs the query again on the current store; iteration runs over the rows found when it
// starts, so a loop may change or delete them. Members keep their proguard names; queries return
// its subclass RealmResults, so that either name takes a result.
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class w<E extends RealmObject> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private final String sortField;
    private final Sort sort;

    w(RealmQuery<E> query, String sortField, Sort sort) {
        this.query = query;
        this.sortField = sortField;
        this.sort = sort;
    }

    private List<E> rows() {
        List<E> rows = query.find();
        if (sortField != null) {
            Collections.sort(rows, new Comparator<E>() {
                @Override
                @SuppressWarnings("unchecked")
                public int compare(E left, E right) {
                    Comparable<Object> x = (Comparable<Object>) Realm.value(left, sortField);
                    Object y = Realm.value(right, sortField);
                    int order = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                    return sort == Sort.DESCENDING ? -order : order;
                }
            });
        }
        return rows;
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    /** get(index) */
    public E b(int index) {
        return get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public int indexOf(Object row) {
        return rows().indexOf(row);
    }

    @Override
    public Iterator<E> iterator() {
        return rows().iterator();
    }

    /** sort(field) */
    public w<E> a(String field) {
        return new w<>(query, field, Sort.ASCENDING);
    }

    /** sort(field, order) */
    public w<E> a(String field, Sort order) {
        return new w<>(query, field, order);
    }

    /** deleteAllFromRealm() */
    public void f() {
        for (E row : rows()) row.aa();
    }

    /** addChangeListener(listener) */
    public void a(q<w<E>> listener) {
        Realm.watch(this, listener);
    }

    /** removeChangeListener(listener) */
    public void b(q<w<E>> listener) {
        Realm.unwatch(this, listener);
    }
}
