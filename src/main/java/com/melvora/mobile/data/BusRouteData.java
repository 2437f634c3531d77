/*
 * Holds a full route: its display fields, its path arrays, a bounding box, its stops and its
 * directions.
 */
package com.melvora.mobile.data;

public class BusRouteData {
	public String id;
	public String title;
	public String color;
	public String textColor;
	public int rev;
	public boolean hidden;
	public RoutePathData paths[];
	public BoundingBox boundingBox;
	public RouteStopsData stops[];
	public RouteDirectionsData directions[];
}
