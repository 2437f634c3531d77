package com.melvora.mobile.DataAdapters;

/**
 * A stop and route pair whose service alerts are looked up.
 */
public class StopAndRouteHolder {

    public final String stopId;
    public final String routeId;

    public StopAndRouteHolder(String stopId, String routeId) {
        this.stopId = stopId;
        this.routeId = routeId;
    }
}
