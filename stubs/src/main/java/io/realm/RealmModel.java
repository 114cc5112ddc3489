package io.realm;

/** Stand-in for io.realm.RealmModel: the marker interface of classes the in-memory Realm stores. */
public interface RealmModel {
}
