/*
 * Holds a location's county, postal code, region, city, time zone and state.
 */
package com.melvora.mobile.data;

public class LocationData {
	public String county;
	public String postal;
	public String region;
	public String city;
	public String timezone;
	public String state;
}
