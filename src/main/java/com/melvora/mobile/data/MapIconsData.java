/*
 * Holds one stop's map marker data: stop id, agency logo and name, coordinates, server timestamp
 * and a list of NextBusData records.
 */
package com.melvora.mobile.data;

import java.util.ArrayList;

public class MapIconsData {
	public String stopId;
	public String logo;
	public String agencyName;
	public  double lat;
	public  double lon;
	public  long serverTimestamp;
	public ArrayList<NextBusData>mDataList=new ArrayList<NextBusData>();	
}
