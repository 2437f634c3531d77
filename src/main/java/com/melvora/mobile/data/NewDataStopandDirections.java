/*
 * Holds a route's id, title, revision, hidden flag, stops and directions.
 */
package com.melvora.mobile.data;

public class NewDataStopandDirections {
	public String id;
	public String title;
	public int rev;
	public boolean hidden;
	public RouteStopsData[] stops;
	public RouteDirectionsData[] directions;
}
