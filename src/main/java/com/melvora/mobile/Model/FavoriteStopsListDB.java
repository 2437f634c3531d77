/*
 * Stores one favourite stop as a Realm row, holding its agency, route, stop and direction ids and
 * names, a display name, a logo and its place in the list. Plain getters and setters serve the
 * app, while the realmGet$ and realmSet$ methods implement the Realm proxy interface over the same
 * fields. key has no plain setter and secondaryKey has no plain getter, so those two are written
 * and read only through realmSet$key and realmGet$secondaryKey.
 */
package com.melvora.mobile.Model;

import io.realm.FavoriteStopsListDBRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A favourite stop in the database. key is agency, route, stop and direction ids joined;
 * secondaryKey tags the rows of the favourites list ("favorites"); index is the list position.
 */
public class FavoriteStopsListDB extends RealmObject implements FavoriteStopsListDBRealmProxyInterface {

    /**
     * As the primary key, no two rows may hold the same key value.
     */
    @PrimaryKey
    private String key;
    private String secondaryKey;
    /**
     * A primitive int, so it is 0 until setIndex or realmSet$index assigns it.
     */
    private int index;
    private String name;
    private String logo;
    private String agencyId;
    private String agencyName;
    private String routeId;
    private String routeName;
    private String stopId;
    private String stopName;
    private String directionId;
    private String directionName;

    /**
     * The only plain accessor for key. Writing it goes through realmSet$key.
     */
    public String getKey() {
        return key;
    }

    /**
     * secondaryKey has no plain getter here, so it can be read back only through
     * realmGet$secondaryKey.
     */
    public void setSecondaryKey(String secondaryKey) {
        this.secondaryKey = secondaryKey;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getAgencyId() {
        return agencyId;
    }

    public void setAgencyId(String agencyId) {
        this.agencyId = agencyId;
    }

    public String getAgencyName() {
        return agencyName;
    }

    public void setAgencyName(String agencyName) {
        this.agencyName = agencyName;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getStopId() {
        return stopId;
    }

    public void setStopId(String stopId) {
        this.stopId = stopId;
    }

    public String getStopName() {
        return stopName;
    }

    public void setStopName(String stopName) {
        this.stopName = stopName;
    }

    public String getDirectionId() {
        return directionId;
    }

    public void setDirectionId(String directionId) {
        this.directionId = directionId;
    }

    public String getDirectionName() {
        return directionName;
    }

    public void setDirectionName(String directionName) {
        this.directionName = directionName;
    }

    /**
     * Each realmGet$ accessor returns its field unchanged, the same value as the matching plain
     * getter.
     */
    @Override
    public String realmGet$agencyId() {
        return agencyId;
    }

    @Override
    public String realmGet$agencyName() {
        return agencyName;
    }

    @Override
    public String realmGet$directionId() {
        return directionId;
    }

    @Override
    public String realmGet$directionName() {
        return directionName;
    }

    @Override
    public int realmGet$index() {
        return index;
    }

    @Override
    public String realmGet$key() {
        return key;
    }

    @Override
    public String realmGet$logo() {
        return logo;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$routeId() {
        return routeId;
    }

    @Override
    public String realmGet$routeName() {
        return routeName;
    }

    @Override
    public String realmGet$secondaryKey() {
        return secondaryKey;
    }

    @Override
    public String realmGet$stopId() {
        return stopId;
    }

    @Override
    public String realmGet$stopName() {
        return stopName;
    }

    /**
     * Each realmSet$ accessor writes its field directly, with no check for null or empty values.
     */
    @Override
    public void realmSet$agencyId(String value) {
        agencyId = value;
    }

    @Override
    public void realmSet$agencyName(String value) {
        agencyName = value;
    }

    @Override
    public void realmSet$directionId(String value) {
        directionId = value;
    }

    @Override
    public void realmSet$directionName(String value) {
        directionName = value;
    }

    @Override
    public void realmSet$index(int value) {
        index = value;
    }

    /**
     * The only method in this class that writes key.
     */
    @Override
    public void realmSet$key(String value) {
        key = value;
    }

    @Override
    public void realmSet$logo(String value) {
        logo = value;
    }

    @Override
    public void realmSet$name(String value) {
        name = value;
    }

    @Override
    public void realmSet$routeId(String value) {
        routeId = value;
    }

    @Override
    public void realmSet$routeName(String value) {
        routeName = value;
    }

    /**
     * Writes the same field as setSecondaryKey, so either path can tag a row.
     */
    @Override
    public void realmSet$secondaryKey(String value) {
        secondaryKey = value;
    }

    @Override
    public void realmSet$stopId(String value) {
        stopId = value;
    }

    @Override
    public void realmSet$stopName(String value) {
        stopName = value;
    }
}
