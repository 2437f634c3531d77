/*
 * Lets the user pick a transit agency, route, direction and stop, or type a stop code, and then
 * polls for arrival predictions shown in a RecyclerView. Loading cascades fetchAgencyList,
 * fetchAgencyDetail, fetchRouteList, fetchStopAndDirectionList, sortStops, then the prediction
 * poll. Each step clears its own and all later state, then picks the item whose index is saved in
 * NBSharedPreferences, falling back to 0 when out of range. A pick in NBTransitSelectionActivity
 * returns a position to onActivityResult, which restarts the cascade from that level. The stop
 * poll and the stop-code poll never run together; onPause cancels every request and onResume
 * restarts loading.
 */
package com.melvora.mobile.UI;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.swipe.util.Attributes;
import com.google.gson.Gson;
import com.melvora.mobile.DataAdapters.NBNearbyDataAdapter;
import com.melvora.mobile.DataAdapters.StopAndRouteHolder;
import com.melvora.mobile.Model.Agency;
import com.melvora.mobile.Model.AgencyList;
import com.melvora.mobile.Model.Direction;
import com.melvora.mobile.Model.Message;
import com.melvora.mobile.Model.Msg;
import com.melvora.mobile.Model.NBRouteList;
import com.melvora.mobile.Model.NBStopAndDirectionsList;
import com.melvora.mobile.Model.Prediction;
import com.melvora.mobile.Model.Route;
import com.melvora.mobile.Model.SavedTransitData;
import com.melvora.mobile.Model.Stop;
import com.melvora.mobile.Model.Value;
import com.melvora.mobile.R;
import com.melvora.mobile.Rest.NBHttpOperation;
import com.melvora.mobile.Util.Constants;
import com.melvora.mobile.Util.NBDatabaseController;
import com.melvora.mobile.Util.NBSharedPreferences;
import com.melvora.mobile.Util.URLRedirector;
import com.melvora.mobile.Util.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NBTransitFragment extends Fragment {

    private static final String TAG = "NBTransitFragment";

    /**
     * Sent as the key argument of every API call in this class, including the service-alert
     * request.
     */
    private static final String API_KEY = "YOUR_API_KEY";

    /**
     * Faded in and out only by showLoadingIndicator, whose fade-out end also clears isUpdating.
     */
    @BindView(R.id.loading_indicator)
    ProgressBar loadingIndicator;
    @BindView(R.id.agency_value)
    TextView agencyValue;
    @BindView(R.id.route_value)
    TextView routeValue;
    @BindView(R.id.direction_value)
    TextView directionValue;
    @BindView(R.id.stop_value)
    TextView stopValue;

    @BindView(R.id.select_agency)
    View selectAgency;
    @BindView(R.id.select_route)
    View selectRoute;
    @BindView(R.id.select_direction)
    View selectDirection;
    @BindView(R.id.select_stop)
    View selectStop;

    /**
     * Light-theme and dark-theme copies of the stop-code field; onCreateView makes one visible and
     * stores it in selectedStopIdValue.
     */
    @BindView(R.id.stop_id)
    AppCompatEditText stopIdValue;
    @BindView(R.id.stop_id_dark)
    AppCompatEditText stopIdValueDark;
    @BindView(R.id.stop_id_clear)
    View stopIdClear;
    @BindView(R.id.stop_id_divider)
    View stopIdDivider;

    /**
     * Shown only when the agency detail reports that selection by stop code is allowed.
     */
    @BindView(R.id.stop_id_layout)
    View stopIdLayout;

    @BindView(R.id.route_label)
    TextView routeLabel;
    @BindView(R.id.direction_label)
    TextView directionLabel;
    @BindView(R.id.stop_label)
    TextView stopLabel;

    @BindView(R.id.parent)
    View parent;

    /**
     * At most one of the list layout and the no-predictions view is visible; clearPredictions
     * hides both until the next result.
     */
    @BindView(R.id.transit_list_layout)
    View predictionListLayout;

    @BindView(R.id.transit_list)
    RecyclerView predictionList;
    @BindView(R.id.no_predictions)
    View noPredictions;


    /**
     * Sent with startActivityForResult so onActivityResult knows which list the returned position
     * indexes.
     */
    private static final int REQUEST_CODE_AGENCY = 0;
    private static final int REQUEST_CODE_ROUTE = 1;
    private static final int REQUEST_CODE_DIRECTION = 2;
    private static final int REQUEST_CODE_STOP = 3;


    /**
     * Set true when a poll tick fires and false when the loading indicator finishes fading out or
     * the error dialog's retry runs; refresh does nothing while it is true.
     */
    private boolean isUpdating = false;
    /**
     * Set false by onActivityResult, which already started the needed request, so the onResume
     * that follows the selection screen skips one reload and sets it back to true.
     */
    private boolean fetchPredictionsOnResume = true;
    /**
     * True while the stop-code poll is the source of predictions; refresh and onResume use it to
     * choose which poll to restart.
     */
    private boolean useStopCodeForPredictions = false;

    private NBHttpOperation.NBApiInterface http;
    private NoDataDialog errorDialog;
    private ErrorFeedBack errorMsg;

    private AppCompatEditText selectedStopIdValue;

    private NBSharedPreferences pref;
    private NBDatabaseController realm;

    private Gson gson;

    private NBNearbyDataAdapter predictionAdapter;

    /**
     * Lists handed to the selection screen; the position it returns indexes into the matching
     * list.
     */
    private ArrayList<AgencyList> agencyList;
    private ArrayList<NBRouteList> routeList;
    private ArrayList<Direction> directionList;
    private ArrayList<Stop> stopList;

    /**
     * Agency revision from the detail request, reset to -1 by clearAgencyDetails; stored with
     * every cached list and compared with the revision of cached stop data.
     */
    private int agencyRev;
    private String selectedAgencyId = null;
    private String selectedAgencyName = null;
    /**
     * The agency, route, direction and stop objects are kept to build the placeholder prediction
     * shown when a stop has no predictions.
     */
    private Agency agencyObj;
    private String selectedRouteId = null;
    private String selectedRouteName = null;
    private Route routeObj;
    private String selectedDirectionId = null;
    private String selectedDirectionName = null;
    private Direction directionObj;
    private String selectedStopId = null;
    private String selectedStopName = null;
    /**
     * Text last submitted in the stop-code field, used by the stop-code poll.
     */
    private String selectedStopCodeId = null;
    private Stop stopObj;

    /**
     * Agency, route, stop and direction ids joined with no separator, rebuilt whenever sortStops
     * picks a stop.
     */
    private String favStopKey;

    /**
     * Whole stop-and-direction response, kept so a new direction choice can re-filter stops
     * without another request.
     */
    private NBStopAndDirectionsList stopAndDirectionList;

    /**
     * Latest non-empty service-alert response, emptied by clearPredictions.
     */
    private List<Message> serviceAlertAgencyMessages;

    /**
     * One subscription per request kind; each fetch method cancels its own earlier subscription
     * before starting a new one, and unSubscribe cancels all seven.
     */
    private Subscription subAgencyList;
    private Subscription subAgencyDetails;
    private Subscription subRouteList;
    private Subscription subStopAndDirectionList;
    private Subscription subPrediction;
    private Subscription subPredictionByStopCode;
    private Subscription subServiceAlerts;

    /**
     * Reused holder for the single placeholder prediction, cleared before each reuse.
     */
    private List<Prediction> noPredictionList = new ArrayList<>();

    /**
     * Inflates and binds the layout, wires the selectors, the stop-code field and the prediction
     * list; no data is loaded here, onResume starts that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.nb_transit_fragment, container, false);

        ButterKnife.bind(this, view);

        setHasOptionsMenu(true);

        // Each selector opens the selection screen only after its list has loaded and an item is
        // selected, passing the list and the current name so the screen can show it.
        selectAgency.setOnClickListener(v -> {

            if(selectedAgencyName != null && agencyList != null && !agencyList.isEmpty()) {

                Intent intent = new Intent(getContext(), NBTransitSelectionActivity.class);
                intent.putExtra("agency_list", agencyList);
                intent.putExtra("value", selectedAgencyName);
                startActivityForResult(intent, REQUEST_CODE_AGENCY);
                hideKeyboard();
            }

        });

        selectRoute.setOnClickListener(v -> {

            if(selectedRouteName != null && routeList != null && !routeList.isEmpty()) {
                Intent intent = new Intent(getContext(), NBTransitSelectionActivity.class);
                intent.putExtra("route_list", routeList);
                intent.putExtra("value", selectedRouteName);
                startActivityForResult(intent, REQUEST_CODE_ROUTE);
                hideKeyboard();
            }

        });

        selectDirection.setOnClickListener(v -> {

            if(selectedDirectionName != null && directionList != null && !directionList.isEmpty()) {
                Intent intent = new Intent(getContext(), NBTransitSelectionActivity.class);
                intent.putExtra("direction_list", directionList);
                intent.putExtra("value", selectedDirectionName);
                startActivityForResult(intent, REQUEST_CODE_DIRECTION);
                hideKeyboard();
            }

        });

        selectStop.setOnClickListener(v -> {

            if(selectedStopName != null && stopList != null && !stopList.isEmpty()) {
                Intent intent = new Intent(getContext(), NBTransitSelectionActivity.class);
                intent.putExtra("stop_list", stopList);
                intent.putExtra("value", selectedStopName);
                startActivityForResult(intent, REQUEST_CODE_STOP);
                hideKeyboard();
            }

        });

        // Single mode lets only one row's swipe layout be open at a time.
        predictionAdapter = new NBNearbyDataAdapter(getActivity());
        predictionAdapter.setMode(Attributes.Mode.Single);

        predictionList.setLayoutManager(new LinearLayoutManager(getContext()));
        predictionList.setAdapter(predictionAdapter);
        // The RecyclerView does not take part in nested scrolling with an enclosing scrolling
        // parent.
        predictionList.setNestedScrollingEnabled(false);

        // Returning false lets the touch continue to child views after the keyboard is hidden.
        view.setOnTouchListener((v, motionEvent) -> {
            hideKeyboard();
            return false;
        });

        stopIdClear.setOnClickListener(v -> {
            deleteStopCode();
            hideKeyboard();
        });

        // The stop-code field stays hidden until the agency detail allows stop codes.
        disableStopCode();

        if("light".equals(NBSharedPreferences.getInstance(getContext()).getTheme())) {
            stopIdValue.setVisibility(View.VISIBLE);
            stopIdValueDark.setVisibility(View.GONE);
            selectedStopIdValue = stopIdValue;
        }else{
            stopIdValue.setVisibility(View.GONE);
            stopIdValueDark.setVisibility(View.VISIBLE);
            selectedStopIdValue = stopIdValueDark;
        }

        // On Done, an empty field or no agency yet drops back to the stop poll through
        // deleteStopCode; otherwise the typed code starts the stop-code poll. Returning false
        // keeps the default editor handling.
        selectedStopIdValue.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if(actionId == EditorInfo.IME_ACTION_DONE){
                hideKeyboard();
                if(selectedAgencyId == null || selectedStopIdValue.getText() == null || selectedStopIdValue.getText().length() == 0){
                    deleteStopCode();
                }else{
                    selectedStopCodeId = selectedStopIdValue.getText().toString();
                    fetchPredictionByStopCode(selectedAgencyId, selectedStopCodeId);
                }
            }
            return false;
        });

        return view;

    }

    /**
     * Creates shared helpers lazily, then restarts loading. For example, with stop-code mode on,
     * agency "A" and code "123", the stop-code poll resumes; with mode off and all four ids set,
     * the stop poll resumes; with any id missing, everything reloads from the agency list.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(gson == null){
            gson = new Gson();
        }

        if(pref == null){
            pref = NBSharedPreferences.getInstance(getContext());
        }

        if(realm == null){
            realm = NBDatabaseController.getInstance(getActivity());
        }


        if(fetchPredictionsOnResume){
            if(!useStopCodeForPredictions || selectedAgencyId == null || selectedStopCodeId == null){
                if (selectedAgencyId == null || selectedRouteId == null || selectedStopId == null || selectedDirectionId == null) {
                    fetchAgencyList();
                }else{
                    fetchPredictionForTransitStop(selectedAgencyId, selectedRouteId, selectedStopId, selectedDirectionId);
                }
            }else{
                fetchPredictionByStopCode(selectedAgencyId, selectedStopCodeId);
            }
        }else{
            // Skips exactly one reload, after a selection result, and re-arms the next.
            fetchPredictionsOnResume = true;
        }

        hideKeyboard();
        // Also lets isUpdating reset once the fade-out ends.
        showLoadingIndicator(false);
    }

    @Override
    public void onPause(){
        super.onPause();
        // Stops all polling and pending requests while the fragment is not resumed.
        unSubscribe();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The "result" extra holds the chosen position. Any pick leaves stop-code mode and shows
        // the route, direction and stop selectors again.
        if(data != null && data.getExtras().get("result") != null){
            int position = (Integer) data.getExtras().get("result");
            fetchPredictionsOnResume = false;
            clearStopCode();
            useStopCodeForPredictions = false;
            showNonStopCodeParams();

            // An exception from a lookup, such as a null list or an out-of-range position, is
            // printed and the rest of that case is skipped.
            try {
                switch (requestCode) {

                    // New agency: saved route, direction and stop indexes reset to 0 so the
                    // cascade started by fetchAgencyDetail lands on the first item of each list.
                    case REQUEST_CODE_AGENCY:
                        selectedAgencyId = agencyList.get(position).getId();
                        selectedAgencyName = agencyList.get(position).getName();
                        agencyValue.setText(selectedAgencyName);
                        fetchAgencyDetail(selectedAgencyId);
                        pref.setSelectedAgency(position);
                        pref.setSelectedRoute(0);
                        pref.setSelectedDir(0);
                        pref.setSelectedStop(0);
                        break;

                    case REQUEST_CODE_ROUTE:
                        selectedRouteId = routeList.get(position).getId();
                        selectedRouteName = routeList.get(position).getTitle();
                        // Serialising the route list item with Gson and reading it back converts
                        // it to a Route with the same JSON fields.
                        String routeJson = gson.toJson(routeList.get(position));
                        routeObj = gson.fromJson(routeJson, Route.class);
                        routeValue.setText(selectedRouteName);
                        fetchStopAndDirectionList(selectedAgencyId, selectedRouteId);
                        pref.setSelectedRoute(position);
                        pref.setSelectedDir(0);
                        pref.setSelectedStop(0);
                        break;

                    // No request is needed; stops come from the kept stopAndDirectionList. The
                    // saved stop index must be 0 before sortStops runs, because sortStops reads it
                    // to pick the stop.
                    case REQUEST_CODE_DIRECTION:
                        selectedDirectionId = directionList.get(position).getId();
                        selectedDirectionName = directionList.get(position).getName();
                        directionObj = directionList.get(position);
                        directionValue.setText(selectedDirectionName);
                        pref.setSelectedStop(0);
                        sortStops(stopAndDirectionList.getStops(), directionList.get(position));
                        pref.setSelectedDir(position);
                        break;

                    // A chosen stop starts a fresh poll at once, clearing the old predictions
                    // first.
                    case REQUEST_CODE_STOP:
                        selectedStopId = stopList.get(position).getId();
                        selectedStopName = stopList.get(position).getName();
                        String stopJson = gson.toJson(stopList.get(position));
                        stopObj = gson.fromJson(stopJson, Stop.class);
                        stopValue.setText(selectedStopName);
                        fetchPredictionForTransitStopFirstTime(selectedAgencyId, selectedRouteId, selectedStopId, selectedDirectionId);
                        pref.setSelectedStop(position);
                        break;

                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_transit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Tints the refresh icon white with SRC_IN so it keeps its shape but takes the new colour.
        MenuItem menuItem = menu.findItem(R.id.menu_refresh);
        Drawable newIcon = menuItem.getIcon();
        newIcon.setColorFilter( getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        menuItem.setIcon(newIcon);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){

            case R.id.menu_refresh:
                refresh();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }

    }

    /**
     * Same choice as onResume, but ignored while a poll is updating, and the loading indicator is
     * shown when a poll restarts; the full reload path does not show it.
     */
    private void refresh(){
        if(!isUpdating) {
            if(!useStopCodeForPredictions || selectedAgencyId == null || selectedStopCodeId == null){
                if (selectedAgencyId == null || selectedRouteId == null || selectedStopId == null || selectedDirectionId == null) {
                    fetchAgencyList();
                }else{
                    fetchPredictionForTransitStop(selectedAgencyId, selectedRouteId, selectedStopId, selectedDirectionId);
                    showLoadingIndicator(true);
                }
            }else{
                fetchPredictionByStopCode(selectedAgencyId, selectedStopCodeId);
                showLoadingIndicator(true);
            }
        }
    }

    /**
     * Drops every selection and prediction, then loads agencies. selectedAgencyId has just been
     * nulled by clearAgency, so getURL receives null here.
     */
    private void fetchAgencyList(){
        clearAgency();
        clearAgencyDetails();
        clearRoute();
        clearDirection();
        clearStop();
        clearPredictions();

        if(subAgencyList != null && !subAgencyList.isUnsubscribed()) {
            subAgencyList.unsubscribe();
        }

        // retry(1) resubscribes once after a failure before onError shows the retry dialog.
        subAgencyList = NBHttpOperation.getClient(URLRedirector.getURL(selectedAgencyId))
                .getAgencyList(API_KEY, Constants.UNIX_TIME)
                .retry(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Subscriber<List<AgencyList>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.e(TAG, "Error getting agency list", e);
                                errorDialog();
                            }

                            @Override
                            public void onNext(List<AgencyList> agencyLists) {
                                // The field is an ArrayList because it goes into an Intent extra,
                                // so the response list must be an ArrayList for this cast.
                                agencyList = (ArrayList<AgencyList>) agencyLists;
                                // Out-of-range saved index falls back to the first agency, e.g.
                                // saved 5 with three agencies gives index 0.
                                if (pref.getSelectedAgency() >= agencyLists.size()) {
                                    pref.setSelectedAgency(0);
                                }
                                selectedAgencyId = agencyLists.get(pref.getSelectedAgency()).getId();
                                selectedAgencyName = agencyLists.get(pref.getSelectedAgency()).getName();
                                agencyValue.setText(selectedAgencyName);

                                // Agencies with a non-empty Nxbs2RedirectUrl are registered with
                                // URLRedirector, only while its cnbAgencies collection is empty,
                                // so a later reload registers nothing new.
                                if (URLRedirector.cnbAgencies.size() == 0) {
                                    for (AgencyList list : agencyLists) {
                                        if (list.getNxbs2RedirectUrl() != null && list.getNxbs2RedirectUrl().length() > 0) {
                                            URLRedirector.saveCNBAgency(list.getId(), list.getNxbs2RedirectUrl());
                                        }
                                    }
                                }

                                fetchAgencyDetail(selectedAgencyId);
                            }
                        }
                );
    }

    /**
     * Loads one agency's detail to learn its stop-code support and revision, then continues to the
     * route list. retry(5) allows five resubscriptions before the retry dialog.
     */
    private void fetchAgencyDetail(String agencyId){
        clearAgencyDetails();
        clearRoute();
        clearDirection();
        clearStop();
        clearPredictions();

        if(subAgencyDetails != null && !subAgencyDetails.isUnsubscribed()) {
            subAgencyDetails.unsubscribe();
        }

        subAgencyDetails = NBHttpOperation.getClient(URLRedirector.getURL(agencyId))
                .getAgencyDetail(agencyId, API_KEY, Constants.UNIX_TIME)
                .retry(5)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Subscriber<Agency>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.e(TAG, "Error getting agency details", e);
                                errorDialog();
                            }

                            @Override
                            public void onNext(Agency agency) {
                                // A null or false flag hides and clears the stop-code field; only
                                // true shows it.
                                if(agency.getAllowsSelectionByStopCode() == null){
                                    disableStopCode();
                                }else if(agency.getAllowsSelectionByStopCode()){
                                    enabledStopCode();
                                }else{
                                    disableStopCode();
                                }

                                // The revision must be stored before fetchRouteList, which caches
                                // with it.
                                agencyRev = agency.getRev();
                                agencyObj = agency;
                                fetchRouteList(agencyId, agencyRev);
                            }
                        }
                );

    }

    /**
     * Loads routes for the agency, skips hidden ones, selects the saved route and continues to
     * stops and directions.
     */
    private void fetchRouteList(String agencyId, int agencyRev){
        clearRoute();
        clearDirection();
        clearStop();
        clearPredictions();

        realm.getData(agencyId);

        if(subRouteList != null && !subRouteList.isUnsubscribed()){
            subRouteList.unsubscribe();
        }

        subRouteList = NBHttpOperation.getClient(URLRedirector.getURL(agencyId))
                .getRoueList(Utils.getSplitString(agencyId), API_KEY, Constants.UNIX_TIME)
                .retry(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<NBRouteList>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Error getting route list", e);
                        errorDialog();
                    }

                    @Override
                    public void onNext(List<NBRouteList> list) {

                        ArrayList<NBRouteList> routeLists = new ArrayList<>();

                        for(NBRouteList route: list){
                            if(!route.isHidden()){
                                routeLists.add(route);
                            }
                        }

                        routeList = routeLists;
                        // Saved route index is checked against the filtered list, so hidden routes
                        // never shift the selection out of range.
                        if(pref.getSelectedRoute() >= routeList.size()) {
                            pref.setSelectedRoute(0);
                        }

                        selectedRouteId = routeList.get(pref.getSelectedRoute()).getId();
                        selectedRouteName = routeList.get(pref.getSelectedRoute()).getTitle();
                        routeValue.setText(selectedRouteName);
                        String routeJson = gson.toJson(routeList.get(pref.getSelectedRoute()));
                        routeObj = gson.fromJson(routeJson, Route.class);

                        // The cached copy is the whole response, hidden routes included, keyed by
                        // agency id and tagged with the current revision.
                        realm.cacheRouteList(selectedAgencyId, "transit", agencyRev, selectedAgencyId, gson.toJson(list));

                        fetchStopAndDirectionList(agencyId, selectedRouteId);

                    }
                });
    }

    /**
     * Loads stops and directions for one route. A cached entry keyed by agency id plus route id
     * with a revision other than agencyRev, e.g. cached 7 and current 8, removes all cached data
     * of the agency; the new response is cached again in onNext. Failures show the feedback
     * dialog, which has no retry.
     */
    private void fetchStopAndDirectionList(String agencyId, String routeId){
        clearDirection();
        clearStop();
        clearPredictions();

        SavedTransitData data = realm.getData(agencyId+routeId);
        if(data != null){
            if(data.getRev() != agencyRev){
                realm.removeAllDataOfAgency(selectedAgencyId);
            }
        }

        if(subStopAndDirectionList != null && !subStopAndDirectionList.isUnsubscribed()) {
            subStopAndDirectionList.unsubscribe();
        }

        subStopAndDirectionList = NBHttpOperation.getClient(URLRedirector.getURL(agencyId))
                .getStopandDirectionList(Utils.getSplitString(agencyId), routeId, API_KEY, Constants.UNIX_TIME)
                .retry(3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NBStopAndDirectionsList>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Error getting stop and direction list", e);
                        errorDialogMsg();
                    }

                    @Override
                    public void onNext(NBStopAndDirectionsList list) {

                        stopAndDirectionList = list;
                        directionList = new ArrayList<>();

                        // Only directions flagged for UI are offered and indexed by the saved
                        // direction position.
                        for(Direction direction : list.getDirections()){
                            if(direction.getUseForUi()){
                                directionList.add(direction);
                            }
                        }

                        if(pref.getSelectedDir() >= directionList.size()) {
                            pref.setSelectedDir(0);
                        }

                        selectedDirectionId = directionList.get(pref.getSelectedDir()).getId();
                        selectedDirectionName = directionList.get(pref.getSelectedDir()).getName();
                        directionObj = directionList.get(pref.getSelectedDir());

                        directionValue.setText(selectedDirectionName);

                        realm.cacheRouteList(agencyId+routeId, "transit", agencyRev, selectedAgencyId, gson.toJson(list));

                        // Stops are filtered for the chosen direction, which then starts the
                        // prediction poll.
                        sortStops(stopAndDirectionList.getStops(), directionList.get(pref.getSelectedDir()));

                    }
                });
    }

    /**
     * Builds the stop list for a direction in the direction's own order, matching ids
     * case-insensitively and skipping hidden stops; a stop listed twice appears twice. For
     * example, direction stops ["b","a"] with stops a, b, c gives [b, a].
     */
    private void sortStops(Stop[] stops, Direction direction){
        clearStop();
        clearPredictions();

        stopList = new ArrayList<>();

        for(String assignedStop : direction.getStops()){
            for(Stop stop : stops){
                if(stop.getId().equalsIgnoreCase(assignedStop)){
                    if(!stop.isHidden()){
                        stopList.add(stop);
                    }
                }
            }
        }

        if(pref.getSelectedStop() >= stopList.size()) {
            pref.setSelectedStop(0);
        }

        // An empty stop list makes get(0) throw; that case ends here with no dialog and no poll,
        // while any other failure shows the feedback dialog.
        try {
            selectedStopId = stopList.get(pref.getSelectedStop()).getId();
            selectedStopName = stopList.get(pref.getSelectedStop()).getName();
            String stopJson = gson.toJson(stopList.get(pref.getSelectedStop()));
            stopObj = gson.fromJson(stopJson, Stop.class);
            stopValue.setText(selectedStopName);

            favStopKey = selectedAgencyId + selectedRouteId + selectedStopId + selectedDirectionId;
            fetchPredictionForTransitStopFirstTime(selectedAgencyId, selectedRouteId, selectedStopId, selectedDirectionId);
        }catch (Exception e){
            if(stopList.size() != 0){
                errorDialogMsg();
            }
        }

    }

    /**
     * Empties the list first, so predictions of an earlier stop never stay on screen while the new
     * poll waits for its first result; refresh and onResume call fetchPredictionForTransitStop
     * directly and keep the old rows meanwhile.
     */
    private void fetchPredictionForTransitStopFirstTime(String agencyId ,String routeId, String stopId, String directionId){
        clearPredictions();
        fetchPredictionForTransitStop(agencyId, routeId, stopId, directionId);
    }

    /**
     * Polls predictions for one agency, route, stop and direction. interval fires at once and then
     * every getTime() seconds, each tick sending one request through flatMap. With no retry, one
     * failed request ends the poll and shows the retry dialog.
     */
    private void fetchPredictionForTransitStop(String agencyId ,String routeId, String stopId, String directionId){

        if(subPrediction != null && !subPrediction.isUnsubscribed()){
            subPrediction.unsubscribe();
        }
        // Only one of the stop poll and the stop-code poll runs, else each replaces the other's list.
        if(subPredictionByStopCode != null){
            subPredictionByStopCode.unsubscribe();
        }

        subPrediction = Observable.interval(0, NBSharedPreferences.getInstance(getContext()).getTime(), TimeUnit.SECONDS)
                .flatMap(number -> {
                    isUpdating = true;
                    return NBHttpOperation.getClient(URLRedirector.getURL(agencyId))
                            .getPredictionForSelectedStop(Utils.getSplitString(agencyId), routeId, stopId, directionId, API_KEY, Constants.UNIX_TIME);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Prediction>>(){
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Error getting prediction for stop list", e);
                        showLoadingIndicator(false);
                        errorDialog();
                    }

                    @Override
                    public void onNext(List<Prediction> predictions) {

                        showLoadingIndicator(false);
                        // A stop-poll result always puts the fragment back out of stop-code mode.
                        useStopCodeForPredictions = false;

                        // An empty result is replaced by one placeholder prediction built from the
                        // kept agency, route and stop, with a single Value carrying only the
                        // direction, and passed through setPredictions like a real result.
                        if(predictions.size() > 0){
                            setPredictions(predictions);
                        }else{

                            if(noPredictionList.size() > 0){
                                noPredictionList.clear();
                            }

                            Prediction prediction = new Prediction();
                            prediction.setAgency(agencyObj);
                            prediction.setRoute(routeObj);
                            prediction.setStop(stopObj);

                            List<Value> valueList = new ArrayList<>();
                            Value value = new Value();
                            value.setDirection(directionObj);
                            valueList.add(value);

                            prediction.setValues(valueList);

                            noPredictionList.add(prediction);

                            setPredictions(noPredictionList);

                        }
                    }
                });

        // Service alerts are requested once per poll start, for the selected stop and route fields
        // rather than the parameters.
        List<StopAndRouteHolder> stopAndRouteHolderList = new ArrayList<>();
        stopAndRouteHolderList.add(new StopAndRouteHolder(selectedStopId, selectedRouteId));
        fetchAgencyMessage(selectedAgencyId, stopAndRouteHolderList);

    }

    /**
     * Polls predictions for a typed stop code on the same interval as the stop poll. The URL comes
     * from selectedAgencyId while the request uses the agencyId argument.
     */
    private void fetchPredictionByStopCode(String agencyId, String stopCode){

        if(subPredictionByStopCode != null && !subPredictionByStopCode.isUnsubscribed()){
            subPredictionByStopCode.unsubscribe();
        }
        if(subPrediction != null){
            subPrediction.unsubscribe();
        }

        subPredictionByStopCode = Observable.interval(0, NBSharedPreferences.getInstance(getContext()).getTime(), TimeUnit.SECONDS)
                .flatMap(number -> {
                    isUpdating = true;
                    return NBHttpOperation.getClient(URLRedirector.getURL(selectedAgencyId))
                            .getPredictionsByStopCode(Utils.getSplitString(agencyId), stopCode, API_KEY, Constants.UNIX_TIME);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Prediction>>(){
                    @Override
                    public void onCompleted() {

                    }

                    // On failure the no-predictions view and the alert dialog show, the selectors
                    // stay hidden and stop-code mode stays on, so refresh and onResume try the
                    // same code again.
                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Error getting prediction for stop list stop code", e);
                        showLoadingIndicator(false);
                        handlePredictionsError();
                        hideNonStopCodeParams();
                        AlertDialog.Builder builder;
                        // The themed dialog style is used only from Lollipop on.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            builder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
                        }else{
                            builder = new AlertDialog.Builder(getContext());
                        }
                        builder.setTitle(getString(R.string.transit_stop_code_error_title));
                        builder.setMessage(getString(R.string.transit_stop_code_error_desc));
                        builder.setPositiveButton(getString(R.string.ok), null);
                        builder.show();
                        useStopCodeForPredictions = true;
                    }

                    @Override
                    public void onNext(List<Prediction> predictions) {

                        showLoadingIndicator(false);
                        useStopCodeForPredictions = true;
                        hideNonStopCodeParams();

                        // Results are shown before the empty check, so an empty result still
                        // updates the list view state.
                        setPredictions(predictions);
                        if(predictions == null || predictions.isEmpty()){
                            return;
                        }

                        // Each prediction with both a stop and a route adds one pair; null entries
                        // and ones missing either are skipped. The alert request follows every
                        // non-empty result.
                        List<StopAndRouteHolder> stopAndRouteHolderList = new ArrayList<>();
                        for(Prediction prediction: predictions){
                            if(prediction == null){
                                continue;
                            }
                            if(prediction.getStop() == null || prediction.getRoute() == null){
                                continue;
                            }
                            String stopId = prediction.getStop().getId();
                            String routeId = prediction.getRoute().getId();
                            stopAndRouteHolderList.add(new StopAndRouteHolder(stopId, routeId));
                        }


                        fetchAgencyMessage(selectedAgencyId, stopAndRouteHolderList);

                    }

                });

    }

    /**
     * Requests agency messages and flags the given stop and route pairs. The earlier alert request
     * is cancelled even when the list is empty and nothing new is sent. A failed request, or an
     * empty response, leaves the current flags and messages unchanged.
     */
    private void fetchAgencyMessage(String agencyId, List<StopAndRouteHolder> stopAndRouteHolderList){
        if(subServiceAlerts != null && !subServiceAlerts.isUnsubscribed()) {
            subServiceAlerts.unsubscribe();
        }

        if(stopAndRouteHolderList == null || stopAndRouteHolderList.isEmpty()){
            return;
        }

        subServiceAlerts = NBHttpOperation.getServiceAlertClient(getContext().getApplicationContext(), URLRedirector.getURL(agencyId))
                .getAgencyMessages(Utils.getSplitString(agencyId), API_KEY, Constants.UNIX_TIME)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Message>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<Message> messages) {
                        if(messages == null || messages.isEmpty()){
                            return;
                        }
                        serviceAlertAgencyMessages = messages;
                        setServiceAlerts(agencyId, stopAndRouteHolderList);
                    }
                });

    }

    /**
     * Builds alert keys by joining agency id, stop id and route id with no separator, e.g. "a1",
     * "55" and "9" give "a1559", for each pair that Utils.sortMessages matches with at least one
     * message. The set removes duplicate pairs before the adapter receives it.
     */
    private void setServiceAlerts(String agencyId, List<StopAndRouteHolder> stopAndRouteHolderList){
        if(stopAndRouteHolderList == null || stopAndRouteHolderList.isEmpty() || serviceAlertAgencyMessages == null){
            return;
        }

        Set<String> serviceAlertList = new HashSet<>();

        for(StopAndRouteHolder stopAndRouteHolder: stopAndRouteHolderList){
            List<Msg> message = Utils.sortMessages(serviceAlertAgencyMessages, stopAndRouteHolder.stopId, stopAndRouteHolder.routeId);
            if(message == null || message.isEmpty()){
                continue;
            }
            serviceAlertList.add(agencyId+stopAndRouteHolder.stopId+stopAndRouteHolder.routeId);
        }
        predictionAdapter.setServiceAlerts(serviceAlertList);

    }

    /**
     * When Utils.predictionHasValues accepts the list, destinations are separated, rows are sorted
     * by departure and any prediction with no agency gets one built from the selected id and name;
     * otherwise the no-predictions view is shown. Exceptions are printed and the views keep
     * whatever state was reached.
     */
    private void setPredictions(List<Prediction> predictions){

        try{
            if(Utils.predictionHasValues(predictions)){
                predictionListLayout.setVisibility(View.VISIBLE);
                noPredictions.setVisibility(View.GONE);
                predictions = Utils.separateDestinations(predictions);
                predictions = Utils.sortPredictionsByDeparture(predictions);
                for(Prediction prediction: predictions){
                    if(prediction.getAgency() == null){
                        Agency agency = new Agency();
                        agency.setName(selectedAgencyName);
                        agency.setId(selectedAgencyId);
                        prediction.setAgency(agency);
                    }
                }
                predictionAdapter.setPredictions(predictions);
            }else{
                handlePredictionsError();
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    private void handlePredictionsError(){
        predictionListLayout.setVisibility(View.GONE);
        noPredictions.setVisibility(View.VISIBLE);
    }

    /**
     * Also drops the agency list, so the agency selector stays inert until a new list loads.
     */
    private void clearAgency(){

        selectedAgencyId = null;
        selectedAgencyName = null;
        agencyList = null;
        agencyObj = null;
        agencyValue.setText("");

    }

    /**
     * Resetting the revision to -1 and clearing the stop code happen with every agency change.
     */
    private void clearAgencyDetails(){

        agencyRev = -1;
        agencyObj = null;
        clearStopCode();

    }

    private void clearRoute(){

        selectedRouteId = null;
        selectedRouteName = null;
        routeList = null;
        routeObj = null;
        routeValue.setText("");

    }

    /**
     * Also drops the kept stop-and-direction response, so a direction pick needs a fresh load.
     */
    private void clearDirection(){

        selectedDirectionId = null;
        selectedDirectionName = null;
        stopAndDirectionList = null;
        directionObj = null;
        directionList = null;
        directionValue.setText("");

    }

    private void clearStop(){

        selectedStopId = null;
        selectedStopName = null;
        stopList = null;
        stopObj = null;
        stopValue.setText("");

    }

    /**
     * With a stop selected only the visible themed field is emptied; otherwise both fields are.
     * Stop-code mode is always turned off.
     */
    private void clearStopCode(){
        selectedStopCodeId = null;
        if(selectedStopId != null){
            selectedStopIdValue.setText("");
        }else{
            stopIdValue.setText("");
            stopIdValueDark.setText("");
        }
        useStopCodeForPredictions = false;
    }

    /**
     * Hides the field and its divider and clears any typed code.
     */
    private void disableStopCode(){
        stopIdLayout.setVisibility(View.GONE);
        stopIdDivider.setVisibility(View.GONE);
        clearStopCode();
    }

    private void enabledStopCode(){
        stopIdLayout.setVisibility(View.VISIBLE);
        stopIdDivider.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the value views' space in the layout, and the labels and selectors are
     * disabled so they cannot be tapped in stop-code mode.
     */
    private void hideNonStopCodeParams(){
        routeValue.setVisibility(View.INVISIBLE);
        directionValue.setVisibility(View.INVISIBLE);
        stopValue.setVisibility(View.INVISIBLE);

        routeLabel.setEnabled(false);
        directionLabel.setEnabled(false);
        stopLabel.setEnabled(false);

        selectRoute.setEnabled(false);
        selectDirection.setEnabled(false);
        selectStop.setEnabled(false);

    }

    private void showNonStopCodeParams(){
        routeValue.setVisibility(View.VISIBLE);
        directionValue.setVisibility(View.VISIBLE);
        stopValue.setVisibility(View.VISIBLE);

        routeLabel.setEnabled(true);
        directionLabel.setEnabled(true);
        stopLabel.setEnabled(true);

        selectRoute.setEnabled(true);
        selectDirection.setEnabled(true);
        selectStop.setEnabled(true);
    }

    /**
     * Empties the adapter and the kept alert messages, and hides both the list and the
     * no-predictions view.
     */
    private void clearPredictions(){
        predictionAdapter.clear();
        if(serviceAlertAgencyMessages != null){
            serviceAlertAgencyMessages.clear();
        }
        predictionListLayout.setVisibility(View.GONE);
        noPredictions.setVisibility(View.GONE);
    }

    /**
     * Cancels all seven subscriptions and hides the loading indicator, which also clears
     * isUpdating after the fade.
     */
    private void unSubscribe(){

        if(subAgencyDetails != null){
            subAgencyDetails.unsubscribe();
        }

        if(subAgencyList != null && !subAgencyList.isUnsubscribed()){
            subAgencyList.unsubscribe();
        }

        if(subRouteList != null && !subRouteList.isUnsubscribed()){
            subRouteList.unsubscribe();
        }

        if(subStopAndDirectionList != null && !subStopAndDirectionList.isUnsubscribed()){
            subStopAndDirectionList.unsubscribe();
        }

        if(subPredictionByStopCode != null && !subPredictionByStopCode.isUnsubscribed()){
            subPredictionByStopCode.unsubscribe();
        }

        if(subPrediction != null && !subPrediction.isUnsubscribed()){
            subPrediction.unsubscribe();
        }

        if(subServiceAlerts != null && !subServiceAlerts.isUnsubscribed()){
            subServiceAlerts.unsubscribe();
        }

        showLoadingIndicator(false);
    }

    /**
     * Moving focus to the parent takes it off the stop-code field before the keyboard closes. It
     * needs both the activity and the fragment view to be present.
     */
    private void hideKeyboard(){
        parent.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Shows the selectors again; in stop-code mode with a complete selection, the stop poll
     * restarts, which also cancels the stop-code poll.
     */
    private void deleteStopCode(){
        showNonStopCodeParams();
        if(useStopCodeForPredictions){
            clearStopCode();
            if(selectedAgencyId != null && selectedRouteId != null && selectedStopId != null && selectedDirectionId != null){
                fetchPredictionForTransitStopFirstTime(selectedAgencyId, selectedRouteId, selectedStopId, selectedDirectionId);
            }
        }else{
            clearStopCode();
        }
    }

    /**
     * Shows a retry dialog, replacing any earlier one. Without a fragment manager only the
     * indicator is hidden. Retry clears isUpdating first so refresh is not ignored; cancel does
     * nothing.
     */
    private void errorDialog(){
        if(getFragmentManager() == null) {
            errorDialog = null;
            showLoadingIndicator(false);
            return;
        }

        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        errorDialog = new NoDataDialog();

        errorDialog.setRetryListener(new NoDataDialog.NoConnectionActionListener() {
            @Override
            public void retry() {
                isUpdating = false;
                refresh();
                errorDialog.dismiss();
            }

            @Override
            public void cancel() {
            }
        });

        errorDialog.show(getFragmentManager(), "dialog");
        showLoadingIndicator(false);

    }

    /**
     * Shows a feedback dialog without retry, replacing any earlier one; an exception while showing
     * it is swallowed.
     */
    private void errorDialogMsg(){
        try {
            if (getFragmentManager() == null) {
                errorMsg = null;
                showLoadingIndicator(false);
                return;
            }
            if (errorMsg != null) {
                errorMsg.dismiss();
            }
            errorMsg = new ErrorFeedBack();

            errorMsg.show(getFragmentManager(), "dialog");
            showLoadingIndicator(false);
        }catch (Exception e){
            // the dialog could not be shown; ignore
        }
    }

    /**
     * Fades in over 200 ms, made visible as the fade starts, or fades out over 500 ms, gone and
     * isUpdating cleared when it ends. So refresh stays ignored for about half a second after a
     * result, and each call replaces the animator listener.
     */
    private void showLoadingIndicator(boolean show){

        if(show){

            loadingIndicator.animate()
                    .alpha(1.0f)
                    .setDuration(200)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            loadingIndicator.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {}

                        @Override
                        public void onAnimationCancel(Animator animator) {}

                        @Override
                        public void onAnimationRepeat(Animator animator) {}
                    });


        }else{

            loadingIndicator.animate()
                    .alpha(0.0f)
                    .setDuration(500)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {}

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            loadingIndicator.setVisibility(View.GONE);
                            isUpdating = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {}

                        @Override
                        public void onAnimationRepeat(Animator animator) {}
                    });

        }

    }

}
