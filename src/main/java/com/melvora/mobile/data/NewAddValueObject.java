/*
 * Pairs a destination name with a list of PredictionValueData entries, which starts out empty.
 */
package com.melvora.mobile.data;

import java.util.ArrayList;

public class NewAddValueObject {
	public String destinationName;
	public ArrayList<PredictionValueData>mToData=new ArrayList<PredictionValueData>();
}
