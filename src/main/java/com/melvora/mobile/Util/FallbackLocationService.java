package com.melvora.mobile.Util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Location from the platform's LocationManager, for when Play services are not available. The
 * caller holds the location permission.
 */
@SuppressLint("MissingPermission")
public class FallbackLocationService implements LocationListener {

    private final LocationManager locationManager;
    private OnUpdateLocationListener listener;

    public FallbackLocationService(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean isLocEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The newest last known location of the enabled providers, or null.
     */
    public Location getLastLocation() {
        Location last = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }

    /**
     * Passes on the last known location at once, when there is one, then every update of the
     * enabled providers at least minTime ms and minDistance metres apart.
     */
    public void registerLocationUpdates(OnUpdateLocationListener listener, long minTime, float minDistance) {
        this.listener = listener;
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, minTime, minDistance, this);
        }
        Location last = getLastLocation();
        if (last != null) {
            listener.onUpdateLocation(last);
        }
    }

    public void unregisterLocationUpdates() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        listener.onUpdateLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    public interface OnUpdateLocationListener {
        void onUpdateLocation(Location location);
    }
}
