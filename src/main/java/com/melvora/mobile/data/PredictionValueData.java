/*
 * Holds one prediction value: direction, layover and departure flags, timestamp, minutes text and
 * vehicle id.
 */
package com.melvora.mobile.data;

public class PredictionValueData {
	public PredictionDirectionData direction;
	public boolean affectedByLayover;
	public boolean isDeparture;
	public long timestamp;
	public String minutes;
	public String vehicleId;
}
