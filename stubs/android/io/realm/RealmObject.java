/*
 * Stands in for Realm Java's io.realm.RealmObject, the base class of stored model classes. Fields
 * are read and written by name, as Realm's queries and dynamic objects name them.
 */
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;

public abstract class RealmObject {

    /** The store holding this object; set once it is managed, kept after it is deleted. */
    transient Realm.Store store;

    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        store.check();
        store.table(getClass().getSimpleName()).remove(this);
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    static Field field(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Invalid field name: '" + fieldName + "'");
        }
    }

    static Object get(Object object, String fieldName) {
        try {
            return field(object, fieldName).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object object, String fieldName, Object value) {
        try {
            field(object, fieldName).set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
