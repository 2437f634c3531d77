/*
 * Tracks the device location through one shared instance. It uses Google Play services' fused
 * provider when available and falls back to FallbackLocationService otherwise. Callers register an
 * OnPolledLocationChangeListener, call connect(), wait for its onConnected, then call start() to
 * begin polling and stop() to end it. Each fix is passed to the listener and kept as the latest
 * location. If fine-location permission is missing, start() asks for it, and a granted result
 * calls start() again.
 */
package com.melvora.mobile.Util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationClient implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        FallbackLocationService.OnUpdateLocationListener,
        ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * UPDATE_GPS and DISTANCE go only to the fallback service. UPDATE_TIME is used as both the
     * interval and the fastest interval of the fused request, so fused fixes are asked for every
     * 7000 ms.
     */
    private static final int UPDATE_GPS = 2 * 1000;
    private static final int UPDATE_TIME = 7 * 1000;
    private static final int DISTANCE = 250;
    private static final String TAG = "";
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    /**
     * The instance and its Context and activity are static, so every getInstance caller shares one
     * polling state and one listener.
     */
    private static LocationClient sLocationClient = null;
    private static Context sContext;
    private static FragmentActivity activity;
    public GoogleApiClient mGoogleApiClient;
    public Location location;
    private FallbackLocationService mFallbackLocationService;
    private FusedLocationProviderApi mFusedLocationProvider;
    private OnPolledLocationChangeListener listener;
    /**
     * Permissions denial.
     */
    private boolean mPermissionDenied = false;

    /**
     * The context and activity are replaced on every call, even when the instance already exists.
     * Later permission requests and fallback creation use whatever was passed last.
     */
    public static LocationClient getInstance(Context context, FragmentActivity mActivity) {
        sContext = context;
        activity = mActivity;
        if (sLocationClient == null) {
            sLocationClient = new LocationClient();
        }

        return sLocationClient;
    }

    public void setOnPolledLocationChangeListener(OnPolledLocationChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Connecting is asynchronous on the Play services path: the listener's onConnected arrives
     * later through this class's onConnected(Bundle). The builder runs once, so repeated calls
     * only reconnect a disconnected client.
     */
    public void connect() {
        if (GooglePlayServicesUtils.isAvailable(sContext)) {
            if (mGoogleApiClient == null) {
                mGoogleApiClient = new GoogleApiClient.Builder(sContext)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }
            if (!mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            }
        } else {
            // The fallback service is created at most once, so the listener's onConnected fires
            // only on the first call down this branch.
            if (mFallbackLocationService == null) {
                mFallbackLocationService = new FallbackLocationService(sContext);
                listener.onConnected();
            }
        }
    }

    public Location getLocation() {
        return location;
    }

    public void disconnect() {
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
    }

    @SuppressWarnings("MissingPermission")
    public void start() {
        // start() throws unless a listener is registered first, because every update path notifies
        // it.
        if (listener == null) {
            throw new RuntimeException("Must register OnPolledLocationChangeListener before polling");
        }
        // The fused path is chosen only while the client is connected. Calling start() before
        // onConnected, with no fallback service, does nothing.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationRequest request = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setFastestInterval(UPDATE_TIME).setInterval(UPDATE_TIME);
            if (ContextCompat.checkSelfPermission(sContext,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                // The result comes back through onRequestPermissionsResult with code 1, and that
                // method calls start() again once permission is granted.
                PermissionUtils.requestPermission(activity, LOCATION_PERMISSION_REQUEST_CODE,
                        Manifest.permission.ACCESS_FINE_LOCATION, true);
            } else {
                mFusedLocationProvider.requestLocationUpdates(mGoogleApiClient, request, this);
            }
        } else if (mFallbackLocationService != null) {
            mFallbackLocationService.registerLocationUpdates(this, UPDATE_GPS, DISTANCE);
        }
    }

    /**
     * Stopping uses the same branch test as start(). If the client disconnects between the two
     * calls, the fused request is not removed here.
     */
    public void stop() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mFusedLocationProvider.removeLocationUpdates(mGoogleApiClient, this);
        } else if (mFallbackLocationService != null) {
            mFallbackLocationService.unregisterLocationUpdates();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // start() and stop() use this provider only once the client reports connected.
        mFusedLocationProvider = LocationServices.FusedLocationApi;
        if (listener != null) {
            listener.onConnected();
        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        listener.onDisconnected();
    }

    @Override
    public void onLocationChanged(Location location) {
        // The listener runs before the field is updated, so calling getLocation() inside the
        // callback still returns the previous fix.
        listener.onPolledLocationChange(location);
        this.location = location;
    }

    @Override
    public void onUpdateLocation(Location location) {
        listener.onPolledLocationChange(location);
        this.location = location;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for other request codes belong to other permission requests and are ignored.
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
            return;
        }

        if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Start polling now that the permission has been granted.
            start();
        } else {
            // Remember the denial and report that no location is available.
            mPermissionDenied = true;
            listener.onDisconnected();
        }
    }

    /**
     * PolledLocationChangeListener used to notify callers when we get an update or
     * if locations services are not present.
     */
    public interface OnPolledLocationChangeListener {

        void onConnected();

        void onDisconnected();

        void onPolledLocationChange(Location location);

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }
}
