/*
 * Groups agency list entries under one region, and uses that region both as the display text and
 * as the sort key.
 */
package com.melvora.mobile.data;

import java.util.ArrayList;

public class AgencyListGroupData implements Comparable<AgencyListGroupData> {

	public String mRegion;
	public ArrayList<AgencyListData>agencyList=new ArrayList<AgencyListData>();
	@Override
	public String toString(){
		return mRegion;
	}
	
	/**
	 * Orders groups by region with String.compareTo, which is case-sensitive; mRegion must be
	 * non-null on both sides.
	 */
	@Override
	public int compareTo(AgencyListGroupData arg) {
		return this.mRegion.compareTo(arg.mRegion);
	}
}
