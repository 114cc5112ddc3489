package io.realm;

/** Stand-in for io.realm.Sort. */
public enum Sort { ASCENDING, DESCENDING }
