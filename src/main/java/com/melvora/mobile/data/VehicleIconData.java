/*
 * Links a vehicle id to an icon URI string with integer width and height.
 */
package com.melvora.mobile.data;

public class VehicleIconData {

    public String vehicleId, iconUri;
    public int width, height;
}
