/*
 * Holds the same key, index, name, logo and agency, route, stop and direction values as a
 * favourite database row, but as a plain object with a getter and setter for every field and no
 * secondaryKey. Unlike the database row it has a plain setter for key, so a copy can carry any
 * key.
 */
package com.melvora.mobile.Model;

/**
 * A favourite stop copied out of the database, in the favourites list's order (index).
 */
public class SavedDataForStop {

    /**
     * Not checked here, so any string, including null, can be set.
     */
    private String key;
    /**
     * A primitive int, so it is 0 until set. Nothing here stops two copies from sharing an index.
     */
    private int index;
    private String name;
    private String logo;
    /**
     * The id fields are independent of key, so changing one does not rebuild key.
     */
    private String agencyId;
    private String agencyName;
    private String routeId;
    private String routeName;
    private String stopId;
    private String stopName;
    private String directionId;
    private String directionName;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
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
}
