/*
 * Builds the Favorites tab from the favorites the database returns and hands them to the adapter.
 * While the fragment is resumed it keeps one prediction poll per favorite and one alert request
 * per agency, all in a single CompositeSubscription. onResume starts this work and onPause clears
 * it, so no request outlives the visible screen. Rows are found by their index in the list the
 * fragment gave the adapter. The adapter reports taps and removals back through
 * FavoriteListUpdates, and the detail screen's answer is matched to a row by a concatenated key
 * before the adapter is told to drop it.
 */
package com.melvora.mobile.UI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.util.Attributes;
import com.melvora.mobile.DataAdapters.NBFavoriteStopsAdapter;
import com.melvora.mobile.Model.Prediction;
import com.melvora.mobile.Model.SavedDataForStop;
import com.melvora.mobile.Model.Value;
import com.melvora.mobile.R;
import com.melvora.mobile.Rest.NBHttpOperation;
import com.melvora.mobile.Util.Constants;
import com.melvora.mobile.Util.NBDatabaseController;
import com.melvora.mobile.Util.NBItemTouchCallback;
import com.melvora.mobile.Util.NBSharedPreferences;
import com.melvora.mobile.Util.URLRedirector;
import com.melvora.mobile.Util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Favorites tab: the saved stops in their saved order, each with its predictions polled every
 * getTime() seconds while the tab is shown, and service-alert marks from the agencies' messages.
 * Rows are reordered by a long-press drag, renamed and deleted through their swipe panel, and a
 * tap opens the stop's detail screen.
 */
public class NBFavoriteStops extends Fragment implements NBFavoriteStopsAdapter.FavoriteListUpdates {

    private static final String TAG = "NBFavoriteStops";
    private static final String API_KEY = "YOUR_API_KEY";
    /**
     * Checked in onActivityResult so that only the detail screen's answer is read as a removal.
     */
    private static final int REQUEST_CODE_DETAIL = 1;

