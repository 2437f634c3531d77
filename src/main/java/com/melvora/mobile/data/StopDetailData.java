/*
 * Groups one stop's route, stop, agency, value array and a long server timestamp in public fields.
 */
package com.melvora.mobile.data;

public class StopDetailData {


    public StopRouteData route;
    public StopStopData stop;
    public StopValueData[] values;
    public StopAgencyData agency;
    public long serverTimestamp;
}
