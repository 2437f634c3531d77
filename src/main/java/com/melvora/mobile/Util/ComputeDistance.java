package com.melvora.mobile.Util;

import android.location.Location;

public class ComputeDistance {

    /**
     * Metres between a point given as text (e.g. a stop's "37.79", "-122.39") and another point.
     */
    public static int computeDistance(String lat, String lon, double lat2, double lon2) {
        float[] results = new float[1];
        Location.distanceBetween(Double.parseDouble(lat), Double.parseDouble(lon), lat2, lon2, results);
        return Math.round(results[0]);
    }
}
