/*
 * Holds a route's id, title, colors and hidden flag within prediction records.
 */
package com.melvora.mobile.data;

public class PredictionRouteData {
	public String color;
	public String textColor;
	public String id;
	public String title;
	public boolean hidden;	
}
