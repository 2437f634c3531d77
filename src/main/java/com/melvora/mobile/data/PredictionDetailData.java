/*
 * Holds one prediction record: server timestamp, route, stop, agency and the predicted values.
 */
package com.melvora.mobile.data;

public class PredictionDetailData {
	public long serverTimestamp;
	public PredictionRouteData route;
	public PredictionStopData stop;
	public PredictionValueData[] values;
	public PredictionAgencyData agency;
}
