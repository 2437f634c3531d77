/*
 * Shows two views of transit arrivals: nearby stops grouped by agency in an expandable list, and
 * favorite stops as cards in that list's header, each card showing up to four destinations with
 * their next one or two arrival times. Two Handler runnables drive the refresh. mTickerRunnable
 * takes the last fused location and starts a GetNextBusThread. mFavoriteTicker starts one
 * FavoriteStopThread per saved favorite. Each runnable re-posts itself at the stored update
 * interval. The threads report back through the interface callbacks, which switch to the UI
 * thread, store the result in mNextBusData or mPreviousPredictionMap, and redraw through
 * refreshLayout; onResume starts this cycle and onPause stops both runnables and location updates.
 */
package com.melvora.mobile.fragments;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvora.mobile.PredictionDetailScreen;
import com.melvora.mobile.R;
import com.melvora.mobile.adapter.HomeExpandableListAdapter;
import com.melvora.mobile.base.BaseFragment;
import com.melvora.mobile.Util.NetworkConnectivity;
import com.melvora.mobile.data.ErrorRespondData;
import com.melvora.mobile.data.HomeGroupData;
import com.melvora.mobile.data.MySharedPref;
import com.melvora.mobile.data.NewAddValueObject;
import com.melvora.mobile.data.NextBusData;
import com.melvora.mobile.data.PredictionDetailData;
import com.melvora.mobile.data.PredictionValueData;
import com.melvora.mobile.thread.FavoriteStopThread;
import com.melvora.mobile.thread.GetNextBusThread;
import com.melvora.mobile.tools.FusedLocation;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Receives results from both worker thread types through their callback interfaces, so each
 * callback must hand off to the UI thread before touching views.
 */
public class HomeFragment extends BaseFragment implements FavoriteStopThread.GetFavoriteStopThreadInterface, GetNextBusThread.GetNextBusThreadInterface{
	private final String TAG = "HomeFragment";

	private ExpandableListView expListView;
	/**
	 * Created in onCreate on the main thread, so both tickers and their retries run on the main
	 * looper.
	 */
	private Handler mHandler = null;
	/**
	 * Latest nearby-stop results; null or empty means refreshLayout builds no agency groups.
	 */
	private NextBusData[] mNextBusData;
	private TextView favMsg, lastUpdated;
	private MySharedPref mMySharedPref = null;

	private HomeExpandableListAdapter mHomeExpandableListAdapter;
	private ArrayList<HomeGroupData> mHomeGroupList;
	private LinearLayout llFavoriteContainer;
	/**
	 * Cards keyed by each favorite's unique key, kept across refreshes so a favorite's view is
	 * inflated once and then reused.
	 */
	private HashMap<String, FavoriteViewHolder> mFavoriteHolderMap;
	private LayoutInflater mInflater;
	/**
	 * Last prediction array per favorite key; it outlives refreshes, so a rebuilt card can show
	 * the last known times.
	 */
	private HashMap<String, PredictionDetailData[]> mPreviousPredictionMap;
	/**
	 * Count ticker passes that found no connectivity; each ticker gives up on its third such pass,
	 * and a successful callback resets the count to 0.
	 */
	private int connectRetry=0, connectRetryFav=0; 
	private static final long NO_LOCATION_RETRY_MS = 6000, NO_CONNECTION_RETRY_MS = 7000, FAILED_REQUEST_RETRY_MS = 8000;
	/**
	 * Counts passes without a location; once it reaches 5 the nearby ticker stops and alerts.
	 */
	private int locCount=0;
	/**
	 * Count failed requests for the nearby and favorite threads; the success callbacks reset them.
	 */
	private int reqCount=0, favReqCount=0;
	/**
	 * Scratch list of destination groups, rebuilt by setUp for one favorite at a time.
	 */
	private ArrayList<NewAddValueObject> addTODataObj;
	/**
	 * Scratch field: setupViewForFavorite fills it and setUp reads it straight after, so the two
	 * must run together on one thread.
	 */
	private PredictionDetailData[] predictions;
	private FusedLocation fused;
	private Button btn;
	/**
	 * Static, so it persists across fragment instances; once set, later calls of
	 * checkAllConditions skip the wait dialog.
	 */
	public static boolean showWait = false;
	private boolean showWait1; 
	private MySharedPref pref = null;


