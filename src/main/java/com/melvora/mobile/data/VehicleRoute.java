/*
 * Holds a route's id and name as two public strings.
 */
package com.melvora.mobile.data;

public class VehicleRoute {

    public String id, name;
}
