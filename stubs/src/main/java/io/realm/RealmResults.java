/*
 * Holds a fixed list taken at findAll(), while Realm's results update as the stored data changes.
 */
package io.realm;

import java.util.AbstractList;
import java.util.List;

/** Stand-in for io.realm.RealmResults: the rows a RealmQuery found. */
public final class RealmResults<E extends RealmModel> extends AbstractList<E> {

    private final Realm realm;
    private final List<E> rows;

    RealmResults(Realm realm, List<E> rows) {
        this.realm = realm;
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

    public boolean deleteAllFromRealm() {
        for (E row : rows) realm.deleteRow(row);
        boolean any = !rows.isEmpty();
        rows.clear();
        return any;
    }
}
