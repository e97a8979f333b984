// Stand-in for Realm's RealmResults (io.realm): the live result of a query. Every read runs the
// query again on the current store; iteration runs over the rows found when it starts, so a loop
// may change or delete them.
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Each read sorts a fresh query result by the stored field, putting nulls first when ascending;
 * sort() only records a field and order. deleteAllFromRealm returns nothing here, whereas Realm's
 * returns a boolean.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private final String sortField;
    private final Sort sort;

    RealmResults(RealmQuery<E> query, String sortField, Sort sort) {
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

    public RealmResults<E> sort(String field) {
        return new RealmResults<>(query, field, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String field, Sort order) {
        return new RealmResults<>(query, field, order);
    }

    public void deleteAllFromRealm() {
        for (E row : rows()) row.deleteFromRealm();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        Realm.watch(this, listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        Realm.unwatch(this, listener);
    }
}
