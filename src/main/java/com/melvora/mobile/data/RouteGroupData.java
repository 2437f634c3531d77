/*
 * Holds one BusRouteData in a package-private field, so it is reachable only within this package.
 */
package com.melvora.mobile.data;

public class RouteGroupData {
	BusRouteData mBusRouteData;
}