    private RecyclerView favoriteList;
    private View noData;
    private NBFavoriteStopsAdapter favoritesAdapter;
    private List<SavedDataForStop> favorites;
    private NBSharedPreferences pref;
    /**
     * Holds every poll and alert request. clear() in pauseUpdating unsubscribes them all but
     * leaves the composite open to new adds, so startUpdating can fill it again after the next
     * resume.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /*Keys of agency, stop and route ids that have service alerts*/
    private Set<String> serviceMessages = new HashSet<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.favorite_fragment, container, false);
        favoriteList = rootView.findViewById(R.id.recycler_view);
        noData = rootView.findViewById(R.id.no_data);
        pref = NBSharedPreferences.getInstance(getActivity());

        NBDatabaseController db = NBDatabaseController.getInstance(getActivity());
        favoritesAdapter = new NBFavoriteStopsAdapter(getActivity(), db);
        // Single mode lets only one row's swipe panel be open at a time.
        favoritesAdapter.setMode(Attributes.Mode.Single);
        favoritesAdapter.favListListener = this;
        favoriteList.setLayoutManager(new LinearLayoutManager(getActivity()));
        favoriteList.setAdapter(favoritesAdapter);
        // Attaches the gesture handling to the list, so drags and swipes reach the adapter through
        // NBItemTouchCallback.
        new ItemTouchHelper(new NBItemTouchCallback(favoritesAdapter)).attachToRecyclerView(favoriteList);

        // This is the list that the poll callbacks later search with indexOf, so it must be set
        // here, before onResume calls startUpdating.
        favorites = db.getAllTestFavoriteStops();
        favoritesAdapter.setFavoriteList(favorites);
        // A rename popup recreated with the screen reports to the new adapter.
        Fragment popup = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (popup instanceof FavoriteEditNamePopup) {
            ((FavoriteEditNamePopup) popup).setCloseListener(favoritesAdapter.popupCloseListener, ((FavoriteEditNamePopup) popup).position);
        }
        // Runs after the list is set, so the empty view matches the first row count.
        showNoData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        startUpdating();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseUpdating();
    }

    /**
     * One poll per favorite. The row is looked up again on each answer, because drags and
     * deletes move the favorites in the list.
     */
    private void startUpdating() {
        // Clearing first means a second call replaces the polls instead of adding to them.
        pauseUpdating();
        // Groups favorites by agency id so each agency's messages are fetched once. For example,
        // three favorites from two agencies make three polls but only two alert requests.
        Map<String, List<SavedDataForStop>> agencyMap = new HashMap<>();
        for (SavedDataForStop favorite : favorites) {
            // interval(0, n, SECONDS) ticks at once and then every n seconds. n is the refresh
            // time, read from preferences here, so a changed setting takes effect on the next
            // resume. Each tick starts a request on the io scheduler, and the answer arrives on
            // the main thread, where the adapter is updated.
            subscriptions.add(Observable.interval(0, pref.getTime(), TimeUnit.SECONDS)
                    .flatMap(tick -> NBHttpOperation.getClient(URLRedirector.getURL(favorite.getAgencyId()))
                            .getPredictionForSelectedStop(Utils.getSplitString(favorite.getAgencyId()), favorite.getRouteId(),
                                    favorite.getStopId(), favorite.getDirectionId(), API_KEY, Constants.UNIX_TIME))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(predictions -> {
                        // indexOf compares with equals. A result of -1 means the favorite was
                        // removed while its request was in flight, so that answer is dropped.
                        int position = favorites.indexOf(favorite);
                        if (position >= 0) {
                            // The predictions go through Utils.separateDestinations and are then
                            // narrowed by this favorite's direction id before the row at position
                            // is updated.
                            favoritesAdapter.updatePredictionTime(position, Utils.getPredictionForDirectionId(
                                    Utils.separateDestinations(predictions), favorite.getDirectionId()));
                        }
                    }, throwable -> Log.e(TAG, "Error getting predictions for favorite", throwable)));

            // Builds one list per agency and keeps the favorites' order within each list.
            if (!agencyMap.containsKey(favorite.getAgencyId())) {
                agencyMap.put(favorite.getAgencyId(), new ArrayList<>());
            }
            agencyMap.get(favorite.getAgencyId()).add(favorite);
        }
        for (Map.Entry<String, List<SavedDataForStop>> entry : agencyMap.entrySet()) {
            getAgencyMessages(entry.getKey(), entry.getValue());
        }
    }

    private void pauseUpdating() {
        subscriptions.clear();
        // The adapter is told to pause as well, alongside the cancelled requests.
        favoritesAdapter.pauseUpdating();
    }

    /**
     * Marks each favorite of the agency that a message targets. The key is agencyId + stopId +
     * routeId, as the adapter looks it up.
     */
    private void getAgencyMessages(String agencyId, List<SavedDataForStop> agencyFavorites) {
        // Each agency is fetched once per startUpdating, so alert marks refresh only when the tab
        // is resumed again.
        subscriptions.add(NBHttpOperation.getServiceAlertClient(getContext().getApplicationContext(), URLRedirector.getURL(agencyId))
                .getAgencyMessages(Utils.getSplitString(agencyId), API_KEY, Constants.UNIX_TIME)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(messages -> {
                    for (SavedDataForStop favorite : agencyFavorites) {
                        // For example, agency "a", stop "12" and route "5" give the key "a125".
                        String key = agencyId + favorite.getStopId() + favorite.getRouteId();
                        // A favorite with no matching message has its key removed, so an alert
                        // that has ended is cleared on the next fetch.
                        if (!Utils.sortMessages(messages, favorite.getStopId(), favorite.getRouteId()).isEmpty()) {
                            serviceMessages.add(key);
                        } else {
                            serviceMessages.remove(key);
                        }
                    }
                    // The whole set is handed over after each agency answers, so the marks from
                    // agencies that answered earlier stay in place.
                    favoritesAdapter.setServiceAlerts(serviceMessages);
                }, throwable -> Log.e(TAG, "Error getting service alerts", throwable)));
    }

    private void showNoData() {
        if (favoritesAdapter.getItemCount() == 0) {
            noData.setVisibility(View.VISIBLE);
        } else {
            noData.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the detail screen with the same extras a Nearby row passes, -1 for any time that is
     * not known.
     */
    @Override
    public void onFavoriteCellClick(SavedDataForStop savedStop, Prediction prediction) {
        Intent intent = new Intent(getActivity(), NBDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(NBDetailActivity.BUNDLE_AGENCY_ID, savedStop.getAgencyId());
        bundle.putString(NBDetailActivity.BUNDLE_AGENCY_NAME, savedStop.getAgencyName());
        bundle.putString(NBDetailActivity.BUNDLE_ROUTE_ID, savedStop.getRouteId());
        bundle.putString(NBDetailActivity.BUNDLE_ROUTE_NAME, savedStop.getRouteName());
        bundle.putString(NBDetailActivity.BUNDLE_STOP_ID, savedStop.getStopId());
        bundle.putString(NBDetailActivity.BUNDLE_STOP_NAME, savedStop.getStopName());
        bundle.putString(NBDetailActivity.BUNDLE_DIRECTION_ID, savedStop.getDirectionId());
        bundle.putString(NBDetailActivity.BUNDLE_DIRECTION_NAME, savedStop.getDirectionName());
        bundle.putString("logo", savedStop.getLogo());
        // The three times are set before the checks so that every key is present even when the
        // prediction has fewer values.
        bundle.putInt(NBDetailActivity.BUNDLE_PREDICTION_TIME_ONE, -1);
        bundle.putInt(NBDetailActivity.BUNDLE_PREDICTION_TIME_TWO, -1);
        bundle.putInt(NBDetailActivity.BUNDLE_PREDICTION_TIME_THREE, -1);
        // With a null prediction or null values, all three times stay -1 and the layover flag is
        // left out. For example, two values fill TIME_ONE and TIME_TWO and leave TIME_THREE at -1.
        if (prediction != null && prediction.getValues() != null) {
            List<Value> values = prediction.getValues();
            // The layover flag comes only from the first value. It is skipped when null, because
            // putBoolean unboxes it to a primitive.
            if (values.size() > 0 && values.get(0).isAffectedByLayover() != null) {
                bundle.putBoolean(NBDetailActivity.BUNDLE_AFFECTED_OVERLAY, values.get(0).isAffectedByLayover());
            }
            if (values.size() > 0 && values.get(0).getMinutes() != null) {
                bundle.putInt(NBDetailActivity.BUNDLE_PREDICTION_TIME_ONE, values.get(0).getMinutes());
            }
            if (values.size() > 1 && values.get(1).getMinutes() != null) {
                bundle.putInt(NBDetailActivity.BUNDLE_PREDICTION_TIME_TWO, values.get(1).getMinutes());
            }
            if (values.size() > 2 && values.get(2).getMinutes() != null) {
                bundle.putInt(NBDetailActivity.BUNDLE_PREDICTION_TIME_THREE, values.get(2).getMinutes());
            }
        }
        intent.putExtras(bundle);
        // The answer comes back through onActivityResult below.
        startActivityForResult(intent, REQUEST_CODE_DETAIL);
    }

    @Override
    public void favoriteRouteRemoved(int position) {
        // Only the empty view is refreshed here.
        showNoData();
    }

    /**
     * The detail screen answers with the removed favorite's agency + route + stop + direction key.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_DETAIL && resultCode == Activity.RESULT_OK && data != null) {
            // If the extra is absent, removedKey is null and equals never matches, so nothing is
            // removed.
            String removedKey = data.getStringExtra("favoriteRemoved");
            for (int i = 0; i < favorites.size(); i++) {
                SavedDataForStop favorite = favorites.get(i);
                // This key puts route before stop, unlike the alert key, and it must match the key
                // the detail screen builds. For example, "a" + "5" + "12" + "0" gives "a5120".
                String key = favorite.getAgencyId() + favorite.getRouteId() + favorite.getStopId() + favorite.getDirectionId();
                if (key.equals(removedKey)) {
                    // The adapter gets the row's index, and the break stops at the first match.
                    favoritesAdapter.itemWasRemoved(i);
                    break;
                }
            }
        }
    }
}
