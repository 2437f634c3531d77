/*
 * Stands in for Realm Java's io.realm.DynamicRealm: a store opened without its schema version being
 * checked or migrated. A store opened first this way has version -1 (not versioned), as in Realm.
 */
package io.realm;

public class DynamicRealm {

    private final Realm.Store store;

    DynamicRealm(Realm.Store store) {
        this.store = store;
    }

    public static DynamicRealm getInstance(RealmConfiguration configuration) {
        return new DynamicRealm(Realm.store(configuration));
    }

    public long getVersion() {
        return store.version;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(store);
    }

    public void close() {
    }
}
