/*
 * Stands in for Realm Java's io.realm.RealmMigration, called when the stored schema version is
 * lower than the configuration's.
 */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
