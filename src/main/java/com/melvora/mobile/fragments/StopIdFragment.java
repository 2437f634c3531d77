/*
 * Lets the user look up arrival predictions in two ways: by walking four cascading spinners
 * (agency, route, direction, stop), or by typing a stop code. When its list is non-empty, each
 * spinner selection clears the selection below it and saves its position in shared preferences. It
 * then starts a background thread whose callback fills the next spinner; the callbacks that fill
 * lists move onto the UI thread before touching lists and adapters. Prediction requests run as
 * Handler Runnables that reschedule themselves after each usable result, and onPause removes both
 * of them. The favorite icons act on a NextBusData built from the current selection, and a status
 * TextView shows progress and errors chosen by numeric code.
 */
package com.melvora.mobile.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvora.mobile.PredictionDetailScreen;
import com.melvora.mobile.R;
import com.melvora.mobile.adapter.AgencyRouteDetailsAdapter;
import com.melvora.mobile.adapter.AgencyRouteListAdapter;
import com.melvora.mobile.adapter.AgencyStopListAdapter;
import com.melvora.mobile.adapter.NewAgencyListAdapter;
import com.melvora.mobile.adapter.NewStopIdListAdapter;
import com.melvora.mobile.adapter.StopIdListAdapter;
import com.melvora.mobile.base.BaseFragment;
import com.melvora.mobile.common.SortData;
import com.melvora.mobile.data.AgencyData;
import com.melvora.mobile.data.AgencyListData;
import com.melvora.mobile.data.AgencyRouteListData;
import com.melvora.mobile.data.DirectionData;
import com.melvora.mobile.data.MySharedPref;
import com.melvora.mobile.data.NewDataStopandDirections;
import com.melvora.mobile.data.NextBusData;
import com.melvora.mobile.data.PredictionDetailData;
import com.melvora.mobile.data.RouteData;
import com.melvora.mobile.data.RouteDirectionsData;
import com.melvora.mobile.data.RouteStopsData;
import com.melvora.mobile.data.StopData;
import com.melvora.mobile.data.StopIdData;
import com.melvora.mobile.data.ToData;
import com.melvora.mobile.thread.GetAgencyListThread;
import com.melvora.mobile.thread.GetAgencyObject;
import com.melvora.mobile.thread.GetAgencyRouteListThread;
import com.melvora.mobile.thread.GetAgencyStopDetailsThread;
import com.melvora.mobile.thread.GetByStopCode;
import com.melvora.mobile.thread.GetNewStopAndDirectionThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the callback interface of each background thread it starts, so every thread reports
 * back to this instance, often from a non-UI thread.
 */
