/*
 * Shows the list of nearby predictions for the device's position and keeps it fresh. A
 * LocationClient supplies polled positions, and observe() is the only place here that requests
 * predictions: when the fragment is visible, online and has a location, it asks LNBtoCNBHelper for
 * them, and otherwise it queues retryTask every two seconds until a retry cap is reached. Results
 * come back through nearbyResponse or nearbyError, which update the adapter and the empty view; a
 * non-empty result then fetches service alerts per agency. A Timer started in onResume re-runs
 * observe() on the main thread at the stored update interval, and onStop cancels the helper,
 * handlers, Timer and subscriptions.
 */
package com.melvora.mobile.UI;

import android.Manifest;
import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.swipe.util.Attributes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.melvora.mobile.DataAdapters.NBNearbyDataAdapter;
import com.melvora.mobile.Model.Prediction;
import com.melvora.mobile.R;
import com.melvora.mobile.Rest.NBHttpOperation;
import com.melvora.mobile.Util.Constants;
import com.melvora.mobile.Util.FallbackLocationService;
import com.melvora.mobile.Util.LNBtoCNBHelper;
import com.melvora.mobile.Util.LocationClient;
import com.melvora.mobile.Util.NBSharedPreferences;
import com.melvora.mobile.Util.NetworkConnectivity;
import com.melvora.mobile.Util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Listens both for polled locations and for prediction results; onCreateView registers this
 * instance with the location client and passes it to the helper.
 */
public class NBNearByFragment extends Fragment implements LocationClient.OnPolledLocationChangeListener, LNBtoCNBHelper.NearbyDataHelper {

    /**
     * These views are null until onCreateView binds them.
     */
    @BindView(R.id.progress_bar)
    ProgressBar loadingIndicator;
    @BindView(R.id.recycler_view)
    RecyclerView nearbyList;
    @BindView(R.id.no_data)
    View noData;

    /**
     * Replaced on every onResume and cancelled then cleared in onStop; restart() needs it to be
     * non-null.
     */
    Timer time;

    private static final long INITIAL_DELAY = 0;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Each failed observe() adds one to retryCount, and retryTask stops once the count reaches 13.
     * When only retries drive it, that is 13 attempts two seconds apart, about 26 seconds.
     */
    private final int CONNECTIVITY_RETRY_MAX_COUNT = 13;
    private LocationClient locationClient;
    private NBNearbyDataAdapter mNearbyAdapter;
    private Handler mHandler;
    private Handler secHandler;
    private Subscription sub, sub2;
    /**
     * Latest position. It stays null until onPolledLocationChange or the fallback service supplies
     * one, and observe() keeps retrying while it is null.
     */
    private Location location;
    private int retryCount;
    /**
     * True from when the spinner is shown until its fade-out ends; the refresh menu item is
     * ignored meanwhile.
     */
    private boolean isUpdating;
    private NBSharedPreferences pref;
    /**
     * Created by retryTask once more than five retries have failed; after that, observe() checks
     * it for location being off and retryTask copies its last location.
     */
    FallbackLocationService fbLoc;
    private CompositeSubscription compositeSubscription;
    /**
     * Keeps the location-settings dialog from reopening on every retry; it is cleared when a
     * request finally goes out.
     */
    private boolean open = false;
    NBSharedPreferences nbSharedPreferences;
    LNBtoCNBHelper lnBtoCNBHelper;
    /*To make sure if polling request is made then it waits for a location*/
    boolean firstTime = true;
    /*Keys of agency, stop and route ids that have service alerts*/
    private Set<String> serviceMessages = new HashSet<>();
    private int callSize;
    String agencyId = "";



