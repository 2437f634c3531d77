/*
 * Wraps a single route directions value, held as a String.
 */
package com.melvora.mobile.data;

public class AgencyRouteDetails {

	public String routeDirections;
}
