/*
 * Shows live arrival minutes, service alerts and a route map for one stop, picked by the agency,
 * route, stop and direction ids passed in the launching intent. onCreate binds the views, reads
 * the extras (which already hold up to three arrival times) and wires the sliding menu. onResume
 * starts two repeating RxJava polls and loads the map; if CNBHelper must first load the agency
 * list, they start from its cnbResponse callback instead. onPause and onDestroy cancel both polls.
 * The latest prediction (predData) feeds the directions and agency screens, and the filtered alert
 * list (agencyMsg) feeds the alert dialog. When the stop stops being a favorite, finish reports
 * that to the caller.
 */
package com.melvora.mobile.UI;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvora.mobile.Model.Message;
import com.melvora.mobile.Model.Msg;
import com.melvora.mobile.Model.NBScheduleAlarmData;
import com.melvora.mobile.Model.Prediction;
import com.melvora.mobile.R;
import com.melvora.mobile.Rest.NBHttpOperation;
import com.melvora.mobile.Util.CNBHelper;
import com.melvora.mobile.Util.Constants;
import com.melvora.mobile.Util.LocationClient;
import com.melvora.mobile.Util.NBAlarmManager;
import com.melvora.mobile.Util.NBDatabaseController;
import com.melvora.mobile.Util.NBSharedPreferences;
import com.melvora.mobile.Util.URLRedirector;
import com.melvora.mobile.Util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NBDetailActivity extends BaseActivity implements CNBHelper.CNBAgency
{

	@BindView(R.id.toolbar)
	Toolbar toolbar;
	@BindView(R.id.agency_detail)
	View agencyDetails;
	@BindView(R.id.detail_prediction_layout_first)
	View predictionLayoutFirst;
	@BindView(R.id.detail_prediction_layout_second)
	View predictionLayoutSecond;
	@BindView(R.id.detail_prediction_layout_third)
	View predictionLayoutThird;
	@BindView(R.id.detail_prediction_time_first)
	TextView predictionTimeFirst;
	@BindView(R.id.detail_prediction_time_first_min)
	TextView predictionTimeFirstMin;
	@BindView(R.id.detail_prediction_time_second)
	TextView predictionTimeSecond;
	@BindView(R.id.detail_prediction_time_third)
	TextView predictionTimeThird;
	@BindView(R.id.sliding_menu)
	View slidingMenu;
	@BindView(R.id.remove_favorite)
	View removeFavorite;
	@BindView(R.id.show_walking_distance)
	View showWalkingDistance;
	@BindView(R.id.set_alert)
	View setAlerts;
	@BindView(R.id.set_alert_text)
	TextView setAlert;
	@BindView(R.id.route_map)
	public WebView web;
	@BindView(R.id.loading_indicator)
	View refreshIndicator;
	@BindView(R.id.shadow)
	View shadow;
	@BindView(R.id.detail_is_predicted_time)
	ImageView isPredictedTime;
	@BindView(R.id.favorite_more)
	ImageView favorite;
	@BindView(R.id.service_alert)
	View serviceAlertLayout;
	@BindView(R.id.favorite_more_text)
	TextView favoriteText;
	@BindView(R.id.detail_service_alert)
	ImageView alert;
	@BindView(R.id.detail_favorite_stop)
	ImageView isFavorite;
	@BindView(R.id.route_name)
	TextView routeName;
	@BindView(R.id.direction_name)
	TextView directionName;
	@BindView(R.id.stop_name)
	TextView stopName;
	@BindView(R.id.no_map)
	View mapNotAvailable;

	/**
	 * Extra keys read from the launching intent in setData, and reused when building the extras
	 * for NBEditAlert and NBAgencyDetail.
	 */
	public static final String BUNDLE_AGENCY_ID = "agencyId";
	public static final String BUNDLE_STOP_ID = "stopId";
	public static final String BUNDLE_ROUTE_ID = "routeId";
	public static final String BUNDLE_DIRECTION_ID = "directionId";
	public static final String BUNDLE_AGENCY_NAME = "agencyName";
	public static final String BUNDLE_STOP_NAME = "stopName";
	public static final String BUNDLE_ROUTE_NAME = "routeName";
	public static final String BUNDLE_DIRECTION_NAME = "directionName";
	public static final String BUNDLE_PREDICTION_TIME_ONE = "predictionTimeOne";
	public static final String BUNDLE_PREDICTION_TIME_TWO = "predictionTimeTwo";
	public static final String BUNDLE_PREDICTION_TIME_THREE = "predictionTimeThree";
	public static final String BUNDLE_AFFECTED_OVERLAY = "isAffectedByOverlay";
	public static final String NO_PREDICTION_TIME = "--";
	/**
	 * Sliding menu animation lengths in milliseconds.
	 */
	private static final int ANIMATION_DURATION_SHOW = 300;
	private static final int ANIMATION_DURATION_HIDE = 280;


	/**
	 * Active polling subscriptions. Each getter unsubscribes the old one before storing a new one,
	 * so at most one poll of each kind runs.
	 */
	private Subscription subPrediction;
	private Subscription subMessage;
	private NBSharedPreferences pref;
	private NoDataDialog errorDialog;

	private NBDatabaseController dataBase;
	private String selectedAgencyId, selectedRouteId, selectedStopId, favStopKey, selectedDirectionId,
			selectedAgencyName, selectedRouteName, selectedStopName, selectedDirectionName, logo;
	/**
	 * True while the sliding menu is hidden, so the next "more" tap shows it. showMoreMenu sets it
	 * false and hideMoreMenu sets it true again.
	 */
	private boolean expand = true;
	private Msg currentMsg;
	/**
	 * Newest Prediction chosen by updatePredictedTime. It stays null until the first poll
	 * succeeds, and getDirections and showAgencyDetail read it.
	 */
	private Prediction predData;

	/**
	 * Alert messages that apply to this stop or route, rebuilt by sortMessages on each poll and
	 * joined into text by formatServiceAlertMessages.
	 */
	private ArrayList<Msg> agencyMsg;
	/**
	 * Set true inside the poll pipelines. The refresh menu item skips restarting a poll while its
	 * flag is set.
	 */
	private boolean isUpdatingPrediction = false;
	private boolean isUpdatingServiceAlerts = false;
	private boolean isMapShown = true;
	CNBHelper helper;
	private LocationClient locationClient;

	/**
	 * Favorite state when the screen was created. finish compares it with the current database
	 * state.
	 */
	private boolean wasInitiallyAFavorite;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			setContentView(R.layout.activity_stop_detail);

			// Binding must come before setData, because setData writes the initial predictions
			// into bound views.
			ButterKnife.bind(this);

			helper = CNBHelper.getInstance();

			// The extras are read before the action bar title is set, because the title uses
			// selectedAgencyName.
			setData();

			agencyMsg = new ArrayList<>();
			pref = NBSharedPreferences.getInstance(this);
			dataBase = NBDatabaseController.getInstance(this);

			locationClient = LocationClient.getInstance(this, this);


			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(selectedAgencyName);


			updateFavoriteIndicator();


			removeFavorite.setOnClickListener(view -> {
				addRemoveStop();
				hideMoreMenu(ANIMATION_DURATION_HIDE);

			});

			showWalkingDistance.setOnClickListener(v -> {
				getDirections();
				hideMoreMenu(ANIMATION_DURATION_HIDE);
			});

			setAlerts.setOnClickListener(v -> {
				hideMoreMenu(ANIMATION_DURATION_HIDE);
				// Saved alarms are keyed by getUniqueKey, "route,stop,direction" (for example
				// "12,345,N"), together with Constants.getUrl2(). The click toggles: a scheduled
				// alarm is cancelled, and in every other case the edit screen opens.
				NBScheduleAlarmData data = pref.getAlarmData(getUniqueKey(),
						Constants.getUrl2());

				if (data != null)
				{
					if (pref.isScheduled(data, Constants.getUrl2()))
					{
						removeAlerts(data);
						setAlert.setText(getString(R.string.set_alerts));
					}
					else
					{
						setUpAlerts();
					}
				}
				else
				{
					setUpAlerts();
				}
			});

			agencyDetails.setOnClickListener(v -> {
				showAgencyDetail();
				hideMoreMenu(ANIMATION_DURATION_HIDE);
			});

			// The shadow only takes clicks while the menu is open (setClickable is toggled with
			// it), so a tap outside the menu closes it.
			shadow.setOnClickListener(v -> {
				if (!expand)
					hideMoreMenu(ANIMATION_DURATION_HIDE);
			});
			shadow.setAlpha(0.0f);
			shadow.setClickable(false);

			// A duration of 0 moves the menu off-screen at once, so it starts hidden without a
			// visible slide.
			hideMoreMenu(0);

			serviceAlertLayout.setOnClickListener(v -> showServiceAlert());

			// Read after all the wiring, so any exception earlier in onCreate leaves this flag
			// false.
			if (dataBase.isFavoriteStop(selectedAgencyId, selectedRouteId, selectedStopId, selectedDirectionId)) {
				wasInitiallyAFavorite = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// An empty agency list means the URLs are not yet known. performCNBAction loads it and
		// then calls cnbResponse, which starts the same polls and map load as the else branch.
		if (URLRedirector.cnbAgencies.size() == 0)
		{
			helper.performCNBAction(this, this);
		}
		else
		{
			getPrediction(selectedAgencyId,
					selectedRouteId, selectedStopId, selectedDirectionId);

			getAgencyMessages(selectedAgencyId, selectedStopId, selectedRouteId);

			loadMap();
		}
		// Re-read on every resume, so the alert label reflects changes made in NBEditAlert.
		checkAlerts(getUniqueKey());

		alert.setVisibility(View.GONE);
	}

	@Override
	public void cnbResponse(boolean success)
	{
		getPrediction(selectedAgencyId,
				selectedRouteId, selectedStopId, selectedDirectionId);

		getAgencyMessages(selectedAgencyId, selectedStopId, selectedRouteId);

		loadMap();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Polls stop while the screen is not visible, and onResume restarts them.
		unSubscribe();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unSubscribe();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_details, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				return true;
			case R.id.menu_refresh:

				// Refresh restarts only the polls that are idle. A restarted prediction poll fires
				// at once, because its interval starts at 0.
				if (!isUpdatingPrediction)
				{
					getPrediction(selectedAgencyId,
							selectedRouteId, selectedStopId, selectedDirectionId);

					showLoadingIndicator(true);
				}

				if (!isUpdatingServiceAlerts)
				{
					getAgencyMessages(selectedAgencyId, selectedStopId,
							selectedRouteId);
				}

				if (!isMapShown)
				{
					loadMap();
				}

				break;
			case R.id.menu_more:

				if (expand)
					showMoreMenu();
				else
					hideMoreMenu(ANIMATION_DURATION_HIDE);

				break;
			default:

				break;
		}
		// Refresh and "more" still fall through to the superclass, so its return value is what
		// gets returned for them.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{

		// Both toolbar icons are tinted white with SRC_IN, which keeps each icon's shape and
		// replaces its colors.
		MenuItem item = menu.findItem(R.id.menu_refresh);
		Drawable d = item.getIcon();
		d.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
		item.setIcon(d);

		item = menu.findItem(R.id.menu_more);
		d = item.getIcon();
		d.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
		item.setIcon(d);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void finish() {
		// The result is sent only when the stop was a favorite at creation and is no longer one.
		// The extra holds getFavoriteKey, for example agency "A", route "12", stop "345",
		// direction "N" gives "A12345N".
		if (wasInitiallyAFavorite && !dataBase.isFavoriteStop(selectedAgencyId, selectedRouteId, selectedStopId, selectedDirectionId)) {
			Intent i = new Intent();
			i.putExtra("favoriteRemoved", getFavoriteKey());

			setResult(RESULT_OK, i);
		}

		super.finish();
	}

	private void showMoreMenu()
	{
		slidingMenu.animate()
				.setDuration(ANIMATION_DURATION_SHOW)
				.translationY(0)
				.setInterpolator(new DecelerateInterpolator())
				.start();

		shadow.animate().setDuration(ANIMATION_DURATION_SHOW).alpha(1);
		shadow.setClickable(true);
		expand = false;
	}

	private void hideMoreMenu(int animationDuration)
	{
		// The negative dimension is the Y offset that pushes the menu out of view, and
		// translationY 0 in showMoreMenu brings it back.
		int NEG_DIMENS = (int) getResources().getDimension(R.dimen.stop_details_sliding_down_menu_neg);

		slidingMenu.animate()
				.setDuration(animationDuration)
				.translationY(NEG_DIMENS)
				.setInterpolator(new DecelerateInterpolator())
				.start();

		shadow.animate().setDuration(animationDuration).alpha(0);
		shadow.setClickable(false);
		expand = true;
	}

	private void getDirections()
	{
		try
		{
			// Uses the stop coordinates of the latest prediction. If no poll has succeeded yet,
			// predData is null and the exception is caught, so the tap does nothing.
			String uri = "http://maps.google.com/maps?saddr=&daddr=" + predData
					.getStop().getLat() + "," + predData.getStop().getLon() + "&dirflg=w";

			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse(uri));

			// An explicit class name targets one map app directly. If it is not installed,
			// startActivity throws and the catch swallows it.
			intent.setClassName("com.google.android.apps.maps",
					"com.google.android.maps.MapsActivity");
			startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void addRemoveStop()
	{
		// Toggles the stop in the database and updates the icon, the badge and the menu label to
		// match. updateFavoriteIndicator uses the same three settings.
		if (dataBase.isFavoriteStop(selectedAgencyId, selectedRouteId, selectedStopId, selectedDirectionId))
		{
			dataBase.removeFavoriteStop(selectedAgencyId, selectedRouteId, selectedStopId, selectedDirectionId);
			favorite.setImageResource(R.drawable.ic_favorite_outline);
			isFavorite.setVisibility(View.GONE);
			favoriteText.setText(R.string.add_to_favorites);

		}
		else
		{
			// The row key is the concatenation agency+route+stop+direction, the same string
			// getFavoriteKey and favStopKey build.
			dataBase.addFavoriteStop(selectedAgencyId + selectedRouteId
					+ selectedStopId + selectedDirectionId, "favorites", null, logo,
					selectedAgencyId, selectedAgencyName, selectedRouteId, selectedRouteName,
					selectedStopId, selectedStopName, selectedDirectionId, selectedDirectionName);
			favorite.setImageResource(R.drawable.ic_favorite);
			isFavorite.setVisibility(View.VISIBLE);
			favoriteText.setText(R.string.remove_from_favorites);
		}
	}

	private void setUpAlerts()
	{
		// NBEditAlert needs all four ids. If any extra was missing, a toast is shown instead.
		if (selectedRouteId != null && selectedStopId != null && selectedAgencyId != null
				&& selectedDirectionId != null)
		{

			Intent intent = new Intent(this, NBEditAlert.class);
			Bundle bundle = new Bundle();
			bundle.putString(BUNDLE_AGENCY_ID, selectedAgencyId);
			bundle.putString(BUNDLE_AGENCY_NAME, selectedAgencyName);
			bundle.putString(BUNDLE_DIRECTION_ID, selectedDirectionId);
			bundle.putString(BUNDLE_DIRECTION_NAME, selectedDirectionName);
			bundle.putString(BUNDLE_ROUTE_ID, selectedRouteId);
			bundle.putString(BUNDLE_ROUTE_NAME, selectedRouteName);
			bundle.putString(BUNDLE_STOP_ID, selectedStopId);
			bundle.putString(BUNDLE_STOP_NAME, selectedStopName);
			intent.putExtras(bundle);

			startActivity(intent);
		}
		else
		{
			showMsg(getString(R.string.unable_msg));
		}
	}

	/**
	 * show agency detail
	 */

	public void showAgencyDetail()
	{
		Intent intent = new Intent(this, NBAgencyDetail.class);
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_AGENCY_ID, selectedAgencyId);

		// The stop code is only available once a prediction has loaded, so before that the detail
		// screen gets only the agency id.
		if (predData != null && predData.getStop() != null)
		{
			bundle.putString("stopCode", predData.getStop().getCode());
		}

		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void checkAlerts(String key)
	{

		NBScheduleAlarmData data = pref.getAlarmData(key,
				Constants.getUrl2());

		// The label says "remove" only when a saved alarm exists and is still scheduled; both
		// other cases show "set".
		if (data != null)
		{
			if (pref.isScheduled(data, Constants.getUrl2()))
			{
				setAlert.setText(getString(R.string.remove_alerts));
			}
			else
			{
				setAlert.setText(getString(R.string.set_alerts));
			}
		}
		else
		{
			setAlert.setText(getString(R.string.set_alerts));
		}
	}

	private void removeAlerts(NBScheduleAlarmData data)
	{
		// The stored record is removed first and then the system alarm is cancelled. The log reads
		// fields of data, so it is wrapped to stay harmless.
		pref.removeAlarm(data, Constants.getUrl2());
		NBAlarmManager.cancelAlarm(this, data);
		try
		{
			Log.d("NBAlarmManager", "Alert to be canceled for: " + data.hours + ":" + data.mins);
		}
		catch (Exception e)
		{

		}
	}

	private void loadMap()
	{
		isMapShown = true;
		// JavaScript is enabled for the map page. A plain WebViewClient keeps page navigation
		// inside this WebView instead of handing URLs to another app.
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getMapUrl());
	}

	private void updateFavoriteIndicator()
	{
		if (dataBase.isFavoriteStop(selectedAgencyId, selectedRouteId, selectedStopId, selectedDirectionId))
		{
			favorite.setImageResource(R.drawable.ic_favorite);
			isFavorite.setVisibility(View.VISIBLE);
			favoriteText.setText(R.string.remove_from_favorites);
		}
		else
		{
			favorite.setImageResource(R.drawable.ic_favorite_outline);
			isFavorite.setVisibility(View.GONE);
			favoriteText.setText(R.string.add_to_favorites);
		}
	}

	private String getMapUrl()
	{
		String url;
		// With a known location the URL carries locLat/locLon values. Otherwise both parameters
		// are sent empty, so the query has the same shape either way.
		if (locationClient.getLocation() != null)
		{
			url = URLRedirector.getMapURL(selectedAgencyId) + ("a=" + selectedAgencyId + "&r="
					+ selectedRouteId + "&s=" + selectedStopId + "&locLat=" + locationClient.getLocation().getLatitude()
					+ "&locLon=" + locationClient.getLocation().getLongitude());
		}
		else
		{
			url = URLRedirector.getMapURL(selectedAgencyId) + ("a=" + selectedAgencyId + "&r=" +
					selectedRouteId + "&s=" + selectedStopId + "&locLat=&locLon=");
		}

		return url;
	}

	private String getUniqueKey()
	{
		// Comma-separated key for the alarm store, for example route "12", stop "345", direction
		// "N" gives "12,345,N".
		return selectedRouteId + "," + selectedStopId
				+ "," + selectedDirectionId;
	}

	private String getFavoriteKey()
	{
		return selectedAgencyId + selectedRouteId
				+ selectedStopId + selectedDirectionId;
	}

	/**
	 * set data
	 */

	private void setData()
	{
		Bundle extras = getIntent().getExtras();
		// Reads every extra that the favorite, alert and title code rely on. The ids may be null
		// when the caller omitted them.
		logo = extras.getString("logo");

		selectedAgencyId = extras.getString(BUNDLE_AGENCY_ID);
		selectedAgencyName = extras.getString(BUNDLE_AGENCY_NAME);

		selectedRouteId = extras.getString(BUNDLE_ROUTE_ID);
		selectedRouteName = extras.getString(BUNDLE_ROUTE_NAME);

		selectedStopId = extras.getString(BUNDLE_STOP_ID);
		selectedStopName = extras.getString(BUNDLE_STOP_NAME);

		selectedDirectionId = extras.getString(BUNDLE_DIRECTION_ID);
		selectedDirectionName = extras.getString(BUNDLE_DIRECTION_NAME);

		favStopKey = selectedAgencyId + selectedRouteId
				+ selectedStopId + selectedDirectionId;

		boolean isAffectedByOverlay = extras.getBoolean(BUNDLE_AFFECTED_OVERLAY);

		// Bundle.getInt returns 0 when the key is absent, so only an explicit -1 marks an empty
		// slot. The value is unboxed, so the null check never applies here.
		Integer minuteOne = extras.getInt(BUNDLE_PREDICTION_TIME_ONE);

		if (minuteOne != null && minuteOne != -1)
		{
			// The blinking live indicator appears only for times not flagged as affected by the
			// overlay.
			if (!isAffectedByOverlay)
			{
				isPredictedTime.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.loadAnimation(this, R.anim.blink_fade);
				isPredictedTime.startAnimation(anim);
			}
			else
			{
				isPredictedTime.setVisibility(View.GONE);
			}
			// Both branches set the text the same way; only the "min" suffix differs. For example
			// 0 shows the arriving text without a suffix, and 5 shows "5 min".
			if (minuteOne < 1)
			{
				setPredictionMinutesText(minuteOne, predictionLayoutFirst,
						predictionTimeFirst);

				predictionTimeFirstMin.setVisibility(View.GONE);
			}
			else
			{
				setPredictionMinutesText(minuteOne, predictionLayoutFirst,
						predictionTimeFirst);

				predictionTimeFirstMin.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			isPredictedTime.setVisibility(View.GONE);
		}

		Integer minuteTwo = extras.getInt(BUNDLE_PREDICTION_TIME_TWO);

		if (minuteTwo != null && minuteTwo != -1)
		{

			setPredictionMinutesText(minuteTwo, predictionLayoutSecond,
					predictionTimeSecond);
		}
		else
		{
			// Hiding the TextView as well means setPredictionMinutesText must make it visible
			// again when a later poll fills this slot.
			predictionLayoutSecond.setVisibility(View.GONE);
			predictionTimeSecond.setVisibility(View.GONE);
		}

		Integer minuteThree = extras.getInt(BUNDLE_PREDICTION_TIME_THREE);

		if (minuteThree != null && minuteThree != -1)
		{

			setPredictionMinutesText(minuteThree, predictionLayoutThird, predictionTimeThird);
		}
		else
		{
			predictionLayoutThird.setVisibility(View.GONE);
			predictionTimeThird.setVisibility(View.GONE);
		}

		routeName.setText(selectedRouteName);
		directionName.setText(selectedDirectionName);
		stopName.setText(selectedStopName);
	}

	private void unSubscribe()
	{
		unSubscribePrediction();
		unSubscriberServiceAlerts();
	}

	/**
	 * unsubscribe prediction
	 */
	private void unSubscribePrediction()
	{
		if (!(subPrediction == null || subPrediction.isUnsubscribed()))
		{
			if (subPrediction != null)
			{
				subPrediction.unsubscribe();
			}
		}
		// Cleared even when nothing was subscribed, so the refresh item is never left blocked.
		isUpdatingPrediction = false;
	}

	/**
	 * unsubscribe service alerts
	 */
	private void unSubscriberServiceAlerts()
	{

		if (!(subMessage == null || subMessage.isUnsubscribed()))
		{
			subMessage.unsubscribe();
		}
		isUpdatingServiceAlerts = false;
	}

	/**
	 * poll predictions for the selected stop at the preferred interval
	 */
	private void getPrediction(final String agencyId, final String routeId,
							   final String stopId, final String directionId)
	{
		unSubscribePrediction();

		try
		{
			// interval(0, pref.getTime() seconds) fires at once and then every period, and each
			// tick makes one HTTP request. retry(3) resubscribes up to three times on error, which
			// restarts the interval from tick 0.
			subPrediction = Observable.interval(0, pref.getTime(), TimeUnit.SECONDS)
					.flatMap(aLong -> {
						isUpdatingPrediction = true;
						return NBHttpOperation.getClient(URLRedirector.getURL(agencyId))
								.getPredictionForSelectedStop(Utils.getSplitString(agencyId), routeId,
										stopId, directionId, "YOUR_API_KEY", Constants.UNIX_TIME);

					})
					.retry(3)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<List<Prediction>>()
					{
						@Override
						public void onCompleted()
						{
						}

						@Override
						public void onError(Throwable e)
						{
							// Reached only after the retries are used up. The extra slots are
							// hidden, and errorDialog cancels both polls and offers a retry.
							isPredictedTime.clearAnimation();
							isPredictedTime.setVisibility(View.GONE);
							setPredictionMinutesText(null, predictionLayoutSecond, predictionTimeSecond);
							setPredictionMinutesText(null, predictionLayoutThird, predictionTimeThird);
							errorDialog();
							showLoadingIndicator(false);
						}

						@Override
						public void onNext(List<Prediction> data)
						{
							// Delivered on the main thread by observeOn, so the views can be
							// updated directly.
							updatePredictedTime(data);
							showLoadingIndicator(false);
						}
					});
		}
		catch (Exception ignored)
		{

		}

	}

	private void updatePredictedTime(List<Prediction> data)
	{
		// Utils helpers reduce the response to the single Prediction for selectedDirectionId, and
		// it is stored in predData for other actions.
		List<Prediction> temp = Utils.separateDestinations(data);

		if (temp != null && temp.size() > 0)
		{
			try
			{
				predData = Utils.getPredictionForDirectionId(temp, selectedDirectionId);

				if (predData != null && predData.getValues().size() > 0)
				{

					setPredictionMinutesText(predData.getValues().get(0).getMinutes(),
							predictionLayoutFirst, predictionTimeFirst);
					// As at launch, the "min" suffix is hidden under one minute.
					predictionTimeFirstMin.setVisibility(predData.getValues().get(0).getMinutes() != null
							&& predData.getValues().get(0).getMinutes() < 1 ? View.GONE : View.VISIBLE);

					// Up to three arrival values fill the three slots in order and any further
					// ones are ignored: one value shows only the first slot, two show the first
					// and second.
					if (predData.getValues().size() > 1)
					{

						setPredictionMinutesText(predData.getValues().get(1).getMinutes(),
								predictionLayoutSecond, predictionTimeSecond);


						if (predData.getValues().size() > 2)
						{
							setPredictionMinutesText(predData.getValues().get(2).getMinutes(),
									predictionLayoutThird, predictionTimeThird);
						}
						else
						{
							setPredictionMinutesText(null, predictionLayoutThird, predictionTimeThird);
						}
					}
					else
					{
						setPredictionMinutesText(null, predictionLayoutSecond, predictionTimeSecond);
						setPredictionMinutesText(null, predictionLayoutThird, predictionTimeThird);
					}
				}
				else
				{
					// With no usable values, the live indicator and the second and third slots are
					// hidden, while the first slot keeps its previous text.
					isPredictedTime.clearAnimation();
					isPredictedTime.setVisibility(View.GONE);
					setPredictionMinutesText(null, predictionLayoutSecond, predictionTimeSecond);
					setPredictionMinutesText(null, predictionLayoutThird, predictionTimeThird);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace(); 
			}
		}
		else
		{
			isPredictedTime.clearAnimation();
			isPredictedTime.setVisibility(View.GONE);
			setPredictionMinutesText(null, predictionLayoutSecond, predictionTimeSecond);
			setPredictionMinutesText(null, predictionLayoutThird, predictionTimeThird);
		}
	}


	private void setPredictionMinutesText(Integer minutes, View layout, TextView textView)
	{
		// null hides the slot, zero or less shows the arriving text, and a positive number shows
		// as digits, for example 7 shows "7".
		if (minutes == null)
		{
			layout.setVisibility(View.GONE);
		}
		else
		{
			if (minutes <= 0)
			{

				layout.setVisibility(View.VISIBLE);
				textView.setText(R.string.arriving_txt);
			}
			else
			{
				layout.setVisibility(View.VISIBLE);
				// The TextView may have been hidden in setData, so it is made visible again before
				// a number is shown.
				textView.setVisibility(View.VISIBLE);
				textView.setText(String.valueOf(minutes));

			}
		}
	}

	/**
	 * poll agency service alert messages
	 */
	private void getAgencyMessages(final String agencyId, final String stopId,
								   final String routeId)
	{
		unSubscriberServiceAlerts();

		// Same interval pattern as the prediction poll, but without retry: one error ends this
		// stream until a refresh or resume restarts it.
		subMessage = Observable.interval(0, pref.getTime(), TimeUnit.SECONDS)
				.flatMap(aLong -> {
					isUpdatingServiceAlerts = true;
					// The service alert client takes the application context, not the activity.
					return NBHttpOperation.getServiceAlertClient(getApplicationContext(),
							URLRedirector.getURL(agencyId))
							.getAgencyMessages(Utils.getSplitString(agencyId),
									"YOUR_API_KEY", Constants.UNIX_TIME);

				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<List<Message>>()
				{
					@Override
					public void onCompleted()
					{

					}

					@Override
					public void onError(Throwable e)
					{
						isUpdatingServiceAlerts = false;
					}

					@Override
					public void onNext(List<Message> data)
					{
						isUpdatingServiceAlerts = false;
						sortMessages(data, stopId, routeId);
					}
				});

	}

	/**
	 * collect the messages that apply to the stop or route and sort them
	 */
	private void sortMessages(List<Message> data, String stopId, String routeId)
	{
		try
		{
			if (data != null && data.size() > 0)
			{
				// The list is rebuilt from scratch on each poll, so alerts that have expired
				// disappear.
				agencyMsg.clear();

				for (Message value : data)
				{
					// A message with no route targeting applies to every stop. A targeted route
					// that lists stops matches on stopId, and one without stops matches on
					// routeId. A message that matches several routes is added once per match.
					if (value.getTargeting().getRoutes() == null)
					{
						currentMsg = new Msg();
						currentMsg.msg = value.getText().replace("\n", " ");
						currentMsg.priority = value.getPriority();
						agencyMsg.add(currentMsg);
					}
					if (value.getTargeting().getRoutes() != null)
					{
						for (Message.Route route : value.getTargeting().getRoutes())
						{
							if (route.getStops() != null)
							{
								for (String s : route.getStops())
								{
									if (s.equals(stopId))
									{
										currentMsg = new Msg();
										currentMsg.msg = value.getText().replace("\n", " ");
										currentMsg.priority = value.getPriority();
										agencyMsg.add(currentMsg);
									}
								}
							}
							else
							{
								if (route.getId().equals(routeId))
								{
									currentMsg = new Msg();
									currentMsg.msg = value.getText().replace("\n", " ");
									currentMsg.priority = value.getPriority();
									agencyMsg.add(currentMsg);
								}
							}
						}
					}
					if (agencyMsg != null && agencyMsg.size() > 0)
					{
						// Collections.sort uses Msg's own compareTo. Sorting after each message
						// still leaves the final list in sorted order.
						Collections.sort(agencyMsg);
					}
				}

				// The alert banner is shown only when at least one message applies. An exception
				// inside the loop skips this step and leaves the banner as it was.
				if (agencyMsg != null && agencyMsg.size() > 0)
				{
					serviceAlertLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					serviceAlertLayout.setVisibility(View.GONE);
				}
			}
			else
			{
				agencyMsg.clear();
				serviceAlertLayout.setVisibility(View.GONE);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * just to show message
	 */
	private void showMsg(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * show error dialog
	 */
	private void errorDialog()
	{
		try
		{
			// Both polls are cancelled, and any earlier dialog is dismissed, so failures keep
			// showing one dialog at a time.
			unSubscribe();

			if (errorDialog != null)
			{
				errorDialog.dismiss();
			}
			errorDialog = new NoDataDialog();

			errorDialog.setRetryListener(new NoDataDialog.NoConnectionActionListener()
			{
				@Override
				public void retry()
				{
					// Retry restarts both polls from tick 0 and shows the loading indicator until
					// the next prediction or error hides it.
					unSubscribe();
					getPrediction(selectedAgencyId,
							selectedRouteId, selectedStopId, selectedDirectionId);

					getAgencyMessages(selectedAgencyId, selectedStopId,
							selectedRouteId);

					if (!isMapShown)
					{
						loadMap();
					}
					showLoadingIndicator(true);
				}

				@Override
				public void cancel()
				{

				}
			});

			// Showing the dialog can throw, for example when the activity state is already saved.
			// Such exceptions are swallowed here.
			errorDialog.show(getSupportFragmentManager(), "dialog");

			showLoadingIndicator(false);
		}
		catch (Exception ignored)
		{

		}
	}

	/**
	 * show service alert messages
	 */
	private void showServiceAlert()
	{
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
		dialog.setTitle(getString(R.string.service_alert));
		dialog.setMessage(formatServiceAlertMessages());
		dialog.setPositiveButton(getString(R.string.ok), null);
		dialog.show();
	}

	/**
	 * format service alert messages
	 */
	private String formatServiceAlertMessages()
	{

		String msgs = "";
		// Messages are joined with a blank line between them, for example three messages give
		// "A\n\nB\n\nC". An empty list gives an empty string.
		for (int i = 0; i < agencyMsg.size(); i++)
		{
			msgs += agencyMsg.get(i).msg;
			if (i != agencyMsg.size() - 1)
			{
				msgs += "\n\n";
			}
		}
		return msgs;
	}

	private void showLoadingIndicator(boolean show)
	{
		if (show)
		{
			// A new listener is set on each call because a view's animator keeps its listener for
			// later animations. Without this, a fade-in could run the fade-out's end action.
			refreshIndicator.animate().alpha(1f).setDuration(200).setListener(new Animator.AnimatorListener()
			{
				@Override
				public void onAnimationStart(Animator animation)
				{
					refreshIndicator.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animator animation)
				{

				}

				@Override
				public void onAnimationCancel(Animator animation)
				{

				}

				@Override
				public void onAnimationRepeat(Animator animation)
				{

				}
			});
		}
		else
		{
			refreshIndicator.animate().alpha(0f).setDuration(500).setListener(new Animator.AnimatorListener()
			{
				@Override
				public void onAnimationStart(Animator animation)
				{

				}

				@Override
				public void onAnimationEnd(Animator animation)
				{
					refreshIndicator.setVisibility(View.GONE);
					// isUpdatingPrediction is cleared only when the fade-out ends, so refresh is
					// blocked for the 500 ms the fade takes.
					isUpdatingPrediction = false;
				}

				@Override
				public void onAnimationCancel(Animator animation)
				{

				}

				@Override
				public void onAnimationRepeat(Animator animation)
				{

				}
			});
		}
	}



}