    public NBNearByFragment(){

    }
    private boolean fetchAlerts = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.nearby_fragment, container, false);
        // Binds the @BindView fields; the views below cannot be used before this.
        ButterKnife.bind(this, rootView);
        setHasOptionsMenu(true);
        pref = NBSharedPreferences.getInstance(getContext());
        mNearbyAdapter = new NBNearbyDataAdapter(getActivity());
        // Single mode lets only one swiped row stay open at a time.
        mNearbyAdapter.setMode(Attributes.Mode.Single);
        nearbyList.setLayoutManager(new LinearLayoutManager(getActivity()));
        nearbyList.setAdapter(mNearbyAdapter);
        nearbyList.setHasFixedSize(true);
        // The spinner starts visible, with isUpdating true, until a response, an error or the
        // retry cap hides it.
        showLoadingIndicator(true);

        locationClient = LocationClient.getInstance(getContext(), getActivity());
        // onPolledLocationChange stores each position and triggers the first request after a
        // start.
        locationClient.setOnPolledLocationChangeListener(this);

        // Handlers are created only once per instance. removeCallbacks then targets the same
        // handler that retryTask and refreshTask were posted to, even if the view is created again.
        if (mHandler == null) {
            mHandler = new Handler();
            secHandler = new Handler();
        }

        nbSharedPreferences = NBSharedPreferences.getInstance(getActivity());

        // The helper reports back through nearbyResponse and nearbyError.
        lnBtoCNBHelper = new LNBtoCNBHelper(this);

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Acts only when the page is already on screen and resumed. Becoming visible re-runs
        // onResume; becoming hidden makes onResume return early, and then location polling and the
        // pending retry are stopped.
        if (isVisible() && isResumed()) {
            onResume();
            if (!isVisibleToUser) {
                if (locationClient != null) {
                    locationClient.stop();
                }
                if (mHandler != null) {
                    mHandler.removeCallbacks(retryTask);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is handled here. A denial keeps the spinner showing, and a grant takes no
        // action in this method.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                showLoadingIndicator(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pages that are not the visible one do no location or polling work.
        if (!getUserVisibleHint()) {
            return;
        }
        // Without usable Play services the location client is skipped, but the Timer below still
        // starts, so observe() keeps retrying up to the cap.
        if (checkPlayServices()) {
            locationClient.connect();
            // Without fine-location permission the method returns before the Timer is created, so
            // nothing polls during this resume.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // If the client is not connected yet, polling starts and the first request is made
            // later, in onConnected.
            if(locationClient.mGoogleApiClient.isConnected()) {
                locationClient.start();
                observe();
            }
        }
        // The Timer polls every getUpdateTime() ms. Its first run is immediate because
        // INITIAL_DELAY is 0. A Timer left from an earlier resume is cancelled first.
        if (time != null) {
            time.cancel();
        }
        time = new Timer();
        restart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // All teardown runs inside one try; an exception stops the remaining steps and is only
        // printed.
        try{
            lnBtoCNBHelper.cancel();
            // Reset so that the first location after the next start triggers an immediate request.
            firstTime = true;
            locationClient.stop();
            mHandler.removeCallbacks(retryTask);
            secHandler.removeCallbacks(refreshTask);
            if (time != null) {
                time.cancel();
                // A cancelled Timer cannot be scheduled again, so the field is cleared and
                // onResume builds a new one.
                time = null;
            }
            unSubscribe();
            unSubscribeCom();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fetchAlerts = true;
        unSubscribeCom();
        // The client is disconnected only here; onStop only stops polling, so the connection is
        // kept across a stop and a restart.
        if (locationClient != null) locationClient.disconnect();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem item = menu.findItem(R.id.menu_refresh);
        Drawable drawable = item.getIcon();
        // SRC_IN keeps the icon's shape and replaces its colours with white.
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        item.setIcon(drawable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            // Taps are ignored while a load is showing the spinner, so they do not stack requests.
            if (!isUpdating) {
                observe();
                showLoadingIndicator(true);
                noData.setVisibility(View.GONE);
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onConnected() {
        // Start path for when onResume found the client not yet connected.
        locationClient.start();
        observe();
        showLoadingIndicator(true);
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onPolledLocationChange(Location loc) {
        location = loc;
        // Only the first location after a start triggers a request at once; later positions are
        // stored for the next Timer or retry run.
        if (firstTime) {
            observe();
            firstTime = false;
        }
    }

    private void observe() {
        // The location-off dialog is considered only after the fallback service exists, that is
        // after more than five failed retries.
        if (fbLoc != null && !fbLoc.isLocEnabled() && getActivity() != null) {
            if (!open) {
                enableLocation(getActivity());
                // Drops any queued retry; the else branch below may still queue a new one in this
                // same call.
                mHandler.removeCallbacks(retryTask);
                open = true;
            }
        }
        // All four conditions must hold. Example: online but with location still null takes the
        // retry branch.
        if (isAdded() && isVisible() && NetworkConnectivity.isConnectingToInternet(getActivity()) && location != null) {
            // A successful request is the only place retryCount goes back to 0.
            retryCount = 0;
            open = false;
            if (lnBtoCNBHelper != null) {
                lnBtoCNBHelper.makeLNBCall(getActivity().getApplicationContext(), location, nbSharedPreferences.getUpdatedDistance());
            }
        } else {
            // Each failure queues one more retry two seconds later and counts it.
            mHandler.postDelayed(retryTask, 2 * 1000);
            retryCount++;
        }
    }

    /**
     * The check runs after observe() has counted its own failure. The first run that sees more
     * than five failures creates the fallback service, and each later run copies its last
     * location, so the following observe() can succeed without a polled fix.
     */
    private Runnable retryTask = new Runnable() {
        public void run() {
            if (retryCount < CONNECTIVITY_RETRY_MAX_COUNT) {
                observe();
                if (retryCount > 5) {
                    if (fbLoc != null) {
                        location = fbLoc.getLastLocation();
                    } else {
                        if (getActivity() != null) {
                            fbLoc = new FallbackLocationService(getActivity());
                        }
                    }
                }
            } else {
                // Because only a successful request resets the count, after the cap each later
                // failed observe() ends here on its first retry.
                mHandler.removeCallbacks(this);
                noData.setVisibility(View.VISIBLE);
                showLoadingIndicator(false);
            }
        }
    };

    /**
     * The Timer thread posts this to secHandler, which was created on the main thread, so
     * observe() and its view access run there.
     */
    private Runnable refreshTask = () -> observe();

    @Override
    public void nearbyResponse(List<Prediction> prediction) {
        showLoadingIndicator(false);
        // An empty result still replaces the adapter's list so old rows disappear; alerts are
        // fetched only for a non-empty list.
        if (prediction.size() > 0) {
            noData.setVisibility(View.GONE);
            mNearbyAdapter.setPredictions(prediction);
            fetchAllServiceAlerts(prediction);
        } else {
            mNearbyAdapter.setPredictions(prediction);
            noData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void nearbyError() {
        noData.setVisibility(View.VISIBLE);
        showLoadingIndicator(false);
        // Clears the rows on error so the empty view is not shown over old predictions.
        mNearbyAdapter.setPredictions(new ArrayList<Prediction>());
    }

    /**
     * Returns true only on SUCCESS; for a status the user can resolve, it also shows the Play
     * services dialog with request code 9000.
     */
    public boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(getActivity());
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                Dialog dialog = googleAPI.getErrorDialog(getActivity(), result, PLAY_SERVICES_RESOLUTION_REQUEST);
                dialog.show();
            }
            return false;
        }
        return true;
    }

    private void unSubscribe() {
        if (sub != null && sub.isUnsubscribed()) {
            sub.unsubscribe();
        }
    }

    /**
     * A CompositeSubscription cannot be reused after unsubscribe, so fetchAllServiceAlerts creates
     * a new one after calling this.
     */
    private void unSubscribeCom() {
        if (compositeSubscription != null && !compositeSubscription.isUnsubscribed()) {
            compositeSubscription.unsubscribe();
        }
    }

    /**
     * Yes opens the system location settings and No just closes the dialog; errors while building
     * the dialog are printed and ignored.
     */
    void enableLocation(Context context) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Location service is turned off")
                    .setMessage("Would you like to open the location settings?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //Show location settings when the user presses "Yes"
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    }).setNegativeButton(android.R.string.no, null).setIcon(android.R.drawable.ic_dialog_alert).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * time must be non-null, since it is set in onResume() just before this call. Tasks run on the
     * Timer's own thread and hand observe() to the UI thread.
     */
    void restart() {
        // Fixed-rate scheduling: the first run is immediate, then runs come every getUpdateTime()
        // ms counted from the scheduled start, so late runs can fire back to back.
        time.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Checked on the Timer thread at each tick; while the fragment is not visible,
                // ticks are skipped but the Timer keeps running.
                if (isVisible()) {
                    secHandler.post(refreshTask);
                }
            }
        }, INITIAL_DELAY, nbSharedPreferences.getUpdateTime());
    }

    /**
     * The flag is set at once when showing but cleared only when the fade-out ends, so refresh
     * stays blocked through the 300 ms fade.
     */
    private void showLoadingIndicator(boolean show) {
        if (show) {
            isUpdating = true;
            loadingIndicator.animate()
                    .alpha(1.0f)
                    .setDuration(200)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Made visible at the start of the animation, since hiding left the
                            // bar GONE.
                            loadingIndicator.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
        } else {
            loadingIndicator.animate()
                    .alpha(0.0f)
                    .setDuration(300)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // GONE after the fade so the bar takes no layout space.
                            loadingIndicator.setVisibility(View.GONE);
                            isUpdating = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
        }
    }


    /**
     * One stop and route pair from a prediction, grouped per agency for the alert lookups.
     */
    class StopAndRoute {

        public StopAndRoute(String stopId, String routeId) {
            this.stopId = stopId;
            this.routeId = routeId;
        }

        String stopId;
        String routeId;
    }

    private void fetchAllServiceAlerts(List<Prediction> predictions) {
        // Groups pairs by agency id so that one alert request goes out per agency. For example,
        // five predictions from two agencies give two requests, each with its own list; duplicate
        // pairs are kept.
        Map<String, List<StopAndRoute>> agencyMap = new HashMap<>();
        // Pending alert requests for an older list are cancelled first, so their replies no longer
        // arrive.
        unSubscribeCom();
        if (compositeSubscription == null || compositeSubscription.isUnsubscribed()) {
            compositeSubscription = new CompositeSubscription();
        }
        for (Prediction predObj : predictions) {
            // Predictions missing an agency, stop or route get no alert state.
            if (predObj.getAgency() != null && predObj.getStop() != null && predObj.getRoute() != null) {
                StopAndRoute stopNRoutes = new StopAndRoute(predObj.getStop().getId(), predObj.getRoute().getId());
                if (agencyMap.containsKey(predObj.getAgency().getId())) {
                    agencyMap.get(predObj.getAgency().getId()).add(stopNRoutes);
                } else {
                    List<StopAndRoute> stopNRoutesList = new ArrayList<>();
                    stopNRoutesList.add(stopNRoutes);
                    agencyMap.put(predObj.getAgency().getId(), stopNRoutesList);
                }
            }
        }
        for (Map.Entry<String, List<StopAndRoute>> entry : agencyMap.entrySet()) {
            getAgencyMessages(entry.getKey(), entry.getValue());
        }
    }

    private void getAgencyMessages(final String agencyId, final List<StopAndRoute> stopNRoutesList) {
        // The base URL comes from the agency's stored mapping. The work runs on the io scheduler
        // and results arrive on the main thread, so serviceMessages and the adapter are touched
        // only there. Errors and completion are ignored, which leaves existing alert keys
        // unchanged.
        Subscription subscription = NBHttpOperation.getServiceAlertClient(getContext(), Constants.getBASE_URL(pref.getNB2Agency(agencyId))).getAgencyMessages(Utils.getSplitString(agencyId), "YOUR_API_KEY", Constants.UNIX_TIME)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(messages -> {
                    if (messages != null && !messages.isEmpty()) {
                        for (StopAndRoute stopObj : stopNRoutesList) {
                            List alerts = Utils.sortMessages(messages, stopObj.stopId, stopObj.routeId);
                            if (alerts != null && !alerts.isEmpty()) {
                                // Keys are agency, stop and route ids joined with no separator;
                                // after each change the adapter receives the whole set.
                                if (!serviceMessages.contains(agencyId + stopObj.stopId + stopObj.routeId)) {
                                    serviceMessages.add(agencyId + stopObj.stopId + stopObj.routeId);
                                    mNearbyAdapter.setServiceAlerts(serviceMessages);
                                }
                            } else {
                                // A pair with no matching alerts has its key removed.
                                removeFromServiceAlerts(agencyId, stopObj.stopId, stopObj.routeId);
                            }
                        }
                    } else {
                        // A null or empty reply removes the keys of every pair for this agency.
                        removeFromServiceAlerts(agencyId, stopNRoutesList);
                    }
                }, throwable -> {
                }, () -> {
                });
        compositeSubscription.add(subscription);
    }

    private void removeFromServiceAlerts(String agencyId, String stopId, String routeId) {
        if (serviceMessages.contains(agencyId + stopId + routeId)) {
            serviceMessages.remove(agencyId + stopId + routeId);
            mNearbyAdapter.setServiceAlerts(serviceMessages);
        }
    }

    /**
     * Sends the set to the adapter once, and only if some key was actually removed.
     */
    private void removeFromServiceAlerts(String agencyId, List<StopAndRoute> stopNRoutes) {
        boolean update = false;
        for (StopAndRoute stopObj : stopNRoutes) {
            if (serviceMessages.contains(agencyId + stopObj.stopId + stopObj.routeId)) {
                serviceMessages.remove(agencyId + stopObj.stopId + stopObj.routeId);
                update = true;
            }
        }
        if (update) {
            mNearbyAdapter.setServiceAlerts(serviceMessages);
        }
    }

}