	public HomeFragment() {
	}

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMySharedPref = MySharedPref.getInstance(getActivity().getApplicationContext());
		if(null == mHandler){
			mHandler = new Handler();
		}
		mFavoriteHolderMap = new HashMap<String, FavoriteViewHolder>();
		mPreviousPredictionMap = new HashMap<String, PredictionDetailData[]>();
		addTODataObj = new ArrayList<NewAddValueObject>();
		// The adapter is given this same list object, so the code clears and refills it in place
		// instead of replacing it.
		mHomeGroupList = new ArrayList<HomeGroupData>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view  = inflater.inflate(R.layout.home_fragment, null);
		expListView = (ExpandableListView) view.findViewById(R.id.expListView);
		btn = (Button) view.findViewById(R.id.showNearbyStops);
		favMsg = (TextView) view.findViewById(R.id.fav_stop_removed);
		lastUpdated = (TextView) view.findViewById(R.id.lat_update_time);
		fused = FusedLocation.getInstance(getActivity().getApplicationContext());

		mInflater = inflater;
		// The favorites container sits in a header view, added before setAdapter because older
		// ListView versions require that order.
		View headerView = inflater.inflate(R.layout.home_header_container, null);
		llFavoriteContainer = (LinearLayout) headerView.findViewById(R.id.llFavoriteContainer);
		expListView.addHeaderView(headerView);

		mHomeExpandableListAdapter = new HomeExpandableListAdapter(getActivity(), mHomeGroupList);

