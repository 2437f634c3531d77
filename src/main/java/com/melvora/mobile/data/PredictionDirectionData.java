/*
 * Holds a direction's id, name and destination name within prediction records.
 */
package com.melvora.mobile.data;

public class PredictionDirectionData {
	public String id;
	public String name;
	public String destinationName;
}
