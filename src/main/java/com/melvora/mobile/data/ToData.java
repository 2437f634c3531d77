/*
 * Like StopValueData, except direction is a DirectionData and minutes is an int.
 */
package com.melvora.mobile.data;

public class ToData {

    public DirectionData direction;
    public long timestamp;
    public int minutes;
    public String vehicleId;
    public boolean isDeparture, affectedByLayover;
}
