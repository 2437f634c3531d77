/*
 * Shows live arrival predictions for one transit stop, decoded from the JSON "raw" intent extra
 * into NextBusData. While the screen is resumed, a Handler ticker on the main thread starts
 * GetPredictionDetailsThread at the interval stored in MySharedPref. The thread reports back
 * through callbacks that post to the UI thread, fill the header, group the returned values by
 * destination into the list adapter and write a last-updated line. Agency messages are fetched on
 * each resume and kept only when untargeted or aimed at this stop or route. One click listener
 * routes taps to the favourite, alert and map actions, which read and write MySharedPref.
 */
package com.melvora.mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.melvora.mobile.adapter.AgencyMessageAdapter;
import com.melvora.mobile.adapter.DestandTimingAdapter;
import com.melvora.mobile.base.BaseFragmentActivity;
import com.melvora.mobile.common.Constant;
import com.melvora.mobile.common.MapCommunicator;
import com.melvora.mobile.Util.NetworkConnectivity;
import com.melvora.mobile.data.CommonData;
import com.melvora.mobile.data.ErrorRespondData;
import com.melvora.mobile.data.Message;
import com.melvora.mobile.Model.Msg;
import com.melvora.mobile.data.MySharedPref;
import com.melvora.mobile.data.NewAddValueObject;
import com.melvora.mobile.data.NextBusData;
import com.melvora.mobile.data.PredictionDetailData;
import com.melvora.mobile.data.PredictionScreenGroupData;
import com.melvora.mobile.data.PredictionValueData;
import com.melvora.mobile.data.Route;
import com.melvora.mobile.data.ScheduleAlarmData;
import com.melvora.mobile.fragments.BusRouteDetailsFragment;
import com.melvora.mobile.fragments.SetAlertFragment;
import com.melvora.mobile.thread.GetAgencyMessagesThread;
import com.melvora.mobile.thread.GetPredictionDetailsThread;
import com.melvora.mobile.tools.AnimationUtil;
import com.melvora.mobile.tools.MyAlarmManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PredictionDetailScreen extends BaseFragmentActivity implements GetPredictionDetailsThread.GetPredictionDetailsThreadInterface, MapCommunicator,
        GetAgencyMessagesThread.GetAgencyMessagesThreadInterface {

    /**
     * Holds every stop parsed from a pushed update in updateData; only its first element becomes
     * mNextBusData.
     */
    private NextBusData[] nextBusData;
    /**
     * Backing list of the prediction adapter, cleared and refilled by showPredictions with one
     * entry per destination group found by getValueObj.
     */
    private ArrayList<NewAddValueObject> addTODataObj;
    private DestandTimingAdapter adapter;
    /**
     * Agency logo path taken in onResume; refreshLayout prefixes it with Constant.getImage_url()
     * for each group.
     */
    private String logoUrl = "";
    private PredictionViewHolder view;

    /**
     * Delay before retrying after a thread exception; the ticker also uses this value minus one
     * second as the minimum gap between two fetches.
     */
    private static final int RETRY_DELAY_MS = 20000;
    /**
     * Delay used by the offline branch of the ticker.
     */
    private static final int CONNECT_RETRY_DELAY_MS = 5000;

    /**
     * Filled by refreshLayout with one group per detail entry.
     */
    private List<PredictionScreenGroupData> mHomeGroupList;
    private Handler mHandler;
    /**
     * Latest prediction response, null until the first callback or update. openFeedback, setAlert
     * and showDelayMsg read it.
     */
    private PredictionDetailData[] mDetailData = null;
    /**
     * Stop shown on screen, first from the intent and later replaced by updateData; its ids drive
     * fetches, favourites, alerts and the map.
     */
    private NextBusData mNextBusData = null;
    private MySharedPref mMySharedPref = null;

    /**
     * Wall-clock time in ms at which the ticker last started a fetch. It starts at 0, so the first
     * tick always fetches, and it survives onPause, so a resume within 19 s does not fetch again.
     */
    private long mLastUpdate;
    private Animation animation;
    /**
     * To Check key for favourite
     */
    private String key = null;
    /**
     * Counts consecutive fetch exceptions; a successful return resets it to 0.
     */
    private int retry = 0;

    /**
     * Agency messages kept for this stop, sorted, and shown in the dialog from showAgencyMessages.
     */
    private ArrayList<Msg> agencyMsg;
    /**
     * Scratch reference for each message built in onGetAgencyMessagesThreadReturn.
     */
    private Msg newMsg;

    /**
     * Polling loop run on mHandler, so each fetch is started from the main thread and the thread's
     * callbacks come back through runOnUiThread.
     */
    private Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            if (NetworkConnectivity.isConnectingToInternet(PredictionDetailScreen.this)) {
                // Throttles fetches: with RETRY_DELAY_MS at 20000 a fetch starts only when at
                // least 19000 ms have passed. With a stored interval of 10000, a tick at 10 s is
                // skipped (gap 10000) and the tick at 20 s fetches. The one-second slack lets a
                // tick that fires slightly early still count.
                if (System.currentTimeMillis() - mLastUpdate >= RETRY_DELAY_MS - 1000) {
                    mLastUpdate = System.currentTimeMillis();
                    // A fetch needs agency, route and stop ids plus at least one value; when they
                    // are missing, no thread starts but the loop keeps rescheduling below.
                    if ((mNextBusData.agency.id != null)
                            && (mNextBusData.route.id != null)
                            && (mNextBusData.stop.id != null)
                            && (mNextBusData.values.length > 0)) {
                        GetPredictionDetailsThread mGetPredictionDetailsThread = new GetPredictionDetailsThread(
                                PredictionDetailScreen.this, PredictionDetailScreen.this, mNextBusData);
                        mGetPredictionDetailsThread.start();
                    }
                }
            } else {
                int connectRetryFav = 0;
                if (connectRetryFav >= 3) {
                    mHandler.postDelayed(mTicker, CONNECT_RETRY_DELAY_MS);
                    connectRetryFav = connectRetryFav + 1;
                } else {
                    // Offline: pending ticks are dropped and a connectivity toast is shown; the
                    // post below still queues the next tick, so connectivity keeps being checked.
                    mHandler.removeCallbacks(mTicker);
                    showShortToastMsg(getString(R.string.network_connectivity));
                }
            }
            // Reschedules on every run with the preference interval, so the loop only ends when
            // onPause or an error callback removes the callbacks.
            mHandler.postDelayed(mTicker, mMySharedPref.getUpdateTime());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on the main thread, so the ticker and every postDelayed on it run on the UI
        // thread.
        mHandler = new Handler();
        agencyMsg = new ArrayList<Msg>();
        addTODataObj = new ArrayList<NewAddValueObject>();
        setContentView(R.layout.prediction_detail_screen);
        // The holder's field initializers call findViewById, so it must be built after
        // setContentView; built earlier, every view would be null.
        view = new PredictionViewHolder();
        mHomeGroupList = new ArrayList<PredictionScreenGroupData>();
        mMySharedPref = MySharedPref.getInstance(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Gson gson = new Gson();
        // With no "raw" extra, Gson returns null: the header stays empty, no ticker is started in
        // onResume and most actions show a cannot-process toast.
        mNextBusData = gson.fromJson(getIntent().getStringExtra("raw"), NextBusData.class);
        if (mNextBusData != null) {
            // updateData overwrites key with the key of the pushed stop.
            key = mNextBusData.getUniqueKey();
            setUpData(mNextBusData);
            checkFavStop(mNextBusData, mMySharedPref);
            checkAlerts(key, mMySharedPref);
        }
        // The adapter wraps addTODataObj itself, so showPredictions only has to change that list
        // and notify.
        adapter = new DestandTimingAdapter(this, addTODataObj);

        // All five icons share one listener, which dispatches on the view id.
        view.route_details.setOnClickListener(action);
        view.favrouite_uncheked.setOnClickListener(action);
        view.favourite_checked.setOnClickListener(action);
        view.alert.setOnClickListener(action);
        view.alert_one.setOnClickListener(action);
        // The wait indicator stays until a prediction callback calls hideWait.
        showWait();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the two handled items; any other item is left to the superclass.
        boolean handled = true;
        switch (item.getItemId()) {

            case android.R.id.home:
                // The up arrow closes this screen instead of navigating to a declared parent.
                finish();
                break;
            case R.id.feedback:
                openFeedback();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Sends agency name, route id, stop name and a "date at time" string to the feedback screen;
     * nothing is started when no stop is loaded.
     */
    private void openFeedback() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), com.melvora.mobile.UI.NBFeedBackSelectedStop.class);
        if (mNextBusData != null) {
            intent.putExtra("agency", mNextBusData.agency.name);
            intent.putExtra("route", mNextBusData.route.id);
            intent.putExtra("stop", mNextBusData.stop.name);
            // Before any response the time comes from the device clock; after one it comes from
            // the first entry's server timestamp. A non-null but empty response adds no time
            // extra.
            if (mDetailData != null) {
                if (mDetailData.length > 0) {
                    intent.putExtra("time", getDate() + " at " + getTime(mDetailData[0].serverTimestamp));
                }
            } else {
                intent.putExtra("time", getDate() + " at " + getTime(System.currentTimeMillis()));
            }
            // CLEAR_TOP reuses an existing feedback activity in the back stack instead of stacking
            // a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Provide walking directions to bus stop using the Google Maps app;
     */
    public void provideWalkingDirections(View v) {
        try {
            if (mNextBusData != null) {
                // The destination is the stop's "lat,lon"; saddr is left empty and dirflg=w
                // requests walking directions.
                String url = "http://maps.google.com/maps?saddr=&daddr=" + mNextBusData.stop.lat + "," + mNextBusData.stop.lon + "&dirflg=w";
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                // Pins the intent to the Maps app; if that activity cannot be started, the
                // exception falls to the catch below and a cannot-process toast is shown.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(intent);
            } else if (mDetailData[0] != null) {
                String url = "http://maps.google.com/maps?saddr=&daddr=" + mDetailData[0].stop.lat + "," + mDetailData[0].stop.lon + "&dirflg=w";
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(intent);
            }
        } catch (Exception e) {
            showShortToastMsg(getString(R.string.cannot_process));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * Update data when app is resumed
         */
        if (mNextBusData != null) {
            // Saved for refreshLayout, which builds group logo URLs from it.
            logoUrl = mNextBusData.agency.logo;
            // A zero delay runs the first tick at once; since onPause removes the callbacks,
            // polling only happens while the screen is in front.
            mHandler.postDelayed(mTicker, 0);
            Picasso.with(this).load(mNextBusData.getLogo()).into(view.logo);
            if (mNextBusData.stop.id != null) {
                // Publishes the current stop id in a static field of CommonData.
                CommonData.StoipId = mNextBusData.stop.id;
            }
        }

        // Re-reads the stored schedule on each resume so the alert icons match preferences after
        // returning to this screen.
        if (key != null && mMySharedPref != null) {
            checkAlerts(key, mMySharedPref);
        }


        if (mNextBusData != null) {
            // The request path is the agency id followed by "/messages"; results arrive in
            // onGetAgencyMessagesThreadReturn.
            GetAgencyMessagesThread messagesThread = new GetAgencyMessagesThread(this, this,
                    mNextBusData.agency.id + "/messages");
            messagesThread.start();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling; onResume starts it again.
        mHandler.removeCallbacks(mTicker);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    /**
     * Fills the header from the intent data before any fetch; the minutes line shows the
     * no-predictions text until real data replaces the view state.
     */
    private void setUpData(NextBusData nextBus) {
        view.Agency_name.setText(nextBus.agency.name);
        view.route.setText(nextBus.route.title);


        if (nextBus.stop.code != null) {
            // The stop code goes on a second line, for example name "Main St" with code 123
            // becomes "Main St\n(No:123)".
            view.Stop.setText(nextBus.stop.name + "\n" + "(No:" + nextBus.stop.code + ")");
        } else {
            view.Stop.setText(nextBus.stop.name);
        }
        // Uses the first direction's destination name, or the direction name when the destination
        // is null. Without values the direction line stays empty.
        if (nextBus.values.length > 0 && nextBus.values[0].direction.destinationName != null) {
            view.directions.setText(nextBus.values[0].direction.destinationName);
        } else if (nextBus.values.length > 0) {
            view.directions.setText(nextBus.values[0].direction.name);
        }
        // Placeholder until predictions arrive.
        view.Minutes_one.setText(getString(R.string.no_predictions));

    }

    /**
     * Called from the fetch thread; mDetailData is assigned there and then read inside the UI
     * runnable.
     */
    public void onGetPredictionDetailsThreadReturn(final NextBusData bus, PredictionDetailData[] data) {
        mDetailData = data;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Resetting here makes the exception handler count only consecutive failures.
                retry = 0;
                if ((mDetailData != null)
                        && (mDetailData.length > 0)) {
                    hideWait();
                    view.Agency_name.setText(bus.agency.name);
                    view.route.setText(mDetailData[0].route.title);
                    if (mDetailData[0].stop.code != null) {
                        view.Stop.setText(mDetailData[0].stop.name + "\n" + "(No:" + mDetailData[0].stop.code + ")");
                    } else {
                        view.Stop.setText(mDetailData[0].stop.name);
                    }
                    view.delay_message.requestLayout();
                    // The no-arrivals row is shown first and hidden only when the first entry has
                    // values, so a response without values leaves it visible.
                    showNA();
                    if ((mDetailData[0].values != null)
                            && (mDetailData[0].values.length > 0)) {
                        hideNA();
                        showPredictions(mDetailData);
                        showDelayMsg();
                    }

                } else {
                    // A null or empty response only clears the wait indicator; the header keeps
                    // its earlier text.
                    hideWait();
                }
            }


        });
    }

    private void showDelayMsg() {
        // The line is written first from the first value's layover flag and the first entry's
        // server timestamp.
        displayMsg(mDetailData[0].values[0].affectedByLayover,
                mDetailData[0].serverTimestamp);

        // A later value flagged as affected by layover rewrites the line with the delay message;
        // an index past the array end is caught and logged, leaving the line already written.
        try {
            if (((mDetailData[0].values.length >= 1))
                    && (mDetailData[0].values[1] != null)
                    && (mDetailData[0].values[1].affectedByLayover == true)) {
                displayMsg(mDetailData[0].values[1].affectedByLayover,
                        mDetailData[0].serverTimestamp);

            } else if (((mDetailData[0].values.length >= 2))
                    && (mDetailData[0].values[2] != null)
                    && (mDetailData[0].values[2].affectedByLayover == true)) {
                displayMsg(mDetailData[0].values[2].affectedByLayover,
                        mDetailData[0].serverTimestamp);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void showPredictions(PredictionDetailData[] predictions) {
        if (addTODataObj != null) {
            // Clearing first keeps groups from piling up across refreshes.
            addTODataObj.clear();
        }

        for (int dir = 0; dir < predictions[0].values.length; dir++) {
            PredictionValueData val = predictions[0].values[dir];
            // For values with destinations A, B, A this yields two groups, with A holding two
            // values, in first-seen order.
            NewAddValueObject newObj = getValueObj(val);

            newObj.mToData.add(predictions[0].values[dir]);
        }
        // Rebinding the adapter on each refresh attaches the list view to the rebuilt data.
        view.destDetail.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * A server error stops the ticker entirely; polling restarts only when onResume posts it
     * again.
     */
    public void onGetPredictionDetailsErrorReturn(NextBusData bus, final ErrorRespondData error) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideWait();
                    showToastMsg(error);
                    mHandler.removeCallbacks(mTicker);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one group per detail entry, each holding that entry and a logo URL. The views on this
     * screen are not touched.
     */
    private void refreshLayout() {

        mHomeGroupList.clear();
        PredictionScreenGroupData newGroup;
        if (mDetailData != null && mDetailData.length > 0) {
            for (PredictionDetailData data : mDetailData) {
                newGroup = getPredictionScreenGroupData(data);
                newGroup.mDataList.add(data);
            }
        }
    }

    /**
     * The group is added to mHomeGroupList before it is returned, so the caller only fills its
     * data list.
     */
    private PredictionScreenGroupData getPredictionScreenGroupData(PredictionDetailData data) {
        PredictionScreenGroupData newGroup = new PredictionScreenGroupData();
        newGroup.mLogo = Constant.getImage_url() + logoUrl;
        mHomeGroupList.add(newGroup);
        return newGroup;
    }

    /**
     * Replaces the detail data and rebuilds the groups without redrawing the prediction views.
     */
    public void onNewDataReady(PredictionDetailData[] data) {
        mDetailData = data;
        refreshLayout();
    }

    /**
     * Confirmation before removing an alarm: yes removes the schedule from preferences, cancels
     * the alarm, shows a toast and closes the screen; no only dismisses.
     */
    private void showAlerts(final ScheduleAlarmData mData) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.alarm_removed_alert_msg))
                .setCancelable(true)
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        // Preferences are updated before the alarm is cancelled, both for the same
                        // ScheduleAlarmData.
                        mMySharedPref.removeScheduleAlarm(mData, Constant.getUrl3());
                        MyAlarmManager.cancelNextScheduleAlarm(getApplicationContext(), mData);
                        showShortToastMsg(getString(R.string.alarm_removed_msg));
                        finish();

                    }
                }).show();
    }

    /**
     * Code 0 collapses and 1 expands the prediction panel; other codes do nothing. runOnUiThread
     * lets the call come from any thread.
     */
    public void showHide(final int requestCode) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (requestCode == 0) {
                        Handler handler = new Handler();
                        // The 10 ms post defers the animation to a later pass of the main message
                        // loop.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new AnimationUtil().collapse(view.pred);
                            }
                        }, 10);

                    }
                    if (requestCode == 1) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new AnimationUtil().expand(view.pred);
                            }
                        }, 10);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows exactly one of the two favourite icons, so a tap on the visible one decides between
     * adding and removing.
     */
    private void checkFavStop(NextBusData data, MySharedPref mMySharedPref) {
        if (mMySharedPref.isFavorite(data)) {
            view.favourite_checked.setVisibility(View.VISIBLE);
            view.favrouite_uncheked.setVisibility(View.GONE);
        } else {
            view.favourite_checked.setVisibility(View.GONE);
            view.favrouite_uncheked.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A stored schedule that is active shows the set-alert-show icon; no stored schedule shows the
     * plain alert icon. A stored but inactive schedule leaves both icons as they were.
     */
    private void checkAlerts(String key, MySharedPref mMySharedPref) {
        if (mMySharedPref.getScheduleTimingData(key, Constant.getUrl3()) != null) {
            if (mMySharedPref.isScheduled(mMySharedPref.getScheduleTimingData(key, Constant.getUrl3()),
                    Constant.getUrl3())) {
                view.alert_one.setVisibility(View.VISIBLE);
                view.alert.setVisibility(View.GONE);
            }
        } else {
            view.alert_one.setVisibility(View.GONE);
            view.alert.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This is to show new Data
     */

    public void updateData(String data) {
        try {
            // The ticker is stopped and not restarted here; polling resumes only through onResume.
            mHandler.removeCallbacks(mTicker);
            Gson gs = new Gson();
            mDetailData = gs.fromJson(data, PredictionDetailData[].class);
            nextBusData = gs.fromJson(data, NextBusData[].class);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ((mDetailData != null)
                            && (mDetailData.length > 0)) {
                        // The first parsed stop becomes the current one, so later fetches,
                        // favourites, alerts and the map use it.
                        mNextBusData = nextBusData[0];
                        view.delay_message.requestLayout();
                        view.Agency_name.setText(mNextBusData.agency.name);
                        view.route.setText(mDetailData[0].route.title);
                        if (mDetailData[0].stop.code != null) {
                            view.Stop.setText(mDetailData[0].stop.name + "\n"
                                    + "(No:" + mDetailData[0].stop.code + ")");
                        } else {
                            view.Stop.setText(mDetailData[0].stop.name);
                        }
                        showNA();
                        if ((mDetailData[0].values != null)
                                && (mDetailData[0].values.length > 0)) {
                            hideNA();
                            showPredictions(mDetailData);
                            showDelayMsg();
                        }
                        key = mNextBusData.getUniqueKey();
                        checkFavStop(mNextBusData, mMySharedPref);
                        // Alert icons are checked only when the new stop yields a key.
                        if (key != null) {
                            checkAlerts(key, mMySharedPref);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the no-arrivals row; it is only changed when it is currently gone.
     */
    private void showNA() {
        if (view.rl.getVisibility() == View.GONE) {
            view.rl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the no-arrivals row; it is only changed when it is currently visible.
     */
    private void hideNA() {
        if (view.rl.getVisibility() == View.VISIBLE) {
            view.rl.setVisibility(View.GONE);
        }
    }

    /**
     * The date part comes from getDate(), which takes no timestamp, while only the time part uses
     * the given time. A true flag adds the delay message on a second line.
     */
    private void displayMsg(boolean visibile, long time) {
        if (visibile) {
            view.delay_message.requestLayout();
            view.delay_message.setText(getString(R.string.last_updated_on)
                    + " " + getDate() + " " + getString(R.string.at) + " "
                    + getTime(time) + "\n" + getString(R.string.delay_message));
        } else {
            view.delay_message.setText(getString(R.string.last_updated_on)
                    + " " + getDate() + " " + getString(R.string.at) + " "
                    + getTime(time));
        }
    }

    /**
     * The first two consecutive exceptions (retry 0 and 1) reschedule a tick after 20 s. The third
     * (retry 2) shows an alert and stops the ticker, and retry becomes 3, so later exceptions
     * neither retry nor alert again until a success resets it.
     */
    public void onGetPredictionDetailsThreadException(String error) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideWait();
                    if (retry == 2) {
                        showAlerts(PredictionDetailScreen.this);
                        mHandler.removeCallbacks(mTicker);
                    } else {
                        mHandler.postDelayed(mTicker, RETRY_DELAY_MS);
                    }
                    retry++;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Keeps each message with no route targeting, plus targeted ones that match: a route listing
     * stops matches when a stop id equals this stop's, and a route without stops matches on route
     * id. Exceptions such as a message without targeting are caught and logged.
     */
    public void onGetAgencyMessagesThreadReturn(Message[] data) {
        {
            try {
                if (data.length > 0) {
                    if (agencyMsg != null || agencyMsg.size() != 0) {
                        agencyMsg.clear();
                    }

                    for (Message msg : data) {
                        if (msg.targeting.routes == null) {

                            newMsg = new Msg();
                            // Newlines are flattened to spaces so each message reads as a single
                            // line in the list.
                            newMsg.msg = msg.text.replace("\n", " ");
                            newMsg.priority = msg.priority;
                            agencyMsg.add(newMsg);
                        }
                        if (msg.targeting.routes != null) {
                            for (Route targetRoute : msg.targeting.routes) {
                                if (targetRoute.stops != null) {
                                    for (String targetStop : targetRoute.stops) {
                                        // A message is added once per matching stop entry, so a
                                        // message naming this stop under two routes appears twice.
                                        if (targetStop.equals(mNextBusData.stop.id)) {
                                            newMsg = new Msg();
                                            newMsg.msg = msg.text.replace("\n", " ");
                                            newMsg.priority = msg.priority;
                                            agencyMsg.add(newMsg);
                                        }
                                    }

                                } else if (targetRoute.id.equals(mNextBusData.route.id)) {
                                    newMsg = new Msg();
                                    newMsg.msg = msg.text.replace("\n", " ");
                                    newMsg.priority = msg.priority;
                                    agencyMsg.add(newMsg);
                                }

                            }
                        }

                        if (agencyMsg != null && agencyMsg.size() > 0) {
                            // Ordering comes from Msg's own comparison.
                            Collections.sort(agencyMsg);
                        }
                    }

                    // The icon and its click handler are set only when something was kept, and
                    // that UI work is posted to the main thread; otherwise the icon stays as it
                    // was.
                    if (agencyMsg != null && agencyMsg.size() > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.agency_message_alert.setVisibility(View.VISIBLE);
                                view.agency_message_alert
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                showAgencyMessages();
                                            }
                                        });
                            }
                        });


                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onGetAgencyMessagesThreadErrorReturn(ErrorRespondData error) {

    }

    @Override
    public void onGetAgencyMessagesThreadException(String error) {

    }


    private View.OnClickListener action = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.set_alert:
                    setAlert();
                    break;
                case R.id.set_alert_show:
                    removeAlert();
                    break;
                case R.id.fav_uncheck:
                    addStop();
                    break;
                case R.id.fav_check:
                    removeStop();
                    break;
                case R.id.route_details:
                    displayRoute();
                    break;
                default:
                    break;
            }

        }

        // The map needs Google Play services. The fragment is added once: while mBusRouteFragment
        // is set, further taps only show the map-visible toast. It is never cleared in this class,
        // so the map loads at most once per activity instance.
        private void displayRoute() {
            try {
                int status = GooglePlayServicesUtil
                        .isGooglePlayServicesAvailable(
                                getApplicationContext());
                if (status == ConnectionResult.SUCCESS) {
                    if (mBusRouteFragment == null && mNextBusData != null) {
                        if ((mNextBusData.agency.id != null)
                                && (mNextBusData.route.id != null)
                                && (mNextBusData.stop.id != null)
                                && (mNextBusData.values.length > 0)) {
                            gotoDetails(mNextBusData);
                        } else {
                            showShortToastMsg(getString(R.string.cannot_process));
                        }
                    } else {
                        if (mBusRouteFragment != null) {
                            showShortToastMsg(getString(R.string.map_is_visisble));
                        } else {
                            showShortToastMsg(getString(R.string.cannot_process));
                        }
                    }
                } else {
                    // Google Play Services are not available
                    showShortToastMsg(getString(R.string.googleplay_not_avail));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        private void addStop() {
            try {
                if (mNextBusData != null) {
                    if ((mNextBusData.agency.id != null)
                            && (mNextBusData.route.id != null)
                            && (mNextBusData.stop.id != null)
                            && (mNextBusData.values.length > 0)) {

                        // A false result shows the max-favourites message and leaves the icons
                        // unchanged.
                        boolean isSuccess = mMySharedPref
                                .addFavorite(mNextBusData);
                        if (isSuccess) {
                            view.favourite_checked.setVisibility(View.VISIBLE);
                            view.favrouite_uncheked.setVisibility(View.GONE);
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
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        private void removeStop() {
            if (mMySharedPref != null && mNextBusData != null) {

                if ((mNextBusData.agency.id != null)
                        && (mNextBusData.route.id != null)
                        && (mNextBusData.stop.id != null)
                        && (mNextBusData.values.length > 0)) {

                    // Icons are flipped right after removal without reading preferences again.
                    mMySharedPref.removeFavorite(mNextBusData);
                    view.favourite_checked.setVisibility(View.GONE);
                    view.favrouite_uncheked.setVisibility(View.VISIBLE);
                    showShortToastMsg(getString(R.string.remove_fav_stop));
                } else {
                    showShortToastMsg(getString(R.string.unable_msg));
                }
            } else {
                showShortToastMsg(getString(R.string.unable_msg));
            }
        }

        private void setAlert() {
            // Unlike the other actions, setting an alert also needs a prediction response with at
            // least one entry.
            if ((mNextBusData.agency.id != null)
                    && (mNextBusData.route.id != null)
                    && (mNextBusData.stop.id != null)
                    && (mNextBusData.values.length > 0) && mDetailData != null
                    && mDetailData.length > 0) {
                FragmentManager fm = getSupportFragmentManager();
                SetAlertFragment alertDialog = new SetAlertFragment(
                        mNextBusData);
                // The dialog receives the current stop and is shown under the title_section5
                // string as its tag.
                alertDialog.show(fm, getString(R.string.title_section5));
            } else {
                showShortToastMsg(getString(R.string.alarm_adding_msg));
            }
        }

        private void removeAlert() {
            // Acts only when a schedule is stored for the current key; the confirmation dialog
            // does the actual removal.
            if (mMySharedPref.getScheduleTimingData(key, Constant.getUrl3()) != null) {
                showAlerts(mMySharedPref.getScheduleTimingData(key, Constant.getUrl3()));
            }
        }
    };

    /**
     * BusRouteDetailsFragment instance
     */
    private BusRouteDetailsFragment mBusRouteFragment;

    /**
     * This method creates new instance of BusRouteDetailsFragment and load to
     * map container.
     */
    private void gotoDetails(NextBusData data) {
        // Hides the placeholder image before the map fragment fills the container.
        if (view.placeholder.getVisibility() == View.VISIBLE) {
            view.placeholder.setVisibility(View.GONE);
        }
        Bundle bn = new Bundle();
        // The fragment receives the stop as JSON under "raw", the same form this screen reads from
        // its intent.
        bn.putString("raw", new Gson().toJson(data));
        mBusRouteFragment = new BusRouteDetailsFragment();
        mBusRouteFragment.setArguments(bn);
        FragmentManager fg = getSupportFragmentManager();
        FragmentTransaction ft = fg.beginTransaction();
        // Added under the tag "route" to the load_map container; commit schedules the transaction
        // rather than running it at once.
        ft.add(R.id.load_map, mBusRouteFragment, "route");
        ft.commit();
    }

    /**
     * Each view is looked up once when the holder is built; an id absent from the layout leaves
     * its field null.
     */
    private class PredictionViewHolder {
        LinearLayout pred = (LinearLayout) findViewById(R.id.pred);
        ListView destDetail = (ListView) findViewById(R.id.dest_and_timing);
        ImageView logo = (ImageView) findViewById(R.id.logo);
        TextView route = (TextView) findViewById(R.id.route);
        TextView Stop = (TextView) findViewById(R.id.stop);
        TextView Minutes_one = (TextView) findViewById(R.id.time_one);
        TextView directions = (TextView) findViewById(R.id.directions);
        TextView Agency_name = (TextView) findViewById(R.id.agency_name);
        TextView delay_message = (TextView) findViewById(R.id.delay_message);

        ImageView favrouite_uncheked = (ImageView) findViewById(R.id.fav_uncheck);
        ImageView favourite_checked = (ImageView) findViewById(R.id.fav_check);
        ImageView alert = (ImageView) findViewById(R.id.set_alert);
        ImageView alert_one = (ImageView) findViewById(R.id.set_alert_show);
        ImageView agency_message_alert = (ImageView) findViewById(R.id.agency_message_alert);
        ImageView route_details = (ImageView) findViewById(R.id.route_details);
        ImageView placeholder = (ImageView) findViewById(R.id.map_image);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.line4);
    }

    /**
     * To Show Agency Messages in List
     */
    private void showAgencyMessages() {
        // Builds a new dialog on each tap, with a list adapter over the current agencyMsg.
        Dialog listDialog = new Dialog(PredictionDetailScreen.this);
        listDialog.setTitle(getString(R.string.agency_messsage_title));
        LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the dialog supplies the container in setContentView.
        View v = li.inflate(R.layout.list_message_alert, null);
        listDialog.setContentView(v);
        listDialog.setCancelable(true);
        ListView messageList = (ListView) listDialog.findViewById(R.id.agency_message_list);
        messageList.setAdapter(new AgencyMessageAdapter(PredictionDetailScreen.this, agencyMsg));
        listDialog.show();
    }

    /**
     * Shows the server's error message; a null error or a null nested field is caught and logged
     * instead of crashing.
     */
    private void showToastMsg(ErrorRespondData error) {
        try {
            showToast(this, error.error.errorMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toast failures are logged, not thrown, so callers on error paths continue.
     */
    private void showShortToastMsg(String msg) {
        try {
            showToastShort(this, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first group, in list order, whose destinationName is null or equal to the
     * value's. A null-named group therefore takes every later value. If none matches, a new group
     * is appended.
     */
    private NewAddValueObject getValueObj(PredictionValueData val) {
        for (NewAddValueObject newGroup : addTODataObj) {
            if ((newGroup.destinationName == null)
                    || (newGroup.destinationName
                    .equals(val.direction.destinationName))) {
                return newGroup;
            }
        }
        NewAddValueObject newGroup = new NewAddValueObject();
        newGroup.destinationName = val.direction.destinationName;
        addTODataObj.add(newGroup);
        return newGroup;
    }


}
