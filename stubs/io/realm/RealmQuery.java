// Stand-in for Realm's RealmQuery (io.realm): conditions on the stored objects of one class, joined
// by "and", with or() between them and groups around them.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    private final Class<E> type;
    /** The open groups, innermost first. */
    private final Deque<Group> groups = new ArrayDeque<>();

    RealmQuery(Class<E> type) {
        this.type = type;
        groups.push(new Group());
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return add(field, value, true);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return add(field, value, true);
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return add(field, value, true);
    }

    public RealmQuery<E> notEqualTo(String field, String value) {
        return add(field, value, false);
    }

    public RealmQuery<E> isNull(String field) {
        return add(field, null, true);
    }

    public RealmQuery<E> isNotNull(String field) {
        return add(field, null, false);
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group());
        return this;
    }

    public RealmQuery<E> endGroup() {
        Group group = groups.pop();
        groups.peek().last().add(group);
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().alternatives.add(new ArrayList<Condition>());
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, null, null);
    }

    /** Null when nothing matches. */
    public E findFirst() {
        List<E> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    /** Null when nothing matches. */
    @SuppressWarnings("unchecked")
    public Number max(String field) {
        // Realm rejects a field that is not numeric. Here such a field gives null when no row
        // matches, and a ClassCastException otherwise.
        Comparable<Object> max = null;
        for (E row : find()) {
            Comparable<Object> value = (Comparable<Object>) Realm.value(row, field);
            if (value != null && (max == null || value.compareTo(max) > 0)) max = value;
        }
        return (Number) max;
    }

    List<E> find() {
        List<E> found = new ArrayList<>();
        for (E row : Realm.rows(type)) {
            if (groups.getLast().test(row)) found.add(row);
        }
        return found;
    }

    /**
     * Realm rejects an unknown field name when the condition is added. Here the bad name only
     * throws when a row is tested, so on a class with no stored rows it goes unnoticed.
     */
    private RealmQuery<E> add(final String field, final Object value, final boolean equal) {
        groups.peek().last().add(new Condition() {
            @Override
            boolean test(Object row) {
                return Objects.equals(Realm.value(row, field), value) == equal;
            }
        });
        return this;
    }

    private abstract static class Condition {
        abstract boolean test(Object row);
    }

    /** Alternatives joined by or(), each a list of conditions that must all hold. */
    private static class Group extends Condition {
        final List<List<Condition>> alternatives = new ArrayList<>();

        Group() {
            alternatives.add(new ArrayList<Condition>());
        }

        List<Condition> last() {
            return alternatives.get(alternatives.size() - 1);
        }

        @Override
        boolean test(Object row) {
            for (List<Condition> conditions : alternatives) {
                boolean all = true;
                for (Condition condition : conditions) all &= condition.test(row);
                if (all) return true;
            }
            return false;
        }
    }
}
