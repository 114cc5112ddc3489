package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Stand-in for io.realm.RealmQuery: filters and sorts the stored rows of one class by field name. */
public final class RealmQuery<E extends RealmModel> {

    private final Realm realm;
    private final Class<E> clazz;
    private List<E> rows;

    RealmQuery(Realm realm, Class<E> clazz, List<E> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return filter(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return filter(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return filter(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return filter(fieldName, value);
    }

    private RealmQuery<E> filter(String fieldName, Object value) {
        Field field = field(clazz, fieldName);
        List<E> kept = new ArrayList<>();
        for (E row : rows) {
            Object v = Realm.read(field, row);
            boolean same = (v instanceof Number && value instanceof Number)
                    ? ((Number) v).longValue() == ((Number) value).longValue()
                    : (v == null ? value == null : v.equals(value));
            if (same) kept.add(row);
        }
        rows = kept;
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        rows = sorted(clazz, rows, fieldName, sortOrder);
        return this;
    }

    public long count() {
        return rows.size();
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz, rows);
    }

    public E findFirst() {
        return rows.isEmpty() ? null : rows.get(0);
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : Realm.fields(clazz)) {
            if (field.getName().equals(name)) return field;
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getName());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static <E> List<E> sorted(Class<?> clazz, List<E> rows, String fieldName, Sort sortOrder) {
        final Field field = field(clazz, fieldName);
        List<E> copy = new ArrayList<>(rows);
        Comparator<E> comparator = (a, b) -> {
            Comparable x = (Comparable) Realm.read(field, a);
            Comparable y = (Comparable) Realm.read(field, b);
            if (x == null || y == null) return x == null ? (y == null ? 0 : -1) : 1;
            return x.compareTo(y);
        };
        Collections.sort(copy, sortOrder == Sort.DESCENDING ? comparator.reversed() : comparator);
        return copy;
    }
}