		expListView.setAdapter(mHomeExpandableListAdapter);
		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// Each child is a NextBusData; returning false leaves normal click handling to the
				// list.
				NextBusData data = (NextBusData) mHomeExpandableListAdapter.getChild(groupPosition, childPosition);
				if(null != data){
					gotoDetails(data);
				}
				return false;
			}
		});

		// Draws favorite cards from stored favorites and cached predictions before any network
		// result arrives.
		refreshLayout();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Redraws first so cached cards show at once; the tickers start only when a connection is
		// present, otherwise the generic alert appears.
		refreshLayout();
		if(NetworkConnectivity.isConnectingToInternet(getActivity())) {
			checkAllConditions();
		}else {
			showAlertMsg();
		}
	}

	/**
	 * The two preference checks cannot both hold, so the nearby ticker is posted at most once:
	 * when preference 1 is set, or when neither 1 nor 2 is set. With only preference 2 set, only
	 * favorites refresh.
	 */
	private void checkAllConditions() {
		if(!showWait)
			showWait(getString(R.string.pls_wait));

		// Location updates start before any ticker runs, because mTickerRunnable reads the last
		// known location.
		fused.startPeriodicUpdates();
		
		// Set after the check, so only the first call in the process shows the wait dialog.
		showWait = true;
		NextBusData[] favorites = mMySharedPref.getFavorites();

		if(mMySharedPref.getPreference(1)) {
			mHandler.postDelayed(mTickerRunnable, 0);
		}
		if(!mMySharedPref.getPreference(1) && !mMySharedPref.getPreference(2)) {
			mHandler.postDelayed(mTickerRunnable, 0);
		}

		if (favorites != null && favorites.length > 0){
			// Outside preference 1 the nearby groups are dropped, so only favorite cards stay on
			// screen.
			if(!mMySharedPref.getPreference(1)) {
				mHomeGroupList.clear();
				mNextBusData = null;
				refreshLayout();
			}
			// The favorite ticker starts only when at least one favorite is stored.
			mHandler.postDelayed(mFavoriteTicker, 0);
		}

		// With no favorites and preference 2 set, it shows the message and the button that
		// switches to nearby stops.
		if(mMySharedPref.getFavorites().length == 0 && mMySharedPref.getPreference(2)) {
			favMsg.setVisibility(View.VISIBLE);
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(buttonClick);
		}else if(favMsg.getVisibility() == View.VISIBLE){
			favMsg.setVisibility(View.GONE);
			btn.setVisibility(View.GONE);
		}
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
		hideWait();
		// Removing both runnables stops them from re-posting and starting threads while paused;
		// onResume posts them again.
		mHandler.removeCallbacks(mTickerRunnable);
		mHandler.removeCallbacks(mFavoriteTicker);
		// Pairs with startPeriodicUpdates in checkAllConditions.
		fused.stopPeriodicUpdates();
	}

	/**
	 * Opens details for a tapped favorite card; the tag set in setupViewForFavorite holds its
	 * NextBusData, and route id, stop id and direction parameter must all be present.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			try {
				NextBusData data = (NextBusData) v.getTag();
				if(data != null && data.route.id!= null && data.stop.id != null && data.getUrlParamDir() != null){
					gotoDetails(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void performCleanUp(){
		//set null or clear all local data.
		mNextBusData = null;
		predictions = null;
		mHomeGroupList.clear();
		addTODataObj.clear();
	}

	/**
	 * Passes the bus data to the detail screen as JSON under the "raw" extra;
	 * FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of that screen in the task.
	 */
	private void gotoDetails(NextBusData data){
		Intent in = new Intent(getActivity().getApplicationContext(),PredictionDetailScreen.class);
		in.putExtra("raw",new Gson().toJson(data));
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(in);

	}

	/**
	 * Rebuilds the agency groups from mNextBusData, then re-adds each stored favorite's card in
	 * stored order. A favorite already in mFavoriteHolderMap reuses its view, and a new one is
	 * inflated and cached. Any exception is printed, leaving the layout partly updated.
	 */
	private void refreshLayout(){
		try {
			if(getActivity() != null){
				mHomeGroupList.clear();

				if(null != mNextBusData && mNextBusData.length > 0 ){
					seprateStops();
				}


				if(null != llFavoriteContainer){

					llFavoriteContainer.removeAllViews();

					// Favorites are read again on each refresh, so additions and removals show
					// without a restart.
					pref = MySharedPref.getInstance(getActivity());
					NextBusData[] favorites = pref.getFavorites();
					NextBusData data;
					if(favorites != null && favorites.length > 0 ){

						for (int i = 0; i < favorites.length; i++) {
							data = favorites[i];
							// A favorite with a null or empty key is skipped, since its card has
							// no slot in the holder map.
							if(data.getUniqueKey() != null && !data.getUniqueKey().equals("")){
								FavoriteViewHolder holder = mFavoriteHolderMap.get(data.getUniqueKey());
								if(null == holder){
									holder = newFavoriteHolder(data);
								}
								setupViewForFavorite(data, holder);
								// A reused view may still sit in the container, and a View can
								// have only one parent, so it is detached before addView.
								if (holder.view.getParent() != null) {
									((LinearLayout) holder.view.getParent()).removeView(holder.view);
								}
								llFavoriteContainer.addView(holder.view);
							}
						}
					}

					// Tells the adapter that mHomeGroupList was refilled.
					mHomeExpandableListAdapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts each nearby result into its agency's group in first-seen order; e.g. results X(agency
	 * M), Y(agency N), Z(agency M) give groups M:[X, Z] and N:[Y].
	 */
	private void seprateStops(){ 
		HomeGroupData group = null;
		for (int i = 0; i < mNextBusData.length; i++) {
			group = getHomeGroupDataForData(mNextBusData[i]);
			group.mDataList.add(mNextBusData[i]);
		}
	}

	/**
	 * Holds one favorite card: view is its root, one to four are the destination rows, and only
	 * the first row uses the fields without a digit suffix.
	 */
	private class FavoriteViewHolder {
		View view;
		RelativeLayout one, two, three, four;
		ImageView ivLogo;
		TextView txtTitle, txtDestination, txtMinutes;
		TextView txtStop;
		TextView txtDestination1, txtDestination2, txtDestination3;
		TextView txtMinutes1, txtMinutes2, txtMinutes3;
	}

	/**
	 * Inflates a card, fills route, stop and direction from the saved favorite, and registers it
	 * under the favorite's key. It reads values[0], so the favorite needs at least one value. The
	 * direction text uses destinationName when present, else direction.name.
	 */
	private FavoriteViewHolder newFavoriteHolder(NextBusData data ){
		FavoriteViewHolder holder = new FavoriteViewHolder();

		holder.view = mInflater.inflate(R.layout.favorite_list_view, null);
		holder.one =(RelativeLayout) holder.view.findViewById(R.id.relid);	
		holder.two =(RelativeLayout) holder.view.findViewById(R.id.relid1);
		holder.three=(RelativeLayout) holder.view.findViewById(R.id.relid2);
		holder.four=(RelativeLayout) holder.view.findViewById(R.id.relid3);

		holder.ivLogo = (ImageView) holder.view.findViewById(R.id.ivLogo);
		holder.txtTitle = (TextView) holder.view.findViewById(R.id.txtTitle);
		holder.txtStop =(TextView) holder.view.findViewById(R.id.txtStop);
		holder.txtDestination = (TextView) holder.view
				.findViewById(R.id.txtDestination);
		holder.txtDestination1 = (TextView) holder.view
				.findViewById(R.id.txtDestination1);
		holder.txtDestination2 = (TextView) holder.view
				.findViewById(R.id.txtDestination2);
		holder.txtDestination3 = (TextView) holder.view
				.findViewById(R.id.txtDestination3);
		holder.txtMinutes = (TextView) holder.view.findViewById(R.id.txtMinutes);
		holder.txtMinutes1 = (TextView) holder.view
				.findViewById(R.id.txtMinutes1);
		holder.txtMinutes2 = (TextView) holder.view
				.findViewById(R.id.txtMinutes2);
		holder.txtMinutes3 = (TextView) holder.view
				.findViewById(R.id.txtMinutes3);

		holder.txtTitle.setText(getString(R.string.route)+ data.route.title);
		holder.txtStop.setText(getString(R.string.stop) + data.stop.name);
		if (data.values[0].direction.destinationName != null) {
			holder.txtDestination.setText(getString(R.string.direction)
					+ data.values[0].direction.destinationName);
		} else {
			holder.txtDestination.setText(getString(R.string.direction)
					+ data.values[0].direction.name);
		}
		mFavoriteHolderMap.put(data.getUniqueKey(), holder);
		return holder;
	}

	/**
	 * Binds click handling and the logo, which Picasso resizes to 150 by 75. Cached predictions
	 * are drawn through setUp; without any, the minutes field shows the N/A string.
	 */
	private void setupViewForFavorite(NextBusData data,	FavoriteViewHolder holder) {

		try {

			if (data != null) {
				holder.view.setTag(data);
				holder.view.setOnClickListener(mOnClickListener);
				Picasso.with(getActivity())
				.load(data.getLogo()).resize(150, 75).into(holder.ivLogo);
				predictions = mPreviousPredictionMap.get(data.getUniqueKey());
				if (predictions != null && predictions.length > 0) {
					setUp(holder);

				} else {
					holder.txtMinutes.requestLayout();
					holder.txtMinutes.setText(getString(R.string.NA));
				}
			} else {
				holder.txtMinutes.requestLayout();
				holder.txtMinutes.setText(getString(R.string.NA));

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uses the predictions field, which must hold at least one entry. With an empty values array
	 * the card is left unchanged. When the first value has a destinationName, values are grouped
	 * by destination and up to four rows are filled. For example, (Downtown, 0), (Airport, 5),
	 * (Downtown, 12) gives row one "now & 12 min" and row two "5 min".
	 */
	private void setUp(FavoriteViewHolder holder) {
		if (predictions[0].values.length > 0) {
			// Clears groups left by the previous favorite so they do not merge with this one.
			if(addTODataObj != null)
				addTODataObj.clear();
			// Rows two to four are hidden first and the loop shows only those that get a group;
			// groups past the fourth are not shown.
			holder.two.setVisibility(View.GONE);
			holder.three.setVisibility(View.GONE);
			holder.four.setVisibility(View.GONE);

			holder.txtTitle.setText(getString(R.string.route)
					+ predictions[0].route.title);
			holder.txtStop.setText(getString(R.string.stop)
					+ predictions[0].stop.name);

			// The first value decides the layout; without a destinationName the card shows one row
			// under the direction name.
			if (predictions[0].values[0].direction.destinationName != null) {
				// group the predictions by destination
				for (int i = 0; i < predictions[0].values.length; i++) {
					PredictionValueData val = predictions[0].values[i];
					NewAddValueObject newObj = getValueObj(val);				
					newObj.mToData.add(predictions[0].values[i]);

				}
				for (int i = 0; i < addTODataObj.size(); i++) {
					if (i == 0) {
						NewAddValueObject obj = addTODataObj.get(i);
						List<PredictionValueData> list = obj.mToData;
						PredictionValueData[] values = list
								.toArray(new PredictionValueData[list.size()]);
						holder.txtDestination.setText(getString(R.string.direction)
								+ values[0].direction.destinationName);

						if (addTODataObj.get(i).mToData.size() >= 2) {
							holder.txtMinutes.requestLayout();
							// A "0" minute value is shown as the now string instead of a number.
							if(values[0].minutes.equals("0")) {
								holder.txtMinutes.setText(getString(R.string.now)+" & "+ values[1].minutes+ " min");
							}else {
								holder.txtMinutes.setText(values[0].minutes + " & " + values[1].minutes + " min");
							}
						}else {
							holder.txtMinutes.requestLayout();
							if(values[0].minutes.equals("0")) {
								holder.txtMinutes.setText(getString(R.string.now));
							}else {
								holder.txtMinutes.setText(values[0].minutes+ " min");
							}
						}
					}
					// Rows two to four repeat row one's logic on their own views, and each also
					// makes its row visible.
					if (i == 1) {
						NewAddValueObject obj = addTODataObj.get(i);
						List<PredictionValueData> list = obj.mToData;
						PredictionValueData[] values = list
								.toArray(new PredictionValueData[list.size()]);
						holder.two.setVisibility(View.VISIBLE);
						holder.txtDestination1.requestLayout();
						holder.txtDestination1.setText(getString(R.string.direction)
								+ values[0].direction.destinationName);

						if (addTODataObj.get(i).mToData.size() >= 2) {
							holder.txtMinutes1.requestLayout();
							if(values[0].minutes.equals("0")) {
								holder.txtMinutes1.setText(getString(R.string.now)+" & "+values[1].minutes+" min");
							}else {
								holder.txtMinutes1.setText(values[0].minutes + " & "+ values[1].minutes +" min");
							}

						}else {
							holder.txtMinutes1.requestLayout();
							if(values[0].minutes.equals("0")) {
								holder.txtMinutes1.setText(getString(R.string.now));
							}else {
								holder.txtMinutes1.setText(values[0].minutes +" min");
							}

						}
					}
					if (i == 2) {
						NewAddValueObject obj = addTODataObj.get(i);
						List<PredictionValueData> list = obj.mToData;
						PredictionValueData[] values = list
								.toArray(new PredictionValueData[list.size()]);
						holder.three.setVisibility(View.VISIBLE);
						holder.txtDestination2.requestLayout();
						holder.txtDestination2.setText(getString(R.string.direction)
								+ values[0].direction.destinationName);

						if (addTODataObj.get(i).mToData.size() >= 2) {
							holder.txtMinutes2.requestLayout();
							if(values[0].minutes.equals("0")) {
								holder.txtMinutes2.setText(getString(R.string.now)+" & "+ values[1].minutes +" min");
							}else {
								holder.txtMinutes2.setText(values[0].minutes + " & " + values[1].minutes +" min");
							}

						}else {
							holder.txtMinutes2.requestLayout();
							if(values[0].minutes.equals("0")) {
								holder.txtMinutes2.setText(getString(R.string.now));
							}else {
								holder.txtMinutes2.setText(values[0].minutes + " min");
							}

						}
					}
					if (i == 3) {
						NewAddValueObject obj = addTODataObj.get(i);
						List<PredictionValueData> list = obj.mToData;
						PredictionValueData[] values = list
								.toArray(new PredictionValueData[list.size()]);
						holder.four.setVisibility(View.VISIBLE);
						holder.txtDestination3.requestLayout();
						holder.txtDestination3.setText(getString(R.string.direction)
								+ values[0].direction.destinationName);

						if (addTODataObj.get(i).mToData.size() >= 2) {
							holder.txtMinutes3.requestLayout();
							if(values[0].minutes.equals("0")) {
								holder.txtMinutes3.setText(getString(R.string.now)+" & "+values[1].minutes+" min");
							}else {
								holder.txtMinutes3.setText(values[0].minutes + " & " + values[1].minutes + " min");
							}

						}else {
							holder.txtMinutes3.requestLayout();
							if(values[0].minutes.equals("0")) {
								holder.txtMinutes3.setText(getString(R.string.now));
							}else {
								holder.txtMinutes3.setText(values[0].minutes + " min");
							}

						}
					}
				}
			}else{

				holder.txtDestination.setText(getString(R.string.direction)
						+ predictions[0].values[0].direction.name);

				// This single-row branch takes the first two values in order, whatever their
				// direction.
				if (predictions[0].values.length >= 2) {
					holder.txtMinutes.requestLayout();

					if (predictions[0].values[0].minutes.equals("0")) {
						holder.txtMinutes.setText(getString(R.string.now)+ " & "+ predictions[0].values[1].minutes + " min");
					} else {
						holder.txtMinutes.setText(predictions[0].values[0].minutes+ " & "+ predictions[0].values[1].minutes+ " min");
					}

				}  else {
					holder.txtMinutes.requestLayout();

					if (predictions[0].values[0].minutes.equals("0")) {
						holder.txtMinutes.setText(getString(R.string.now));
					} else {
						holder.txtMinutes.setText(predictions[0].values[0].minutes + " min");
					}
				}

			}

		}
	}

	/**
	 * Finds a group by a linear search on the agency name. If none matches, it appends a new one
	 * whose logo comes from the first data of that agency.
	 */
	private HomeGroupData getHomeGroupDataForData(NextBusData data){
		{
			Iterator<HomeGroupData> it = mHomeGroupList.iterator();
			HomeGroupData newGroup;
			while(it.hasNext()) {
				newGroup = it.next();
				if(newGroup.mTitle.equals(data.agency.name)){
					return newGroup;
				}
			}
		}
		//create new Group if not in list and return the new one.
		HomeGroupData newGroup = new HomeGroupData();
		newGroup.mTitle = data.agency.name;
		newGroup.mLogo = data.getLogo();
		mHomeGroupList.add(newGroup);
		return newGroup;
	}

	/**
	 * Same find-or-append on destination name, so groups keep the order in which each destination
	 * first appears.
	 */
	private NewAddValueObject getValueObj(PredictionValueData val) {
		{
			Iterator<NewAddValueObject> it = addTODataObj.iterator();
			NewAddValueObject newGroup;
			while (it.hasNext()) {
				newGroup = it.next();
				if (newGroup.destinationName
						.equals(val.direction.destinationName)) {
					return newGroup;
				}
			}
		}
		// create new Group if not in list and return the new one.
		NewAddValueObject newGroup = new NewAddValueObject();
		newGroup.destinationName = val.direction.destinationName;
		addTODataObj.add(newGroup);
		return newGroup;
	}

	/**
	 * Replaces the nearby results and rebuilds the list.
	 */
	void onNewDataReady(NextBusData[] data){
		mNextBusData = data;
		refreshLayout();
	}

	/**
	 * Caches the prediction first, so either path below can draw it. An attached card is updated
	 * in place; otherwise a full refresh builds the card and reads the cache.
	 */
	void onNewPredictionReady(NextBusData busData,PredictionDetailData[] prediction){

		mPreviousPredictionMap.put(busData.getUniqueKey(), prediction);

		FavoriteViewHolder holder = mFavoriteHolderMap.get(busData.getUniqueKey());
		if(null != holder && null != holder.view.getParent()){
			setupViewForFavorite(busData, holder);
		}else{
			refreshLayout();
		}
	}

	@Override
	public void onGetFavoriteStopThreadReturn(final NextBusData bus, final PredictionDetailData[] data) {
		try {
			favReqCount = 0;
			connectRetryFav = 0;
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					hideWait();
					onNewPredictionReady(bus, data);
					if(getActivity() != null && HomeFragment.this.isAdded() && data!= null && data.length >0){
						lastUpdate(data[0].serverTimestamp);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	@Override
	public void onFavoriteStopErrorReturn(final NextBusData bus, final ErrorRespondData error) {

		showToastMsg(error);
		mHandler.removeCallbacks(mFavoriteTicker);
	}

	@Override
	public void onGetFavoriteStopThreadException(String error) {
		try {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if(!mMySharedPref.getPreference(1)) {
						if (favReqCount == mMySharedPref.getFavorites().length * 2){
							hideWait();
							showAlertMsg(getString(R.string.network_connectivity));
							mHandler.removeCallbacks(mFavoriteTicker);
						}
						// The retry replaces the ticker's own next run, and none is posted while
						// paused, since onResume posts the ticker again.
						else if (isResumed()) {
							mHandler.removeCallbacks(mFavoriteTicker);
							mHandler.postDelayed(mFavoriteTicker,FAILED_REQUEST_RETRY_MS);
						}

						favReqCount = favReqCount + 1;
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	@Override
	public void onGetNextBusThreadReturn(final NextBusData[] data) {
		try {
			getActivity().runOnUiThread(new Runnable() {

				@Override public void run() {
					reqCount = 0;
					connectRetry = 0;

					if(getActivity() != null && HomeFragment.this.isAdded() && data!= null && data.length >0){
						onNewDataReady(data);
						lastUpdate(data[0].serverTimestamp);

					}

					hideWait();
					showWait1 = true;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * getString throws IllegalStateException once the fragment is detached, which is why that
	 * exception is caught.
	 */
	private void lastUpdate(final long latestTime){
		// set last update on time text view
		try {
			lastUpdated.setText(getString(R.string.last_updated_on)+ " " + getDate() + " " + getString(R.string.at) + " " + getTime(latestTime));
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}
	@Override
	public void onGetNextBusThreadException(String error) {
		try {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if(reqCount == 2){
						hideWait();
						showAlertMsg(getString(R.string.network_connectivity));
						mHandler.removeCallbacks(mTickerRunnable);
					}
					// As for favorites, the retry replaces the ticker's own next run.
					else if (isResumed()) {
						mHandler.removeCallbacks(mTickerRunnable);
						mHandler.postDelayed(mTickerRunnable,FAILED_REQUEST_RETRY_MS);
					}

					reqCount = reqCount + 1;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Hides the prompt and starts the nearby ticker at once. It also sets preference 1 and clears
	 * preference 2, so later resumes take the nearby path in checkAllConditions.
	 */
	private View.OnClickListener buttonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				favMsg.setVisibility(View.GONE);
				btn.setVisibility(View.GONE);

				mHandler.postDelayed(mTickerRunnable, 0L);
				mMySharedPref.setPreference(1, true);
				mMySharedPref.setPreference(2, false);
				showWait(getString(R.string.getting_location));
				showWait1 = false;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * With a connection and a location, it starts a request and re-posts itself at the stored
	 * update interval. Without a location it retries every 6 s, and the sixth pass, at count 5,
	 * alerts and stops. Without a connection it retries after 7 s twice and gives up on the third
	 * pass.
	 */
	private Runnable mTickerRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if( NetworkConnectivity.isConnectingToInternet(getActivity())) {
					Location location = fused.getLastLocation();
					if(location != null) {
						// The search distance comes from preferences and is read on each pass.
						new GetNextBusThread(MySharedPref.getInstance(getActivity().getApplicationContext()).getUpdatedDistance(),HomeFragment.this, location).start();
						mHandler.postDelayed(mTickerRunnable, mMySharedPref.getUpdateTime());
					}else{
						if(locCount == 5) {
							hideWait();
							mHandler.removeCallbacks(mTickerRunnable);
							showAlertMsg(getString(R.string.location_not_found));
						}else {
							mHandler.postDelayed(mTickerRunnable,NO_LOCATION_RETRY_MS);
							locCount++;
						}
					}
				}else{
					if(connectRetry == 2){
						mHandler.removeCallbacks(mTickerRunnable);
						hideWait();
						showAlertMsg(getString(R.string.network_connectivity));
					}else {
						mHandler.postDelayed(mTickerRunnable, NO_CONNECTION_RETRY_MS);
						connectRetry++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				hideWait();
				showAlertMsg(getString(R.string.unable_msg));
			}
		}		

	};



	/**
	 * Starts one FavoriteStopThread per favorite that has all three ids and at least one value,
	 * then re-posts itself at the update interval however many threads started.
	 */
	private Runnable mFavoriteTicker = new Runnable() {

		@Override
		public void run() {
			try {
				if (NetworkConnectivity.isConnectingToInternet(getActivity())) {
					NextBusData favorite;
					NextBusData[] favorites = mMySharedPref.getFavorites();
					if (favorites != null){
						for (int i = 0; i < favorites.length; i++) {
							favorite = favorites[i];
							if (favorite.agency.id != null && favorite.route.id != null && favorite.stop.id != null && favorite.values.length>0)
								new FavoriteStopThread(getActivity(), HomeFragment.this, favorite).start();
						}
					}
					mHandler.postDelayed(mFavoriteTicker, mMySharedPref.getUpdateTime());
				}else {
					// Without connectivity it retries after 7 s, and on the third pass it shows the
					// alert and stops.
					if(connectRetryFav == 2) {
						mHandler.removeCallbacks(mFavoriteTicker);
						hideWait();
						showAlertMsg(getString(R.string.network_connectivity));
					}else {
						mHandler.postDelayed(mFavoriteTicker, NO_CONNECTION_RETRY_MS);
						connectRetryFav ++;
					}
				}
			} catch (Exception e) {
				hideWait();
				showAlertMsg(getString(R.string.network_connectivity));
			}
		}
	};

	/**
	 * Alerts and toasts are shown only while the fragment is attached to an activity.
	 */
	private void showAlertMsg(String msg) {
		try {
			if(HomeFragment.this.isAdded() && getActivity() != null)
				showAlerts(getActivity(), msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showAlertMsg() {
		try {
			if(HomeFragment.this.isAdded() && getActivity() != null)
				showAlerts(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showToastMsg(ErrorRespondData error) {
		try {
			if(HomeFragment.this.isAdded() && getActivity() != null)
				showToast(getActivity(), error.error.errorMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
