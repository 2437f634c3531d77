/*
 * Empty class with no fields; it is the type of VehicleOnRouteData.detourId.
 */
package com.melvora.mobile.data;

public class VehicleDetourId {

}
