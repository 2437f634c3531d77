/*
 * Carries one arrival alert. Its public fields hold the alert's text, key, days, time and an id.
 * The private fields, reached through getters and setters, hold the agency, route, stop and
 * direction ids and names it was set for.
 */
package com.melvora.mobile.Model;

/**
 * An arrival alert, stored as JSON. busUniqueKey is route, stop and direction ids joined with
 * commas; day lists the chosen days (0 = Monday .. 6 = Sunday) joined with commas; hours and mins
 * are the alert time.
 */
public class NBScheduleAlarmData {

    public String alarmText;
    public String busUniqueKey;
    public String day;
    public int hours;
    public int mins;
    /**
     * A primitive int, so it is 0 until assigned.
     */
    public int mPendingIntentId;

    /**
     * busUniqueKey is a separate field, so changing routeId, stopId or directionId through these
     * setters does not update it.
     */
    private String agencyId;
    private String agencyName;
    private String routeId;
    private String routeName;
    private String stopId;
    private String stopName;
    private String directionId;
    private String directionName;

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
