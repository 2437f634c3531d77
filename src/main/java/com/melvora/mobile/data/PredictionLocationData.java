/*
 * Holds county, postal code, region, city, time zone and state for a prediction location.
 */
package com.melvora.mobile.data;

public class PredictionLocationData {
	public String county;
	public String postal;
	public String region;
	public String city;
	public String timezone;
	public String state;
}
