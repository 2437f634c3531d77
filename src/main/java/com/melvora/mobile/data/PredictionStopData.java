/*
 * Holds a prediction stop's id, name, code, coordinates, route and flags; showDestinationSelector
 * is kept as a String here.
 */
package com.melvora.mobile.data;

public class PredictionStopData {
	public String id;
	public boolean hidden;
	public String showDestinationSelector;
	public String name;
	public double lat;
	public double lon;
	public String code;
	public String route;
	
}