public class StopIdFragment extends BaseFragment implements
		GetAgencyListThread.GetAgencyListThreadInterface, GetAgencyObject.GetAgencyObjectInterface,
		GetAgencyRouteListThread.GetAgencyRouteListThreadInterface,
		GetNewStopAndDirectionThread.GetNewStopAndDirectionThreadInterface,
		GetAgencyStopDetailsThread.GetAgencyStopDetailsThreadInterface, GetByStopCode.GetByStopCodeInterface,
		View.OnClickListener {

	/**
	 * list shows predictions for a stop picked through the spinners; stop_id_list shows the
	 * results of a typed stop-code lookup.
	 */
	private ListView list, stop_id_list;
	private RelativeLayout showStopID, show_stopid_route;
	private TextView infoNA, stop_code_error;
	private ImageView fav_selected, fav_unselected;
	private Spinner agency, route, directions, stops;
	private EditText stop_id;
	private MySharedPref pref;
	private Handler handle;
	private Gson gson;
	private AgencyData agencyData;
	/**
	 * Last stops-and-directions response; direction changes filter its stops locally instead of
	 * making another request.
	 */
	private NewDataStopandDirections data;
	private PredictionDetailData[] pred;
	private SortData sorter;
	private List<AgencyListData> agencyGroup;
	private List<AgencyRouteListData> routelist;
	private List<RouteDirectionsData> directionList;
	private List<StopIdData> stopList;
	/**
	 * mHomeGroupList backs stop_id_list through stopIdAdapter; mNextList backs list through
	 * stopListAdapter.
	 */
	private ArrayList<NextBusData> mHomeGroupList,mNextList;
	private NewAgencyListAdapter agencies;
	/**
	 * Favorite candidate built by setData when a stop is picked; agency, route and direction
	 * changes reset it to null so the icons fall back to unselected.
	 */
	private NextBusData mNextBusData;
	private StopIdListAdapter stopIdAdapter;
	private NewStopIdListAdapter stopListAdapter;
	private AgencyRouteListAdapter mRouteAdapter;
	private AgencyRouteDetailsAdapter mDirectionAdapter;
	private AgencyStopListAdapter mStopAdapter;
	
	/**
	 * Current selection, filled top-down. clearAgencySelection, clearRouteSelection,
	 * clearDirectionSelection and clearStopSelection each clear their own level and every level
	 * below it.
	 */
	private String agencyId, agencyName, logo, routeId, routeName, directionId,
			directionName, stopId, stopName, stopCodeId;


	/**
	 * The collections are created before the adapters, so each adapter wraps the same list
	 * instance. Later code only clears and refills these lists and never reassigns them, which is
	 * what lets notifyDataSetChanged pick up the changes.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.stop_id_fragment, container,
				false);
		handle = new Handler();
		gson = new Gson();
		sorter = SortData.getInstance();
		agencyGroup = new ArrayList<AgencyListData>();
		routelist = new ArrayList<AgencyRouteListData>();
		directionList = new ArrayList<RouteDirectionsData>();
		stopList = new ArrayList<StopIdData>();
		mHomeGroupList = new ArrayList<NextBusData>();
		mNextList = new ArrayList<NextBusData>();
		pref = MySharedPref.getInstance(getActivity()
				.getApplicationContext());
		stopIdAdapter = new StopIdListAdapter(getActivity(),
				mHomeGroupList);
		stop_id = (EditText) view.findViewById(R.id.stop_id);
		Button stop_id_button = (Button) view.findViewById(R.id.stop_id_button);
		stop_code_error = (TextView) view.findViewById(R.id.stop_code_error);
		infoNA = (TextView) view.findViewById(R.id.info_not_available);
		agency = (Spinner) view.findViewById(R.id.stop_id_agencies);
		showStopID = (RelativeLayout) view.findViewById(R.id.show_stopid_box);
		fav_selected = (ImageView) view.findViewById(R.id.fav_selected);
		fav_selected.setOnClickListener(this);
		fav_unselected = (ImageView) view.findViewById(R.id.fav_unselected);
		fav_unselected.setOnClickListener(this);
		show_stopid_route = (RelativeLayout) view
				.findViewById(R.id.show_stopid_route);
		
		// Pressing Enter in the stop-code field does the same as the lookup button.
		stop_id.setOnKeyListener(new StopId());
		
		agency.setOnItemSelectedListener(new AgencySelected());		

		route = (Spinner) view.findViewById(R.id.stop_id_route);
		route.setOnItemSelectedListener(new RouteSelected());

		directions = (Spinner) view.findViewById(R.id.stop_id_directions);
		directions.setOnItemSelectedListener(new DirectionSelected());

		stops = (Spinner) view.findViewById(R.id.stop_id_stop);
		stop_id_list = (ListView) view.findViewById(R.id.stop_id_list);
		list = (ListView) view.findViewById(R.id.stop_predictions_list);
		stops.setOnItemSelectedListener(new StopSelected());
		
		stop_id_button.setOnClickListener(new StopIdEntered());
		agencies = new NewAgencyListAdapter(getActivity(), agencyGroup);
		mRouteAdapter = new AgencyRouteListAdapter(getActivity(),
				routelist);
		mDirectionAdapter = new AgencyRouteDetailsAdapter(getActivity(),
				directionList);
		mStopAdapter = new AgencyStopListAdapter(getActivity(), stopList);
		stopListAdapter = new NewStopIdListAdapter(getActivity(),
				mNextList);
		// One listener class serves both result lists; ItemClicked tells them apart by the parent
		// view id.
		list.setOnItemClickListener(new ItemClicked());
		stop_id_list.setOnItemClickListener(new ItemClicked());
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The agency list is reloaded on every resume. Its callback re-selects the saved agency
		// position, which runs the spinner cascade again and restarts the polling that onPause
		// removed.
		new GetAgencyListThread(getActivity(), this).start();
		performMsgCheck(2);
	}

	@Override
	public void onPause() {
		super.onPause();
		hideWait();
		// Removing both Runnables stops the self-rescheduling prediction polls while the fragment
		// is not in the foreground.
		handle.removeCallbacks(detailsRunnable);
		handle.removeCallbacks(stopCodeRunnable);
		hideKeyBoard();
	}
	
	private class AgencySelected implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			agency(position);
			hideKeyBoard();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	/**
	 * Starts the cascade: the agency object request's callback shows or hides the stop-code box
	 * and then requests the route list, and that callback fills the route spinner.
	 */
	private void agency(int pos) {
		if (agencyGroup != null && agencyGroup.size() > 0) {
			clearAgencySelection();
			agencyId = agencyGroup.get(pos).id;
			agencyName = agencyGroup.get(pos).name;
			logo = agencyGroup.get(pos).logo;
			showWait(getString(R.string.initializing_data));
			
			if(agencyId!=null){
				new GetAgencyObject(getActivity(), this, agencyId).start();
				performMsgCheck(2);
			}
			
			if (mNextBusData != null) {
				mNextBusData = null;
			}
			checkFavStop(mNextBusData, pref);
			// Another agency starts from its first route, direction and stop.
			if (pos != pref.getSelectedAgency()) {
				pref.setSelectedRoute(0);
				pref.setSelectedDir(0);
				pref.setSelectedStop(0);
			}
			pref.setSelectedAgency(agency
					.getSelectedItemPosition());

			if (show_stopid_route.getVisibility() == View.GONE) {
				show_stopid_route.setVisibility(View.VISIBLE);
			}
			if (routelist != null) {
				routelist.clear();
				mRouteAdapter.notifyDataSetChanged();
			}
		}
		// Runs even when the agency list is empty, so directions, stops and predictions are always
		// emptied on an agency event.
		clearRoute();
	}

	private class RouteSelected implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			route(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	/**
	 * Clears the lower selection and then requests directions and stops for the new route;
	 * clearRoute empties the spinners below while that request runs.
	 */
	private void route(int pos) {
		if (routelist != null && routelist.size() > 0) {
			clearRouteSelection();
			routeId = routelist.get(pos).id;
			routeName = routelist.get(pos).title;
			if(agencyId!=null && routeId!=null){
				new GetNewStopAndDirectionThread(getActivity(), this, agencyId, routeId).start();
				clearRoute();
				if(mNextBusData!=null){
					mNextBusData = null;
				}
				checkFavStop(mNextBusData, pref);
				performMsgCheck(2);
			}
			pref.setSelectedRoute(
					route.getSelectedItemPosition());
		}
	}

	private class DirectionSelected implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			direction(position);

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	private void direction(int pos) {
		if (directionList != null && directionList.size() > 0) {
			// The direction object is read before the selection fields are cleared, because
			// sortStopList needs its ordered stop ids.
			RouteDirectionsData ob = directionList.get(pos);
			clearDirectionSelection();
			directionId = ob.id;
			directionName = ob.name;
			pref.setSelectedDir(directions
					.getSelectedItemPosition());

			if (data != null) {
				sortStopList(ob, data.stops);
			}
			clearStop();
			if(mNextBusData!=null){
				mNextBusData = null;
			}
			checkFavStop(mNextBusData, pref);
		}
	}

	private class StopSelected implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			stop(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	/**
	 * Cancels both pending polls so only one prediction loop runs; picking a stop therefore also
	 * ends any stop-code polling. The details request is posted with zero delay, and the favorite
	 * icon reflects the freshly built candidate.
	 */
	private void stop(int pos) {
		if (stopList != null && stopList.size() > 0) {
			clearStopSelection();
			StopIdData ob = stopList.get(pos);
			stopId = ob.id;
			stopName = ob.stopName;
			handle.removeCallbacks(stopCodeRunnable);
			handle.removeCallbacks(detailsRunnable);
			handle.postDelayed(detailsRunnable, 0);
			pref.setSelectedStop(stops
					.getSelectedItemPosition());
			checkFavStop(setData(), pref);
		}
	}

	// Requests predictions for the stop picked through the agency/route/direction/stop spinners
	private Runnable detailsRunnable = new Runnable() {
		@Override
		public void run() {
			// All three ids are required. After a selection is cleared they are null, so a run
			// that fires late sends nothing.
			if (agencyId != null && routeId != null
					&& stopId != null) {
				new GetAgencyStopDetailsThread(getActivity(), StopIdFragment.this, agencyId, routeId, stopId).start();
				performMsgCheck(2);
			}
		}
	};
	
	// Requests predictions for the stop code typed by the user
	private Runnable stopCodeRunnable = new Runnable() {
		@Override
		public void run() {
			// Blank input sends no request.
			if (stopCodeId != null && !stopCodeId.equals("")) {
				new GetByStopCode(getActivity(), StopIdFragment.this, agencyId, stopCodeId.trim()).start();
				performMsgCheck(2);
			}
		}
	};

	private class StopIdEntered implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			buttonAction();
		}
	};

	/**
	 * Empty or blank input shows the input error and sends nothing. Otherwise any pending refresh
	 * of either kind is cancelled and a stop-code lookup runs at once.
	 */
	private void buttonAction() {
		// The trimmed code is kept in stopCodeId, so every later scheduled run of stopCodeRunnable
		// reuses it. For example, input "  " becomes "" and takes the error branch.
		stopCodeId = stop_id.getText().toString().trim();
		if (stopCodeId != null && !stopCodeId.equals("")) {
			hideKeyBoard();
			handle.removeCallbacks(detailsRunnable);
			handle.removeCallbacks(stopCodeRunnable);
			handle.post(stopCodeRunnable);
		} else {
			// Both branches set the error text; the first also makes the error view visible.
			if (stop_code_error.getVisibility() == View.GONE) {
				stop_code_error.setVisibility(View.VISIBLE);
				stop_code_error.setText(getString(R.string.stop_input_error));
			} else if (stop_code_error.getVisibility() == View.VISIBLE) {
				stop_code_error.setText(getString(R.string.stop_input_error));
			}
		}
	}

	private class ItemClicked implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Clicking a stop-code result opens its details and then empties the stop-code list.
			if (parent.getId() == stop_id_list.getId()) {
				gotoDetails (mHomeGroupList.get(position));
				hideStopIdPredictions();
			} else if (parent.getId() == list.getId()) {
				gotoDetails (mNextList.get(position));
			}
		}
	}

	private class StopId implements View.OnKeyListener {
		boolean handled;

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Consumes only the Enter key-down event, so every other key still reaches the
			// EditText.
			if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode==KeyEvent.KEYCODE_ENTER) {
				buttonAction();
				handled = true;
			} else {
				handled = false;
			}
			return handled;
		}

	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.fav_selected) {
			removeStop();
		} else if (v.getId() == R.id.fav_unselected) {
			addStop();
		}
	}
	
	/**
	 * Passes the chosen entry to the detail screen as JSON under the "raw" extra;
	 * FLAG_ACTIVITY_CLEAR_TOP reuses an existing detail screen in the task.
	 */
	private void gotoDetails (NextBusData nextbus){
		Intent intent = new Intent (getActivity(), PredictionDetailScreen.class);
		intent.putExtra("raw", gson.toJson(nextbus));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * getActivity or getView can be null outside the fragment's view lifetime; the catch keeps
	 * that from crashing callers such as onPause or the spinner listeners.
	 */
	private void hideKeyBoard() {
		try {
			InputMethodManager manager = (InputMethodManager) getActivity()
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(getView()
					.getWindowToken(), 0);
		} catch (Exception x) {
			x.printStackTrace();
		}
	}
	
	/**
	 * Empties only the stop-code results.
	 */
	private void hideStopIdPredictions() {
		if (stopList != null) {
			mHomeGroupList.clear();
			stopIdAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onGetAgencyListThreadReturn(final AgencyListData[] data) {
		// isAdded guards against the fragment having detached while the thread ran, since
		// getActivity would then be null.
		if(data!=null && data.length > 0 && isAdded()) {
			getActivity().runOnUiThread(
					new Runnable() {
						public void run() {
							if (agencyGroup != null) {
								agencyGroup.clear();
							}
							Collections.addAll(
									agencyGroup, data);
							if (agencyGroup.size() > 0) {
								agency.setAdapter(agencies);
								agencies.notifyDataSetChanged();
								// Restoring the saved position fires AgencySelected, which
								// continues the cascade.
								agency.setSelection(pref
										.getSelectedAgency());
							}
						}
					});
		}
	}

	@Override
	public void onGetAgencyListThreadErrorReturn(String data) {
		try{
			hideWait();
			if (Integer.parseInt(data) == 102) {
				performMsgCheck(4);
			} else {
				performMsgCheck(3);
			}
		}catch (Exception e){
			e.printStackTrace();
			performMsgCheck(3);
		}
	}

	@Override
	public void onGetAgencyRouteListThreadReturn(final AgencyRouteListData[] data) {
		// Ends the wait indicator shown by agency().
		hideWait();
		if(data!=null && data.length > 0 && isAdded()) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (routelist != null) {
						routelist.clear();
					}
					clearRoute();
					Collections.addAll(
							routelist, data);
					if (routelist.size() > 0) {
						route.setAdapter(mRouteAdapter);
						mRouteAdapter.notifyDataSetChanged();
						// Restoring the saved route fires RouteSelected, which requests directions
						// and stops for that route.
						route.setSelection(pref
								.getSelectedRoute());
					}
				}
			});
		}
	}

	@Override
	public void onGetAgencyRouteListThreadErrorReturn(String data) {
		try{
			hideWait();
			clearRouteSelection();
			int err = Integer.parseInt(data);
			if(err==503){
				new GetAgencyRouteListThread(getActivity(), StopIdFragment.this, agencyId).start();
			}else if (err == 102) {
				performMsgCheck(4);
			} else {
				performMsgCheck(3);
			}
			
			
		}catch(Exception e){
			e.printStackTrace();
			performMsgCheck(3);
		}
	}

	@Override
	public void onGetNewStopAndDirectionThreadReturn(final NewDataStopandDirections data) {
		if(data!=null && isAdded()) {
			// The response is stored only when both its directions and its stops are non-empty;
			// otherwise the not-available message shows. Only directions flagged useForUi reach
			// the spinner, and restoring the saved index then fires direction().
			if (data.directions != null && data.directions.length > 0 && data.stops != null && data.stops.length > 0) {
				this.data = data;
				getActivity().runOnUiThread(
						new Runnable() {
							public void run() {
								if (directionList != null) {
									directionList.clear();
								}
								for (int i = 0; i < data.directions.length; i++) {
									if (data.directions[i].useForUi
											&& directionList != null) {
										directionList.add(data.directions[i]);
									}
								}
								if (directionList.size() > 0) {
									directions.setAdapter(mDirectionAdapter);
									mDirectionAdapter.notifyDataSetChanged();
									directions.setSelection(pref
											.getSelectedDir());
								}
							}
						});

			} else {
				performMsgCheck(1);
			}
		}
	}

	@Override
	public void onGetNewStopAndDirectionThreadErrorReturn(String data) {
		try{
			clearData(2);
			clearDirectionSelection();
			int err = Integer.parseInt(data);
			if(err==503){
				if(agencyId!=null && routeId!=null){
					new GetNewStopAndDirectionThread(getActivity(), StopIdFragment.this, agencyId, routeId).start();	
				}
			}else if (err == 102) {
				performMsgCheck(3);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the direction's stop order and takes names from the route's stop array. Example: if
	 * ob.stops is [B, A] and stops has A, B and C, the spinner lists B then A; ids with no match
	 * are skipped. Restoring the saved stop index fires StopSelected.
	 */
	private void sortStopList(RouteDirectionsData ob,
			RouteStopsData[] stops) {
		if (stopList != null) {
			stopList.clear();
		}
		for (int i = 0; i < ob.stops.length; i++) {
			for (RouteStopsData report : stops) {
				if (ob.stops[i].equals(report.id)) {
					StopIdData stopid = new StopIdData();
					stopid.id = report.id;
					stopid.stopName = report.name;
					stopList.add(stopid);
					break;
				}
			}
		}
		this.stops.setAdapter(mStopAdapter);
		mStopAdapter.notifyDataSetChanged();
		this.stops.setSelection(pref.getSelectedStop());
	}
	
	@Override
	public void onGetAgencyObjectReturn(final AgencyData data) {
		if(data!=null && isAdded()) {
			agencyData = data;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The stop-code box appears only for agencies that allow selection by stop
					// code; for any other agency, old stop-code results are cleared as well.
					if (data.allowsSelectionByStopCode) {
						if (showStopID.getVisibility() == View.GONE) {
							showStopID.setVisibility(View.VISIBLE);
							stop_code_error.setText("");
						}
					} else {
						if (showStopID.getVisibility() == View.VISIBLE) {
							showStopID.setVisibility(View.GONE);
						}
						hideStopIdPredictions();
					}
				}
			});
			// The route request starts on the calling thread without waiting for the UI update
			// above.
			if(agencyId!=null){
				new GetAgencyRouteListThread(getActivity(), StopIdFragment.this, agencyId).start();
			}
		}
	}

	@Override
	public void onGetAgencyObjectErrorReturn(String data) {
		hideWait();
		clearData (1);
		clearAgencySelection();
		performMsgCheck(3);
	}

	@Override
	public void onGetByStopCodeReturn(final NextBusData[] data) {
		if(data!=null && data.length > 0 && isAdded()) {
			getActivity().runOnUiThread(
					new Runnable() {
						public void run() {
							if (mNextList != null) {
								// Stop-code results replace the spinner predictions. The spinner
								// box is hidden, and any input error is cleared once results
								// arrive.
								list.setVisibility(View.GONE);
								mNextList.clear();
								stopListAdapter.notifyDataSetChanged();
							}
							if (mHomeGroupList != null) {
								mHomeGroupList.clear();
							}
							for (NextBusData obj: sorter.getSortedList(data)) {
								mHomeGroupList.add(obj);
							}
							stop_id_list.setAdapter(stopIdAdapter);
							stopIdAdapter.notifyDataSetChanged();
							if (show_stopid_route.getVisibility() == View.VISIBLE) {
								show_stopid_route.setVisibility(View.GONE);
							}
							if (stop_code_error.getVisibility() == View.VISIBLE) {
								stop_code_error.setVisibility(View.GONE);
								stop_code_error.setText("");
							}
							if (stop_id_list.getVisibility() == View.GONE) {
								stop_id_list.setVisibility(View.VISIBLE);
							}
						}
					});
			// The refresh is scheduled only when the first entry has predictions and the fragment
			// is resumed. An empty first entry shows the no-prediction message and polling stops.
			if (data[0].values.length <= 0) {
				performMsgCheck(7);
			}else if (isResumed()) {
				// Hides the status text before the next refresh is scheduled.
				performMsgCheck(5);
				handle.removeCallbacks(stopCodeRunnable);
				handle.postDelayed(stopCodeRunnable, pref.getUpdateTime());
			}
		} else {
			performMsgCheck(1);
		}
	}

	@Override
	public void onGetByStopCodeErrorReturn(String data) {
		try {
			handle.removeCallbacks(stopCodeRunnable);
			performMsgCheck(6);
			int err = Integer.parseInt(data);
			if (err==404) {
				clearData(4);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onGetAgencyStopDetailsThreadReturn(final NextBusData[] data) {
		if(data!=null && data.length > 0 && isAdded()) {
			getActivity().runOnUiThread(
					new Runnable() {
						public void run() {
							if (mNextList != null) {
								mNextList.clear();
							}
							for (NextBusData obj: sorter.getSortedList(data)) {
								mNextList.add(obj);
							}
							// The status text is visible only when the sorted result is empty.
							// Showing these predictions clears any stop-code results.
							if(mNextList.size()>0){
								infoNA.setVisibility(View.GONE);
							}else{
								infoNA.setVisibility(View.VISIBLE);
							}
							if (list.getVisibility() == View.GONE) {
								list.setVisibility(View.VISIBLE);
							}
							list.setAdapter(stopListAdapter);
							stopListAdapter.notifyDataSetChanged();
							hideStopIdPredictions();
						}
					});
			// As with stop codes, the refresh continues only while the first entry has
			// predictions and the fragment is resumed; onResume starts it again.
			if (data[0].values.length <= 0) {
				performMsgCheck(1);
			}else if (isResumed()) {
				handle.removeCallbacks(detailsRunnable);
				handle.postDelayed(detailsRunnable, pref.getUpdateTime());
			}
		}
		
	}

	@Override
	public void onGetAgencyStopDetailsThreadException(String data) {
		// Ends the spinner-path polling and shows the update-failure message.
		handle.removeCallbacks(detailsRunnable);
		performMsgCheck(6);
		
	}
	
	/**
	 * Empties directions, then stops, then predictions, in order down the cascade.
	 */
	private void clearRoute() {
		if (directionList != null) {
			directionList.clear();
			mDirectionAdapter.notifyDataSetChanged();
		}
		clearDirections();
		clearStop();
	}

	private void clearDirections() {
		if (stopList != null) {
			stopList.clear();
			mStopAdapter.notifyDataSetChanged();
		}
		clearStop();
	}

	private void clearStop() {
		if (mNextList != null) {
			mNextList.clear();
			stopListAdapter.notifyDataSetChanged();
		}
		// Stop-code results are emptied only while their list is visible, and the list is hidden
		// again.
		if (stop_id_list.getVisibility() == View.VISIBLE) {
			stop_id_list.setVisibility(View.GONE);
			mHomeGroupList.clear();
			stopIdAdapter.notifyDataSetChanged();
		}
	}

	private void clearStopCode() {
		if (stop_code_error.getVisibility() == View.GONE) {
			stop_code_error.setVisibility(View.VISIBLE);
			stop_code_error.setText(getString(R.string.stop_code_error));
		} else if (stop_code_error.getVisibility() == View.VISIBLE) {
			stop_code_error.setText(getString(R.string.stop_code_error));
		}
	}

	/**
	 * Callers are thread callbacks, so the work runs on the UI thread. The NullPointerException
	 * catch covers getActivity returning null after detach. Codes 1 to 4 clear the route,
	 * direction, stop and stop-code levels in that order; any other code does nothing.
	 */
	private void clearData(final int op) {
		try {
			getActivity().runOnUiThread(
					new Runnable() {
						public void run() {
							switch (op) {
							case 1:
								clearRoute();
								break;
							case 2:
								clearDirections();
								break;
							case 3:
								clearStop();
								break;
							case 4:
								clearStopCode();
								break;
							}
						}
					});
		} catch (NullPointerException x) {
			x.printStackTrace();
		}
	}
	
	/**
	 * A null setData falls back to the unselected icon.
	 */
	private void checkFavStop(NextBusData setData, MySharedPref pref) {
		// A non-null candidate shows exactly one of the two icons, chosen by pref.isFavorite.
		if (setData != null) {
			if (pref.isFavorite(setData)) {
				fav_selected.setVisibility(View.VISIBLE);
				fav_unselected.setVisibility(View.GONE);
			} else {
				fav_selected.setVisibility(View.GONE);
				fav_unselected.setVisibility(View.VISIBLE);
			}
		} else {
			if (fav_selected.getVisibility() == View.VISIBLE) {
				fav_selected.setVisibility(View.GONE);
			}
			fav_unselected.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Requires the agency, route and stop ids plus a direction id on the first value, which is the
	 * shape getData builds. A false result from addFavorite shows the maximum-reached message.
	 * Exceptions from null nested fields are caught.
	 */
	private void addStop() {
		try{
			if (mNextBusData != null) {
				if (mNextBusData.agency.id != null && mNextBusData.route.id != null
						&& mNextBusData.stop.id != null
						&& mNextBusData.values.length > 0
						&& mNextBusData.values[0].direction.id != null) {
					boolean isSuccess = pref.addFavorite(mNextBusData);
					if (isSuccess) {
						fav_selected.setVisibility(View.VISIBLE);
						fav_unselected.setVisibility(View.GONE);
						showShortToastMsg(getString(R.string.added_fav_stop));
					} else {
						showShortToastMsg(getString(R.string.added_fav_stop_max));
					}
				} else {
					showShortToastMsg(getString(R.string.can_not_add));
				}
			} else {
				showShortToastMsg(getString(R.string.cannot_process));
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	private void removeStop (){
		// Uses the same field checks as addStop, and shows the same failure message for a missing
		// candidate or incomplete fields.
		if (pref != null && mNextBusData != null) {
			if (mNextBusData.agency.id != null && mNextBusData.route.id != null
					&& mNextBusData.stop.id != null
					&& mNextBusData.values.length > 0
					&& mNextBusData.values[0].direction.id != null) {
				pref.removeFavorite(mNextBusData);
				fav_selected.setVisibility(View.GONE);
				fav_unselected.setVisibility(View.VISIBLE);
				showShortToastMsg(getString(R.string.remove_fav_stop));
			} else {
				showShortToastMsg(getString(R.string.unable_msg));
			}
		} else {
			showShortToastMsg(getString(R.string.unable_msg));
		}
	}
	
	private void showShortToastMsg(String msg) {
		try{
			showToastShort(getActivity(), msg);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	// Shows the status message for the given code; 5 hides it
	private void performMsgCheck(final int op) {
		// Codes map to messages: 1 not available, 2 please wait, 3 generic failure, 4 network, 6
		// update failure, 7 no predictions at stop. Other codes do nothing. Exceptions, such as a
		// null activity after detach, are caught.
		try{
			switch (op) {
			case 1:
				noInfo(getActivity().getString(R.string.infoNotAvailable));
				break;
			case 2:
				noInfo(getActivity().getString(R.string.pls_wait));
				break;
			case 3:
				noInfo(getActivity().getString(R.string.unable_msg));
				break;
			case 4:
				noInfo(getActivity().getString(R.string.network_connectivity));
				break;
			case 5:
				hideInfo();
				break;
			case 6:
				noInfo(getActivity().getString(R.string.unable_update));
				break;
			case 7:
				noInfo(getActivity().getString(R.string.no_prediction_at_stop));
				break;
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void noInfo(final String msg) { 
		// Compares the current thread with the main looper's thread, so background callbacks can
		// use this method directly.
		if (Thread.currentThread() == getActivity().getMainLooper().getThread()) {
			showMSG (msg);
		} else {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					showMSG (msg);
				}
			});
		}
	}
	
	private void showMSG (String msg){
		if (infoNA.getVisibility() == View.GONE) {
			infoNA.setVisibility(View.VISIBLE);
			infoNA.setText(msg);
		} else {
			infoNA.setText(msg);
		}
	}

	/**
	 * Hides the status text, and like noInfo can be called from any thread.
	 */
	private void hideInfo() {
		if (Thread.currentThread() == getActivity().getMainLooper().getThread()) {
			if (infoNA.getVisibility() == View.VISIBLE) {
				infoNA.setVisibility(View.GONE);
			}
		} else {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (infoNA.getVisibility() == View.VISIBLE) {
						infoNA.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	
	/**
	 * Round-trips getData's JSON through Gson. An incomplete selection serializes as "null", which
	 * parses back to null and clears the candidate. If parsing throws, mNextBusData keeps its
	 * previous value.
	 */
	private NextBusData setData() {
		try{
			mNextBusData = gson.fromJson(getData(), NextBusData.class);
		}catch (Exception e){
			e.printStackTrace();
		}
		return mNextBusData;
	}

	private String getData() {
		NextBusData mNextBus = null;
		// All nine selection fields must be set; the result holds one ToData that carries only the
		// direction.
		if (agencyId != null && agencyName != null && logo != null && routeId != null
				&& routeName != null && directionId != null && directionName != null 
				&& stopId != null && stopName != null) {
			mNextBus = new NextBusData();
			AgencyData agency = new AgencyData();
			RouteData route = new RouteData();
			StopData stop = new StopData();
			ToData[] values = new ToData[1];
			ToData value = new ToData();
			DirectionData direction = new DirectionData();
			agency.name = agencyName;
			agency.id = agencyId;
			agency.logo = logo;
			route.id = routeId;
			route.title = routeName;
			stop.id = stopId;
			stop.name = stopName;
			direction.id = directionId;
			direction.name = directionName;
			mNextBus.agency = agency;
			mNextBus.route = route;
			mNextBus.stop = stop;
			value.direction = direction;
			values[0] = value;
			mNextBus.values = values;
		}
		return gson.toJson(mNextBus);
	}

	/**
	 * Each clear method nulls its own level and then calls the level below, so clearing the agency
	 * also clears the route, direction and stop.
	 */
	private void clearAgencySelection() {
		agencyId = null;
		agencyName = null;
		logo = null;
		clearRouteSelection();
	}
	
	private void clearRouteSelection() {
		routeId = null;
		routeName = null;
		clearDirectionSelection();
	}

	private void clearDirectionSelection() {
		directionId = null;
		directionName = null;
		clearStopSelection ();
	}
	
	private void clearStopSelection() {
		stopId = null;
		stopName = null;
	}
	
}
