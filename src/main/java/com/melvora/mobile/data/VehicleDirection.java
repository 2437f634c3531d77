/*
 * Holds a direction's id together with its short and full name strings.
 */
package com.melvora.mobile.data;

public class VehicleDirection {

    public String id, dirNameShort, dirName;
}
