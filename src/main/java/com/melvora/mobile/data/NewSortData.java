/*
 * Pairs a destination name with a list of ToData entries, which starts out empty.
 */
package com.melvora.mobile.data;

import java.util.ArrayList;

public class NewSortData {
	public String destinationName;
	public ArrayList<ToData>oData=new ArrayList<ToData>();
}
