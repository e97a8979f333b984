// Stand-in for Realm (io.realm): an in-memory object store. A stored object is the row itself, so
// every holder of it sees its changes. Writers take one lock between h() and i(); after a commit,
// change listeners whose object or result changed are called on the main looper. Members keep
// their proguard names; the real names that callers use stand beside them.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.RealmField;
import io.realm.annotations.c;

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

    /** setDefaultConfiguration(configuration): called once as the app's process starts, whose
     * in-memory store starts empty. */
    public static void d(RealmConfiguration configuration) {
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

    /** getDefaultInstance() */
    public static Realm w() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("No default RealmConfiguration was set");
        }
        return new Realm();
    }

    public static Realm getDefaultInstance() {
        return w();
    }

    /** beginTransaction() */
    public void h() {
        WRITE.lock();
    }

    public void beginTransaction() {
        h();
    }

    /** commitTransaction() */
    public void i() {
        WRITE.unlock();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyWatches();
            }
        });
    }

    public void commitTransaction() {
        i();
    }

    /** Ends a write without a commit; the stored objects are the rows, so their changes stay. */
    public void cancelTransaction() {
        WRITE.unlock();
    }

    /** where(type) */
    public <E extends RealmObject> RealmQuery<E> b(Class<E> type) {
        return new RealmQuery<>(type);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        return b(type);
    }

    /** copyToRealm(object) */
    public <E extends RealmObject> E a(E object) {
        synchronized (ROWS) {
            ROWS.add(object);
        }
        return object;
    }

    /** copyToRealmOrUpdate(object): a row with the same primary key takes the object's values. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E b(E object) {
        Field key = null;
        for (Field field : fields(object.getClass())) {
            if (field.isAnnotationPresent(c.class)) key = field;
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

    static void watch(Object source, q<?> listener) {
        synchronized (WATCHES) {
            WATCHES.add(new Watch(source, listener));
        }
    }

    static void unwatch(Object source, q<?> listener) {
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
                ((q<Object>) watch.listener).a(watch.source);
            }
        }
    }

    /** What a listener watches: the rows (by identity), whether each is valid, and their values. */
    private static List<Object> state(Object source) {
        List<Object> state = new ArrayList<>();
        Iterable<?> rows = source instanceof w ? (w<?>) source : Collections.singletonList(source);
        for (Object row : rows) {
            state.add(row);
            state.add(((RealmObject) row).ab());
            for (Field field : fields(row.getClass())) state.add(get(row, field));
        }
        return state;
    }

    private static class Watch {
        final Object source;
        final q<?> listener;
        List<Object> state;

        Watch(Object source, q<?> listener) {
            this.source = source;
            this.listener = listener;
            state = state(source);
        }
    }
}
