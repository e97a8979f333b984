// Stand-in for Realm (io.realm): an in-memory object store. A stored object is the row itself, so
// every holder of it sees its changes. Writers take one lock between beginTransaction() and
// commitTransaction(); after a commit, change listeners whose object or result changed are called
// on the main looper.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.RealmField;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

public class Realm implements AutoCloseable {
    private static RealmConfiguration defaultConfiguration;
    private static final List<RealmObject> ROWS = new ArrayList<>();
    private static final List<Watch> WATCHES = new ArrayList<>();
    private static final ReentrantLock WRITE = new ReentrantLock();

    /** Called once as the app's process starts, whose in-memory store starts empty. */
    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
        synchronized (ROWS) {
            ROWS.clear();
        }
        synchronized (WATCHES) {
            WATCHES.clear();
        }
    }

    public static RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("No default RealmConfiguration was set");
        }
        return new Realm();
    }

    /**
     * Realm throws when this thread already holds a write transaction, but this stub's reentrant
     * lock lets a nested begin pass.
     */
    public void beginTransaction() {
        WRITE.lock();
    }

    public void commitTransaction() {
        WRITE.unlock();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyWatches();
            }
        });
    }

    /** Ends a write without a commit; the stored objects are the rows, so their changes stay. */
    public void cancelTransaction() {
        WRITE.unlock();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(type);
    }

    /**
     * Returns the object itself, not a managed copy as Realm does. It also skips Realm's checks
     * that a write transaction is open and that the primary key is not already stored; Realm
     * throws in both cases.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        synchronized (ROWS) {
            ROWS.add(object);
        }
        return object;
    }

    /** A row with the same primary key takes the object's values. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        Field key = null;
        for (Field field : fields(object.getClass())) {
            if (field.isAnnotationPresent(PrimaryKey.class)) key = field;
        }
        synchronized (ROWS) {
            for (RealmObject row : ROWS) {
                if (row.getClass() == object.getClass() && Objects.equals(get(row, key), get(object, key))) {
                    for (Field field : fields(row.getClass())) set(row, field, get(object, field));
                    return (E) row;
                }
            }
            ROWS.add(object);
        }
        return object;
    }

    /**
     * Does nothing here, whereas Realm closes the instance and releases its resources.
     */
    @Override
    public void close() {
    }

    static void remove(RealmObject row) {
        synchronized (ROWS) {
            ROWS.remove(row);
        }
    }

    static <E> List<E> rows(Class<E> type) {
        List<E> rows = new ArrayList<>();
        synchronized (ROWS) {
            for (RealmObject row : ROWS) {
                if (type.isInstance(row)) rows.add(type.cast(row));
            }
        }
        return rows;
    }

    /** The value stored under a field name (RealmField or else the Java name); "a.b" follows a link. */
    static Object value(Object row, String path) {
        for (String name : path.split("\\.")) {
            Field found = null;
            for (Field field : fields(row.getClass())) {
                RealmField stored = field.getAnnotation(RealmField.class);
                if (name.equals(stored != null ? stored.value() : field.getName())) found = field;
            }
            if (found == null) throw new IllegalArgumentException("No field " + name + " in " + row.getClass());
            row = get(row, found);
            if (row == null) break;
        }
        return row;
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (; type != RealmObject.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Object get(Object row, Field field) {
        try {
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Object row, Field field, Object value) {
        try {
            field.set(row, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void watch(Object source, RealmChangeListener<?> listener) {
        synchronized (WATCHES) {
            WATCHES.add(new Watch(source, listener));
        }
    }

    static void unwatch(Object source, RealmChangeListener<?> listener) {
        synchronized (WATCHES) {
            for (Watch watch : new ArrayList<>(WATCHES)) {
                if (watch.source == source && watch.listener == listener) WATCHES.remove(watch);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void notifyWatches() {
        List<Watch> watches;
        synchronized (WATCHES) {
            watches = new ArrayList<>(WATCHES);
        }
        for (Watch watch : watches) {
            List<Object> state = state(watch.source);
            if (!state.equals(watch.state) && WATCHES.contains(watch)) {
                watch.state = state;
                ((RealmChangeListener<Object>) watch.listener).onChange(watch.source);
            }
        }
    }

    /** What a listener watches: the rows (by identity), whether each is valid, and their values. */
    private static List<Object> state(Object source) {
        List<Object> state = new ArrayList<>();
        Iterable<?> rows = source instanceof RealmResults ? (RealmResults<?>) source : Collections.singletonList(source);
        for (Object row : rows) {
            state.add(row);
            state.add(((RealmObject) row).isValid());
            for (Field field : fields(row.getClass())) state.add(get(row, field));
        }
        return state;
    }

    private static class Watch {
        final Object source;
        final RealmChangeListener<?> listener;
        List<Object> state;

        Watch(Object source, RealmChangeListener<?> listener) {
            this.source = source;
            this.listener = listener;
            state = state(source);
        }
    }
}
