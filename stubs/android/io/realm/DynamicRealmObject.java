/*
 * Stands in for Realm Java's io.realm.DynamicRealmObject: a stored object whose fields are set by
 * name.
 */
package io.realm;

public class DynamicRealmObject {

    private final RealmObject object;

    DynamicRealmObject(RealmObject object) {
        this.object = object;
    }

    public void setInt(String fieldName, int value) {
        RealmObject.set(object, fieldName, value);
    }
}
