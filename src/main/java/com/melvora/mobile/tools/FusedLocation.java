/*
 * Keeps one shared location source for the app. When Google Play services pass
 * isServicesConnected, a LocationClient is connected and its fixes are cached in loc through
 * onConnected, onLocationChanged and startPeriodicUpdates; otherwise a MyLocationManager serves as
 * the fallback. The private start flag is set by disconnect, onDisconnected and onConnectionFailed
 * and cleared when periodic updates are requested, so onConnected restarts updates after such an
 * interruption. The fallback manager is created only in start(), and startPeriodicUpdates and
 * getLastLocation skip it while it is null.
 */
package com.melvora.mobile.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

public class FusedLocation implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, LocationListener{
	
	private final String TAG = "FusedLocation";
	
	private LocationClient locationclient = null;
	
	private static FusedLocation fuse = null;
	/**
	 * Shared by all callers; every getInstance call replaces it, so later client creation and
	 * service checks use the most recent Context.
	 */
	private static Context context = null;
	
	/**
	 * True once fallback updates are registered; stopPeriodicUpdates uses it to choose which
	 * source to unregister.
	 */
	private boolean locationEnable = false;
	
	private MyLocationManager mMyLocationManager = null;
	
	/**
	 * Fused update interval in ms (7 s); UPDATE_GPS and DISTANCE are passed to
	 * MyLocationManager.RegisterLocationUpdates instead.
	 */
	private static final int UPDATE_TIME = 7000;
	private static final int UPDATE_GPS = 4000;
	private static final int DISTANCE = 20;
	
	private Location loc = null;
	
	private FusedLocation(){
		
	}
	
	public static FusedLocation getInstance(Context ctx){
		context = ctx;
		
		if(fuse == null)
			fuse = new FusedLocation();
		
		return fuse;
	}
	
	public void start(){
		if(isServicesConnected()){
			if(locationclient == null)
				locationclient = new LocationClient(context, this, this);
			
			locationclient.connect();
			isStart = true;
		} else {
			if(mMyLocationManager == null)
				mMyLocationManager = new MyLocationManager(context);
		}
	}
	
	/**
	 * Returns the last known location, from the fused provider when
	 * Google Play services are available, otherwise from the location manager.
	 */
	public Location getLastLocation(){
		// The cached value is read first. It is returned when the client is not yet connected,
		// since connect completes asynchronously, or when no fallback manager exists.
		Location loc1 = this.loc; 
		if(isServicesConnected()){
			if(locationclient != null && locationclient.isConnected()){
				return locationclient.getLastLocation();
			} else {
				// fail the connection before, restart again
				start();
			}
		} else{
			if(mMyLocationManager != null)
				return mMyLocationManager.GetLastLocation();
		}
		
		return loc1;
	}
	
	public void onConnected(Bundle connectionHint) {
		if(locationclient != null){
			loc = locationclient.getLastLocation();
			
			// Only true after a disconnect or connection failure, so a first connection leaves
			// updates off until startPeriodicUpdates runs.
			if(start)
				startPeriodicUpdates();
		}
	}

	public void onDisconnected() {
		locationclient.disconnect();
		start = true;
	}
	
	public void onLocationChanged(Location location) {
		loc = location;
		
	}
	
	
	public void onConnectionFailed(ConnectionResult result) {
		locationclient.disconnect();
		start = true;
	}
	
	/**
	 * Stops the periodic location updates
	 */
	public void stopPeriodicUpdates() {
		try {
			// Fused updates are removed only while the fallback has not been enabled; once
			// locationEnable is true, the fallback manager is unregistered instead.
			if (isServicesConnected() && !locationEnable) {
				if(locationclient != null){
					if(locationclient.isConnected()){ 
						locationclient.removeLocationUpdates(FusedLocation.this);
					}
				}
			} else if(locationEnable){
				mMyLocationManager.UnregisterLocationUpdates();
			}
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean isStart = false;
	private boolean start = false;
	public void disconnect(){
		start = true;
		try{
			locationclient.disconnect();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Starts the periodic location updates
	 */
	public void startPeriodicUpdates() {
		try {
			if (isServicesConnected()) {
				if(locationclient != null && locationclient.isConnected()){
					start = false;
					loc = locationclient.getLastLocation();
					LocationRequest locationrequest = LocationRequest.create();
					locationrequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
					locationrequest.setInterval(UPDATE_TIME);
					locationclient.requestLocationUpdates(locationrequest, this);
				}else{
					// Not connected yet, so connect now; updates then begin only if onConnected
					// finds the start flag set.
					start();
				}
			} else {
				if(mMyLocationManager != null){
					mMyLocationManager.RegisterLocationUpdates(null, UPDATE_GPS, DISTANCE);
					locationEnable = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Check if the device has google play service and if it is up to date
	 */
	
	private boolean isServicesConnected() {
		boolean connected = false;
		int version_avail = 0;
		
        int resp =
               GooglePlayServicesUtil.
                       isGooglePlayServicesAvailable(context);
        // Availability must be SUCCESS and the installed versionCode must be at least this value;
        // if the package is not found, version_avail stays 0 and the check fails.
        int version_code = 4452000;
		try {
			version_avail = context.getPackageManager().getPackageInfo(
			        GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        
        if (resp == ConnectionResult.SUCCESS && version_avail >= version_code)
        	connected = true;

        return connected;
	}
	
}
