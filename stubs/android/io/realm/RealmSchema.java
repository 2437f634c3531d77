/*
 * Stands in for Realm Java's io.realm.RealmSchema: the stored classes by name.
 */
package io.realm;

public class RealmSchema {

    private final Realm.Store store;

    RealmSchema(Realm.Store store) {
        this.store = store;
    }

    public RealmObjectSchema get(String className) {
        return new RealmObjectSchema(store.table(className));
    }
}
