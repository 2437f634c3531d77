package com.melvora.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import com.melvora.mobile.data.MySharedPref;
import com.melvora.mobile.tools.FusedLocation;

import java.lang.reflect.Field;

/** Shared set-up of the older generation's tests: fresh singletons and a device location. */
public final class Legacy {

    private Legacy() {
    }

    /** Clears MySharedPref and drops FusedLocation, whose location manager belongs to an earlier test's app. */
    public static MySharedPref reset(Context app) throws ReflectiveOperationException {
        Field fuse = FusedLocation.class.getDeclaredField("fuse");
        fuse.setAccessible(true);
        fuse.set(null, null);
        MySharedPref pref = MySharedPref.getInstance(app);
        pref.Clear();
        pref.setTerm(1);
        return pref;
    }

    /** Gives the GPS provider a last known fix at lat,lon. */
    public static void locate(Context app, double lat, double lon) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, TestState.location(lat, lon));
    }
}
