package io.realm;

import java.util.AbstractList;
import java.util.List;

/** Stand-in for io.realm.RealmResults: the rows a RealmQuery found. */
public final class RealmResults<E extends RealmModel> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> rows;

    RealmResults(Realm realm, Class<E> clazz, List<E> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<>(realm, clazz, RealmQuery.sorted(clazz, rows, fieldName, sortOrder));
    }

    public boolean deleteAllFromRealm() {
        for (E row : rows) realm.deleteRow(row);
        boolean any = !rows.isEmpty();
        rows.clear();
        return any;
    }
}
