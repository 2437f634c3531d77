/*
 * Holds one route stop with its id, name, code, coordinates, direction ids and flags.
 */
package com.melvora.mobile.data;

public class RouteStopsData {
	public String id;
	public String name;
	public boolean showDestinationSelector;
	public String code;
	public double lat;
	public double lon;
	public String[] directions;
	public boolean hidden;
	
	/**
	 * Returns the stop id as the stop's text form.
	 */
	@Override
	public String toString(){
		return id;
	}
	
}
