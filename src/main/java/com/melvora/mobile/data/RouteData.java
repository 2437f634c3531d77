/*
 * Holds a route's id, title, color, text color and hidden flag.
 */
package com.melvora.mobile.data;

public class RouteData {
	public String id;
	public String title;
	public String color;
	public String textColor;
	public boolean hidden;
}
