/*
 * Holds a path id and the array of points along that path.
 */
package com.melvora.mobile.data;

public class RoutePathData {
	public String id;
	public RoutePoints points[];
}
