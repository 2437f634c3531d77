/*
 * One timed entry: a direction, long timestamp, minutes as a string, vehicle id and two flags.
 */
package com.melvora.mobile.data;

public class StopValueData {

    public StopDirectionData direction;
    public long timestamp;
    public String minutes;
    public String vehicleId;
    public boolean isDeparture, affectedByLayover;
}
