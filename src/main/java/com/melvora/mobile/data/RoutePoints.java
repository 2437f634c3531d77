/*
 * Holds a single latitude and longitude pair as doubles.
 */
package com.melvora.mobile.data;

public class RoutePoints {
	public double lat;
	public double lon;

}
