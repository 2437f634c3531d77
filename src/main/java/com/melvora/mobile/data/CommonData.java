/*
 * Holds the current agency, route, direction, stop, position and result values as static fields,
 * so the whole process reads and writes one shared copy.
 */
package com.melvora.mobile.data;

public class CommonData {

	public static String agency;
	public static String Route;
	public static String directionId;
	public static String directionName;
	public static double lat;
	public static double lon;
	public static String logo;
	public static String agencyName;
	public static String routeName;
	public static String stopName;
	public static String stopNameUI;
	public static String routeNameUI;
	public static String agencyNameUI;
	public static String StoipId;
	public static String result;
	
	/**
	 * Accessor pair for the static agency field only; every other field is read and written
	 * directly.
	 */
	public static String getAgency() {
		return agency;
	}
	public static void setAgency(String agency) {
		CommonData.agency = agency;
	}
	
}
