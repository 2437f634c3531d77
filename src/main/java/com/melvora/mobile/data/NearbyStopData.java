/*
 * Groups MapIconsData entries under a logo and a title; the list starts out empty.
 */
package com.melvora.mobile.data;

import java.util.ArrayList;

public class NearbyStopData {
	public String mLogo;
	public String mTitle;
	public ArrayList<MapIconsData> nearby=new ArrayList<MapIconsData>();
}
