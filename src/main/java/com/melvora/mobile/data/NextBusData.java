/*
 * Holds one route-and-stop prediction record with its agency. Derives identity keys from the route
 * and stop ids, and request path strings from those ids plus the agency id.
 */
package com.melvora.mobile.data;

import com.melvora.mobile.common.Constant;

public class NextBusData {
	public long serverTimestamp;
	public RouteData route;
	public StopData stop;
	public ToData[] values;
	public AgencyData agency;

	/**
	 * Builds the key "routeId,stopId"; route r1 and stop s7 give "r1,s7". Route and stop must be
	 * non-null.
	 */
	public String getUniqueKey() {
		return route.id + "," + stop.id;
	}
	
	/**
	 * Adds the first value's direction id, for example "r1,s7,d2". The values array must hold at
	 * least one entry.
	 */
	public String getUniqueKeyDirection() {
		return route.id + "," + stop.id + "," + values[0].direction.id;
	}
	/**
	 * Equality ignores agency, timestamp and values; only the route and stop ids are compared.
	 */
	public boolean isEqualData(NextBusData data) {
		return (getUniqueKey().equals(data.getUniqueKey()));
	}
	
	
	/**
	 * Prefixes the agency logo with Constant.getImage_url(); the agency must be non-null.
	 */
	public String getLogo(){
		return Constant.getImage_url()+agency.logo;
	}
	/**
	 * Builds agency.id, a stop segment, routeId:stopId and a predictions segment, joined by "/"
	 * and ending in "?". Route r1 and stop s7 give the middle part "r1:s7".
	 */
	public String getUrlParam(){
		return agency.id + "/" + Constant.getnStopName()
				+ "/" + route.id + ":" + stop.id
				+ "/" + Constant.getPredictionsName() + "?";
	}
	/**
	 * Also reads values[0] for the direction query parameter, so the values array must not be
	 * empty.
	 */
	public String getUrlParamDir(){
		return agency.id + "/" + Constant.getRouteName() + "/" + route.id + "/"
				+ Constant.getStopsName() + "/" + stop.id + "/"
				+ Constant.getPredictionsName() + "?"+ Constant.getDirectionName()+ "=" +values[0].direction.id;
	}
	/**
	 * Builds agency.id, a route segment and the route id, followed by a hidden-flag query whose
	 * name and value both come from Constant.
	 */
	public String getUrlParamRoute(){
		return agency.id + "/" + Constant.getRouteName()
				+ "/" + route.id + "?" + Constant.getShowHiddenName()+ "="+Constant.getShowHiddenValue();
	}
}
