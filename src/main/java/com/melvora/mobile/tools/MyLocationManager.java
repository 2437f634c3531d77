package com.melvora.mobile.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.melvora.mobile.Util.FallbackLocationService;
import com.melvora.mobile.common.Constant;

/**
 * Location from the platform's GPS and network providers, for devices without Play services. A
 * test location set in Constant (TestDataScreen) stands for the device location.
 */
@SuppressLint("MissingPermission")
public class MyLocationManager implements LocationListener {
	private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

	private LocationManager locationManager;
	private FallbackLocationService providers;
	private LocationListener listener;
	private Location lastLocation;

	public MyLocationManager(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		providers = new FallbackLocationService(context);
	}

	public boolean isProviderEnabled() {
		return providers.isLocEnabled();
	}

	/**
	 * The test location when one is set, else the newest of the last update and the providers'
	 * last known fixes; null when there is none.
	 */
	public Location GetLastLocation() {
		String latlong = Constant.getLatlong();
		if (latlong != null) {
			String[] parts = latlong.split(",");
			Location test = new Location("test");
			test.setLatitude(Double.parseDouble(parts[0].trim()));
			test.setLongitude(Double.parseDouble(parts[1].trim()));
			test.setTime(System.currentTimeMillis());
			return test;
		}
		Location known = providers.getLastLocation();
		if (known == null || (lastLocation != null && lastLocation.getTime() > known.getTime()))
			return lastLocation;
		return known;
	}

	/**
	 * Asks every enabled provider for updates every minTime ms or minDistance metres. Updates are
	 * kept for GetLastLocation and passed on to the given listener, if any.
	 */
	public void RegisterLocationUpdates(LocationListener locationListener, int minTime, int minDistance) {
		listener = locationListener;
		for (String provider : PROVIDERS) {
			if (locationManager.isProviderEnabled(provider))
				locationManager.requestLocationUpdates(provider, minTime, minDistance, this);
		}
	}

	public void UnregisterLocationUpdates() {
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		lastLocation = location;
		if (listener != null)
			listener.onLocationChanged(location);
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
}
