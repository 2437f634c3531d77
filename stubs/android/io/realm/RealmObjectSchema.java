/*
 * Stands in for Realm Java's io.realm.RealmObjectSchema over the stored objects of one class. The
 * stored objects are instances of the model class, so a removed or added field holds the Java
 * default value (null, 0, false) until it is set again.
 */
package io.realm;

import java.lang.reflect.Array;
import java.util.List;

public class RealmObjectSchema {

    private final List<RealmObject> objects;

    RealmObjectSchema(List<RealmObject> objects) {
        this.objects = objects;
    }

    public RealmObjectSchema removeField(String fieldName) {
        for (RealmObject object : objects) {
            RealmObject.set(object, fieldName, Array.get(Array.newInstance(RealmObject.field(object, fieldName).getType(), 1), 0));
        }
        return this;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        return removeField(fieldName);
    }

    public RealmObjectSchema transform(Function function) {
        for (RealmObject object : objects) {
            function.apply(new DynamicRealmObject(object));
        }
        return this;
    }

    public interface Function {
        void apply(DynamicRealmObject obj);
    }
}
