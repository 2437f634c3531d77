/*
 * Holds a stop's id, name, route, code, selector string, hidden flag and double latitude and
 * longitude.
 */
package com.melvora.mobile.data;

public class StopStopData {

    public String id, name, route, code, showDestinationSelector;
    public boolean hidden;
    public double lat,lon;
}
