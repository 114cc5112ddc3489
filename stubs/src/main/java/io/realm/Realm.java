/*
 * Rows live only in static memory for the life of the process and nothing is written to disk;
 * close does nothing, and getDefaultInstance needs no Realm.init call beforehand.
 */
package io.realm;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.PrimaryKey;

/**
 * Stand-in for io.realm.Realm (its native library does not load on the JVM): rows kept in memory
 * for the life of the process, one table per class keyed by the field marked @PrimaryKey. Writes
 * happen inside a transaction, which one thread holds at a time; a cancelled one restores the tables.
 */
public final class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Map<Class<?>, LinkedHashMap<Object, RealmModel>> TABLES = new HashMap<>();
    private static final ReentrantLock WRITE_LOCK = new ReentrantLock();
    private static Map<Class<?>, LinkedHashMap<Object, RealmModel>> snapshot;

    private Realm() {
    }

    /**
     * Works without setup, while Realm throws IllegalStateException here unless Realm.init was
     * called first.
     */
    public static Realm getDefaultInstance() {
        return new Realm();
    }

    @Override
    public void close() {
    }

    private void beginTransaction() {
        WRITE_LOCK.lock();
        synchronized (TABLES) {
            snapshot = new HashMap<>();
            for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmModel>> e : TABLES.entrySet()) {
                snapshot.put(e.getKey(), new LinkedHashMap<>(e.getValue()));
            }
        }
    }

    private void commitTransaction() {
        checkInTransaction();
        snapshot = null;
        WRITE_LOCK.unlock();
    }

    private void cancelTransaction() {
        checkInTransaction();
        synchronized (TABLES) {
            TABLES.clear();
            TABLES.putAll(snapshot);
        }
        snapshot = null;
        WRITE_LOCK.unlock();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    /** Stores a copy of the object, replacing the row with the same primary key; returns the stored row. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        // The returned object is the stored row itself and not a managed object, so changing it
        // outside a transaction silently changes the stored data, while Realm throws
        // IllegalStateException for such writes.
        checkInTransaction();
        E row = copy(object);
        synchronized (TABLES) {
            table(object.getClass()).put(primaryKey(row), row);
        }
        return row;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz, rows(clazz));
    }

    void deleteRow(RealmModel row) {
        checkInTransaction();
        synchronized (TABLES) {
            table(row.getClass()).remove(primaryKey(row));
        }
    }

    @SuppressWarnings("unchecked")
    <E extends RealmModel> List<E> rows(Class<E> clazz) {
        synchronized (TABLES) {
            return new ArrayList<>((java.util.Collection<E>) table(clazz).values());
        }
    }

    private void checkInTransaction() {
        if (!WRITE_LOCK.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private static LinkedHashMap<Object, RealmModel> table(Class<?> clazz) {
        LinkedHashMap<Object, RealmModel> table = TABLES.get(clazz);
        if (table == null) {
            table = new LinkedHashMap<>();
            TABLES.put(clazz, table);
        }
        return table;
    }

    private static Object primaryKey(RealmModel row) {
        for (Field field : fields(row.getClass())) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return read(field, row);
        }
        throw new IllegalArgumentException(row.getClass().getName() + " has no @PrimaryKey field");
    }

    static Object read(Field field, Object row) {
        try {
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E row) {
        try {
            java.lang.reflect.Constructor<?> constructor = row.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = (E) constructor.newInstance();
            for (Field field : fields(row.getClass())) field.set(copy, field.get(row));
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
