/*
 * Reports whether Play services can be used on this device by comparing the availability check to
 * SUCCESS; any other status, such as missing or out of date, gives false.
 */
package com.melvora.mobile.Util;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GooglePlayServicesUtils {

    public static boolean isAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
