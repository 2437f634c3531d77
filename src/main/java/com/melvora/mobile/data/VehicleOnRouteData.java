/*
 * One vehicle's reported state: id, detour id, position, float heading, seconds since report, kph,
 * two flags, nested route and direction.
 */
package com.melvora.mobile.data;

public class VehicleOnRouteData {

    public String id;

    public VehicleDetourId detourId;

    public double lat;
    public double lon;

    public float heading;

    public int secsSinceReport;

    public int kph;

    public boolean predictable, breakpointing;

    public VehicleRoute route;

    public VehicleDirection dir;

}
