/*
 * Groups NextBusData records under a logo and a title; the list starts out empty.
 */
package com.melvora.mobile.data;

import java.util.ArrayList;

public class HomeGroupData {
	public String mLogo;
	public String mTitle;
	public ArrayList<NextBusData> mDataList=new ArrayList<NextBusData>();
}
