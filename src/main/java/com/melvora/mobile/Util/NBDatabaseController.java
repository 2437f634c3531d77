/*
 * Persists favourite stops and cached transit data in a Realm database through one shared
 * controller. The first getInstance opens the "default.realm" file at schema version 2. If the
 * file reads as version 0 it is deleted; otherwise FavRealmMigration upgrades it. Favourites keep
 * an "index" field that orders them 0..n-1: adds append at the current count, and removals shift
 * later indexes down. Favourites are found by agency, route and stop ids joined into a key, with
 * or without the direction id appended. Bulk deletes select rows by their "favorites" secondary
 * key or "transit" master key.
 */
package com.melvora.mobile.Util;

import android.content.Context;

import com.melvora.mobile.Model.FavoriteStopsListDB;
import com.melvora.mobile.Model.SavedDataForStop;
import com.melvora.mobile.Model.SavedTransitData;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmResults;
import io.realm.RealmSchema;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NBDatabaseController {

    private static NBDatabaseController instance;

    /**
     * A Realm instance can only be used on the thread that opened it. This one is opened on the
     * thread that first calls getInstance, and every method below uses it.
     */
    private final Realm realm;

    private NBDatabaseController() {
        this.realm = Realm.getDefaultInstance();
    }

    public static NBDatabaseController getInstance(Context context) {
        if (instance == null) {
            Realm.init(context);

            // The RealmConfiguration is created using the builder pattern.
            // The Realm file will be located in Context.getFilesDir() with name "default.realm"

            RealmConfiguration realmConfig = new RealmConfiguration.Builder()
                    .name("default.realm")
                    .schemaVersion(2)
                    .migration(new FavRealmMigration())
                    .build();

            // A DynamicRealm opens the file without checking the schema or running the migration,
            // so the stored version can be read first.
            DynamicRealm dynamicRealm = DynamicRealm.getInstance(realmConfig);
            boolean isInitialVersion = (dynamicRealm.getVersion() == 0L);
            dynamicRealm.close();

            if (isInitialVersion) {
                Realm.deleteRealm(realmConfig);
            }

            // The default configuration must be set before the constructor calls
            // Realm.getDefaultInstance().
            Realm.setDefaultConfiguration(realmConfig);

            instance = new NBDatabaseController();
        }
        return instance;
    }

    /**
     * Example: agency "a", route "r", stop "s" and direction "d" match a row whose key is "ars" or
     * "arsd" and whose directionId is "d". Any null argument returns false.
     */
    public boolean isFavoriteStop(String agencyId, String routeId, String stopId, String directionId) {
        if (agencyId == null || routeId == null || stopId == null || directionId == null) return false;

        String key = agencyId + routeId + stopId;
        String directionKey = key + directionId;
        Boolean isFavorite = false;
        FavoriteStopsListDB result = realm.where(FavoriteStopsListDB.class)
                .beginGroup()
                .equalTo("key", key)
                .or()
                .equalTo("key", directionKey)
                .endGroup()
                .equalTo("directionId", directionId)
                .findFirst();
        if (result != null) {
            isFavorite =  directionId.equals(result.getDirectionId());
        }

        return isFavorite;
    }

    public void addFavoriteStop(final String key,final String secondaryKey, final String name, final String logo, final String agencyId,
                                final String agencyName, final String routeId,final String routeName,
                                final String stopId,final String stopName, final String directionId , final String directionName) {
        try {

            // The catch only sees exceptions thrown while scheduling the transaction. Failures
            // inside it go to the error callback, which does nothing, and the transaction is
            // rolled back.
            realm.executeTransactionAsync(
                    realm -> {
                        // The current count becomes the index, so a new favorite goes last in the
                        // 0..n-1 order. It is read in the transaction, after earlier adds commit.
                        final int index = realm.where(FavoriteStopsListDB.class).findAll().size();
                        // The key is the primary key. Adding a key that already exists fails the
                        // transaction, so the favourite is not saved.
                        FavoriteStopsListDB favoriteStopsListDB = realm.createObject(FavoriteStopsListDB.class, key);
                        favoriteStopsListDB.setIndex(index);
                        favoriteStopsListDB.setSecondaryKey(secondaryKey);
                        favoriteStopsListDB.setName(name);
                        favoriteStopsListDB.setLogo(logo);
                        favoriteStopsListDB.setAgencyId(agencyId);
                        favoriteStopsListDB.setAgencyName(agencyName);
                        favoriteStopsListDB.setRouteId(routeId);
                        favoriteStopsListDB.setRouteName(routeName);
                        favoriteStopsListDB.setStopId(stopId);
                        favoriteStopsListDB.setStopName(stopName);
                        favoriteStopsListDB.setDirectionId(directionId);
                        favoriteStopsListDB.setDirectionName(directionName);
                    },
                    () -> {
                        // Transaction was a success.
                    },
                    error -> {
                        // Transaction failed and was automatically canceled.
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }



    }

    /**
     * Matches rows the same way as isFavoriteStop, then deletes the first match. The indexes after
     * it are then closed up.
     */
    public void removeFavoriteStop(String agencyId, String routeId, String stopId, String directionId) {
        if (agencyId == null || routeId == null || stopId == null || directionId == null) return;
        String key = agencyId + routeId + stopId;
        String directionKey = key + directionId;
        FavoriteStopsListDB result = realm.where(FavoriteStopsListDB.class)
                .beginGroup()
                .equalTo("key", key)
                .or()
                .equalTo("key", directionKey)
                .endGroup()
                .equalTo("directionId", directionId)
                .findFirst();

        if (result!= null) {
            realm.beginTransaction();
            // The index has to be read before deleteFromRealm, because the object can't be read
            // after it is deleted.
            int index = result.getIndex();
            result.deleteFromRealm();
            realm.commitTransaction();

            // This keeps indexes contiguous. Example: with indexes 0, 1, 2, 3, deleting 1
            // renumbers 2 to 1 and 3 to 2, each in its own transaction.
            List<FavoriteStopsListDB> list = getAllFavoriteStops();
            if (list!= null && !list.isEmpty()) {
                for (FavoriteStopsListDB favoriteStopsListDB : list) {
                    int listIndex = favoriteStopsListDB.getIndex();
                    if (listIndex > index) {
                        listIndex--;
                        realm.beginTransaction();
                        favoriteStopsListDB.setIndex(listIndex);
                        realm.copyToRealmOrUpdate(favoriteStopsListDB);
                        realm.commitTransaction();
                    }
                }
            }
        }
    }


    public FavoriteStopsListDB getFavoriteStop(String key) {
        return realm.where(FavoriteStopsListDB.class)
                .equalTo("key", key)
                .findFirst();
    }

    /**
     * findAll returns live RealmResults tied to this thread's Realm, not a copy.
     */
    public List<FavoriteStopsListDB> getAllFavoriteStops() {
        return realm.where(FavoriteStopsListDB.class).findAll();
    }

    /**
     * The key must belong to a stored favourite, because result is used without a null check. Only
     * the name changes.
     */
    public void updateData(String key, String tag) {
        FavoriteStopsListDB result = getFavoriteStop(key);
        realm.beginTransaction();
        result.setName(tag);
        realm.copyToRealmOrUpdate(result);
        realm.commitTransaction();
    }

    /**
     * Copies each managed row into a plain SavedDataForStop, so the list can be used outside the
     * Realm. The secondary key is not copied. The order comes from Utils.sortFavorites, not from
     * the query.
     */
    public List<SavedDataForStop> getAllTestFavoriteStops() {
        RealmResults<FavoriteStopsListDB> list = realm.where(FavoriteStopsListDB.class).findAll();
        List<SavedDataForStop> savedDataForStopList = new ArrayList<>();
        for (FavoriteStopsListDB fav : list) {
            SavedDataForStop savedDataForStop = new SavedDataForStop();
            savedDataForStop.setIndex(fav.getIndex());
            savedDataForStop.setKey(fav.getKey());
            savedDataForStop.setName(fav.getName());
            savedDataForStop.setLogo(fav.getLogo());
            savedDataForStop.setAgencyId(fav.getAgencyId());
            savedDataForStop.setAgencyName(fav.getAgencyName());
            savedDataForStop.setRouteId(fav.getRouteId());
            savedDataForStop.setRouteName(fav.getRouteName());
            savedDataForStop.setStopId(fav.getStopId());
            savedDataForStop.setStopName(fav.getStopName());
            savedDataForStop.setDirectionId(fav.getDirectionId());
            savedDataForStop.setDirectionName(fav.getDirectionName());

            savedDataForStopList.add(savedDataForStop);
        }
        return Utils.sortFavorites(savedDataForStopList);
    }

    /**
     * Replaces every "favorites" row with the given list and re-tags each entry with that
     * secondary key. The deletion is synchronous, but each add is an async transaction, so the
     * rows appear later. Each gets the count of rows present when its transaction runs, and rows
     * under other secondary keys count too.
     */
    public void saveSwapedList(List<SavedDataForStop> list) {
        deleteAllFavorites("favorites");

        for (SavedDataForStop favorite : list) {
            addFavoriteStop(favorite.getKey(),
                    "favorites",
                    favorite.getName(),
                    favorite.getLogo(),
                    favorite.getAgencyId(),
                    favorite.getAgencyName(),
                    favorite.getRouteId(),
                    favorite.getRouteName(),
                    favorite.getStopId(),
                    favorite.getStopName(),
                    favorite.getDirectionId(),
                    favorite.getDirectionName());
        }
    }

    /**
     * No primary key is given, so each call adds a new row, even if a row with the same key
     * already exists.
     */
    public void cacheRouteList(String key, String masterKey, int rev, String agencyName, String routeList) {
        try {
            realm.executeTransaction(realm -> {
                SavedTransitData data = realm.createObject(SavedTransitData.class);
                data.setData(routeList);
                data.setMasterKey(masterKey);
                data.setKey(key);
                data.setRev(rev);
                data.setAgencyName(agencyName);
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Returns the first row stored under the key, or null when there is none.
     */
    public SavedTransitData getData(String key) {
        RealmResults<SavedTransitData> result = realm.where(SavedTransitData.class)
                .equalTo("key", key)
                .findAll();
        if (result.size() > 0)
            return result.get(0);
        else
            return null;
    }


    public void swapList(String secondaryKey) {
        List<FavoriteStopsListDB> list = realm.where(FavoriteStopsListDB.class).findAll();

    }

    /**
     * Every cached transit row for the agency name is removed in one transaction. An empty result
     * commits an empty transaction.
     */
    public void removeAllDataOfAgency(String agencyName) {
        RealmResults<SavedTransitData> results = realm.where(SavedTransitData.class)
                .equalTo("agencyName", agencyName)
                .findAll();
        realm.beginTransaction();
        results.deleteAllFromRealm();
        realm.commitTransaction();
    }

    public void deleteAllFavorites(String secondaryKey) {
        RealmResults<FavoriteStopsListDB> result = realm.where(FavoriteStopsListDB.class)
                .equalTo("secondaryKey", secondaryKey)
                .findAll();
        realm.beginTransaction();
        result.deleteAllFromRealm();
        realm.commitTransaction();
    }

    public void deleteAllTransitData(String masterKey) {
        RealmResults<SavedTransitData> results = realm.where(SavedTransitData.class)
                .equalTo("masterKey", masterKey)
                .findAll();
        realm.beginTransaction();
        results.deleteAllFromRealm();
        realm.commitTransaction();
    }

    /**
     * Only favourites tagged "favorites" and transit rows with master key "transit" are removed.
     * Rows under other keys remain.
     */
    public void deleteAllData() {
        deleteAllFavorites("favorites");
        deleteAllTransitData("transit");
    }

    /**
     * Upgrades step by step from the stored version to the new one. Any version without a step
     * here throws, so opening that file fails.
     */
    private static class FavRealmMigration implements RealmMigration {

        @Override
        public void migrate(final DynamicRealm realm, long oldVersion, long newVersion) {
            final RealmSchema schema = realm.getSchema();

            // A version 0 realm is deleted on startup, so there is nothing to migrate
            if (oldVersion == 0) {
                return;
            }

            // Migrate to version 2: rebuild the index field of each favorite stop
            if (oldVersion == 1) {
                // The index field is recreated and filled with sequential values.
                RealmObjectSchema schemaV2 = schema.get("FavoriteStopsListDB");
                // Dropping and re-adding the field discards the old index values. Rows are
                // renumbered in the order transform visits them.
                schemaV2.removeField("index");

                schemaV2.addField("index", int.class);
                schemaV2.transform(new RealmObjectSchema.Function() {
                    // The counter lives in this one Function instance, so successive rows receive
                    // 0, 1, 2 and so on.
                    int newIndex = 0;
                    @Override
                    public void apply(DynamicRealmObject obj) {
                        obj.setInt("index",newIndex++);
                    }
                });
                // Moving the version on to 2 lets the final check see that the upgrade is
                // complete.
                oldVersion++;
            }

            if (oldVersion < newVersion) {
                throw new IllegalStateException(String.format(Locale.US, "Migration missing from v%d to v%d", oldVersion, newVersion));
            }
        }
    }
}
