/*
 * Groups PredictionDetailData records under a logo and a title; the list starts out empty.
 */
package com.melvora.mobile.data;

import java.util.ArrayList;

public class PredictionScreenGroupData {
	
	public String mLogo;
	public String mTitle;
	public ArrayList<PredictionDetailData>mDataList=new ArrayList<PredictionDetailData>();
}
