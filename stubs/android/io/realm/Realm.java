/*
 * Stands in for Realm Java (io.realm.Realm), whose native core loads on Android devices only.
 * Objects are kept in memory per configuration name for the life of the process; a managed
 * object is the stored instance itself. A cancelled transaction undoes the objects it created or
 * deleted (not field changes made on existing objects).
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Map<String, Store> stores = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    final Store store;

    Realm(Store store) {
        this.store = store;
    }

    public static void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /** Opens the default configuration's store, running its migration when the stored version is lower. */
    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        RealmConfiguration configuration = defaultConfiguration;
        Store store = store(configuration);
        if (store.version > configuration.schemaVersion) {
            throw new IllegalArgumentException("Provided schema version " + configuration.schemaVersion
                    + " is less than last set version " + store.version + ".");
        }
        if (store.version >= 0 && store.version < configuration.schemaVersion) {
            if (configuration.migration == null) {
                throw new IllegalStateException("Migration is required from version " + store.version);
            }
            configuration.migration.migrate(new DynamicRealm(store), store.version, configuration.schemaVersion);
        }
        store.version = configuration.schemaVersion;
        return new Realm(store);
    }

    public static void deleteRealm(RealmConfiguration configuration) {
        stores.remove(configuration.name);
    }

    static Store store(RealmConfiguration configuration) {
        return stores.computeIfAbsent(configuration.name, name -> new Store());
    }

    public void beginTransaction() {
        store.begin();
    }

    public void commitTransaction() {
        store.check();
        store.saved = null;
    }

    void cancelTransaction() {
        store.check();
        store.tables = store.saved;
        store.saved = null;
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException e) {
            cancelTransaction();
            throw e;
        }
    }

    /**
     * Runs the transaction from the calling thread's looper, then calls onSuccess or onError: as
     * with Realm, the caller sees the change only once control has gone back to its looper, when
     * the callback runs.
     */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        new Handler(Looper.myLooper()).post(() -> {
            try {
                new Realm(store).executeTransaction(transaction);
            } catch (RuntimeException e) {
                if (onError != null) {
                    onError.onError(e);
                }
                return;
            }
            if (onSuccess != null) {
                onSuccess.onSuccess();
            }
        });
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        return createObject(clazz, null);
    }

    /** A primary key value already stored for the class is an error, as in Realm. */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        store.check();
        Field key = RealmObject.primaryKey(clazz);
        if ((key == null) != (primaryKeyValue == null)) {
            throw new IllegalArgumentException(clazz.getSimpleName() + (key == null
                    ? " has no primary key" : " needs a primary key value"));
        }
        if (key != null && findByKey(clazz, key, primaryKeyValue) != null) {
            throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
        }
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            if (key != null) {
                key.set(object, primaryKeyValue);
            }
            object.store = store;
            store.table(clazz.getSimpleName()).add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A managed object comes back as it is; an unmanaged one is copied over the stored object with its key. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        store.check();
        if (object.store != null) {
            return object;
        }
        Class<E> clazz = (Class<E>) object.getClass();
        Field key = RealmObject.primaryKey(clazz);
        if (key == null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key");
        }
        try {
            E managed = findByKey(clazz, key, key.get(object));
            if (managed == null) {
                managed = createObject(clazz, key.get(object));
            }
            for (Field field : clazz.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(managed, field.get(object));
                }
            }
            return managed;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private <E extends RealmObject> E findByKey(Class<E> clazz, Field key, Object value) {
        for (RealmObject object : store.table(clazz.getSimpleName())) {
            if (value.equals(RealmObject.get(object, key.getName()))) {
                return clazz.cast(object);
            }
        }
        return null;
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    /** The stored objects of one configuration, by class name. */
    static final class Store {
        long version = -1;
        Map<String, List<RealmObject>> tables = new HashMap<>();
        Map<String, List<RealmObject>> saved;

        List<RealmObject> table(String className) {
            return tables.computeIfAbsent(className, name -> new ArrayList<>());
        }

        void begin() {
            if (saved != null) {
                throw new IllegalStateException("The Realm is already in a write transaction.");
            }
            saved = new HashMap<>();
            tables.forEach((name, objects) -> saved.put(name, new ArrayList<>(objects)));
        }

        void check() {
            if (saved == null) {
                throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
            }
        }
    }
}
