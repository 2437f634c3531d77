/*
 * Shows one bus route on a Google map, with stop markers, path lines, the selected stop and live
 * vehicle markers that are refreshed on a timer. onCreateView parses a NextBusData from the "raw"
 * argument's JSON and asks for the map asynchronously. Once the map is ready and the fragment is
 * resumed, startWithMap requests the route through GetRouteMapThread and starts the vehiclesUpdate
 * loop. Worker-thread callbacks hand their results to the main thread, where markers and polylines
 * are drawn. Clicking a stop marker requests predictions, and the result goes to the activity as
 * JSON through MapCommunicator.
 */
package com.melvora.mobile.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.melvora.mobile.R;
import com.melvora.mobile.base.BaseFragment;
import com.melvora.mobile.common.Constant;
import com.melvora.mobile.common.MapCommunicator;
import com.melvora.mobile.data.BusRouteData;
import com.melvora.mobile.data.CommonData;
import com.melvora.mobile.data.ErrorRespondData;
import com.melvora.mobile.data.NextBusData;
import com.melvora.mobile.data.PredictionDetailData;
import com.melvora.mobile.data.StopDetailData;
import com.melvora.mobile.data.VehicleOnRouteData;
import com.melvora.mobile.thread.GetRouteMapThread;
import com.melvora.mobile.thread.GetStopDataThread;
import com.melvora.mobile.thread.GetVehicleOnRouteThread;

import java.util.ArrayList;

/**
 * Receives results and errors from three worker threads, along with marker clicks from the map.
 */
public class BusRouteDetailsFragment extends BaseFragment implements
		GoogleMap.OnMarkerClickListener, GetRouteMapThread.GetRouteMapThreadInterface,
		GetStopDataThread.GetStopDataThreadInterface, GetVehicleOnRouteThread.GetVehicleOnRouteThreadInterface {

	/**
	 * This fragment's layout with its embedded map; kept per instance, since a static view would
	 * hold on to a destroyed activity.
	 */
	private View view;
	/**
	 * Coordinates of the selected stop, set by displaySelectedStop; they are null until a stop id
	 * matches.
	 */
	private Double lat = null;
	private Double lng = null;
	private String selectedStopName = null;
	private GoogleMap gMap;
	private Marker stopMarker;
	/**
	 * Stop markers, rebuilt as a new list each time route data is drawn.
	 */
	private ArrayList<Marker> stopMarkers;
	private NextBusData mNextBus;
	private BitmapDescriptor mStopBitmap;
	private BitmapDescriptor mMovingArrowBitmap;
	private BusRouteData mBusRouteData;
	private StopDetailData[] mdata;
	/**
	 * Once set, it suppresses later error toasts from the route, vehicle and stop-data error
	 * callbacks; nothing in the class resets it.
	 */
	private boolean msgShown = false;
	private Handler handler = null;
	/**
	 * Counts route requests started by routeWaypoints and is reset to 0 in onPause; it limits
	 * retries after a 503 error.
	 */
	private int retryForRoute = 0;
	/**
	 * Created lazily on the thread that calls startWithMap and drives the repeating vehiclesUpdate
	 * runnable.
	 */
	private Handler mHandler;
	private VehicleOnRouteData[] mVehicle;
	/**
	 * Vehicle markers from the latest response; all of them are removed before a new set is drawn.
	 */
	private ArrayList<Marker> vehicles;
	private ImageView expand, collapse;
	private MapCommunicator mapComm;
	PredictionDetailData[] mPredictionDetailData;
	/**
	 * Starts at 0, so the first vehiclesUpdate run always passes the interval check and fetches.
	 */
	private long mLastUpdate;
	// Milliseconds to wait before update the vehicles
	// position
	private static final int REFRESH_DELAY = 20000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Maps must be initialised before BitmapDescriptorFactory can build the stop and bus icons
		// below.
		MapsInitializer.initialize(getActivity());
		mStopBitmap = BitmapDescriptorFactory.fromResource(R.drawable.stop_icon);
		mMovingArrowBitmap = BitmapDescriptorFactory.fromResource(R.drawable.bus);
		// Tied to the main looper so that route results arriving on a worker thread are drawn on
		// the UI thread.
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A view kept from an earlier onCreateView must be detached from its old parent before
		// being returned again; a view can have only one parent.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}
		// A repeated inflate can throw when the map fragment id already exists; the exception is
		// swallowed and the previous view is reused.
		try {
			view = inflater.inflate(R.layout.prediction_map, container, false);
		} catch (InflateException e) {
			/* map is already there, just return view as it is */
		}

		// The host activity must implement MapCommunicator, or this cast throws
		// ClassCastException.
		mapComm = (MapCommunicator) getActivity();

		((SupportMapFragment) getChildFragmentManager()
				.findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				// The map can arrive before or after onResume. When the fragment is already
				// resumed, startWithMap is called here; otherwise the later onResume calls it.
				gMap = googleMap;
				gMap.getUiSettings().setZoomGesturesEnabled(true);
				gMap.getUiSettings().setAllGesturesEnabled(true);
				gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				gMap.setMyLocationEnabled(true);
				gMap.setOnMarkerClickListener(BusRouteDetailsFragment.this);
				if (isResumed()) {
					startWithMap();
				}
			}
		});

		expand = (ImageView) view.findViewById(R.id.expand);
		collapse = (ImageView) view.findViewById(R.id.collapse);

		expand.setOnClickListener(action);
		collapse.setOnClickListener(action);

		// Without the "raw" JSON, mNextBus stays null, routeWaypoints shows an error toast and
		// vehicles are never polled.
		Bundle args = getArguments();
		if (args != null) {
			Gson gson = new Gson();
			mNextBus = gson.fromJson(args.getString("raw"), NextBusData.class);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mStopBitmap != null) {
			mStopBitmap = null;
		}
		if (mMovingArrowBitmap != null) {
			mMovingArrowBitmap = null;
		}
		if (stopMarkers != null) {
			stopMarkers.clear();
		}
	}

	@Override
	public void onDetach() {
		if (stopMarkers != null) {
			stopMarkers.clear();
		}
		super.onDetach();
	}

	@Override
	public void onGetRouteMapThreadReturn(BusRouteData data) {
		// Null route data is ignored; any other data is stored and drawn later on the main looper.
		if (data != null) {
			try {
				mBusRouteData = data;

				handler.post(new Runnable() {
					String title;

					String snippet;

					@Override
					public void run() {
						// The fragment may be detached by the time this runs, and getString needs
						// it attached.
						if (isAdded()
								&& mBusRouteData.stops != null
								&& mBusRouteData.stops.length > 0) {
							stopMarkers = new ArrayList<Marker>();
							int len = mBusRouteData.stops.length;
							// Each stop gets a marker whose snippet is the stop_id string followed
							// by the stop code; onMarkerClick strips "Stop Code:" from a snippet
							// to get the code back.
							for (int i = 0; i <= len - 1; ++i) {
								double lat = mBusRouteData.stops[i].lat;
								double lon = mBusRouteData.stops[i].lon;
								title = mBusRouteData.stops[i].name;
								snippet = getString(R.string.stop_id)
										+ mBusRouteData.stops[i].code;
								stopMarker = gMap.addMarker(new MarkerOptions()
										.position(new LatLng(lat, lon))
										.icon(mStopBitmap).title(title)
										.snippet(snippet));
								stopMarkers.add(stopMarker);
							}
							// Runs after the stop markers are drawn and adds one more marker, with
							// its info window open, for the selected stop.
							displaySelectedStop();
						} else if (isAdded()) {
							showShortToastMsg(getString(R.string.unable_msg));
						}
						// Each path becomes one opaque magenta (ARGB 0xFFFF00FF), 10-pixel-wide
						// geodesic polyline.
						if (mBusRouteData.paths.length > 0) {
							for (int i = 0; i < mBusRouteData.paths.length; i++) {
								ArrayList<LatLng> latlon = new ArrayList<LatLng>();
								PolylineOptions poly = new PolylineOptions();
								for (int x = 0; x <= mBusRouteData.paths[i].points.length - 1; x++) {
									double lat = mBusRouteData.paths[i].points[x].lat;
									double lon = mBusRouteData.paths[i].points[x].lon;
									latlon.add(new LatLng(lat, lon));
								}
								poly.addAll(latlon);
								poly.width(10);
								poly.geodesic(true);
								poly.color(0xFFFF00FF);
								gMap.addPolyline(poly);
							}
						} else if (isAdded()) {
							showShortToastMsg(getString(R.string.unable_msg));
						}
					}
				});
			} catch (Exception e) {
				showShortToastMsg(getString(R.string.unable_msg));
			}
		}
	}

	@Override
	public void onGetRouteMapThreadException(String error) {
		try {
			// Only an error string of "503" starts another request, and only while fewer than
			// three requests have been made. With three 503s in a row: requests 1 and 2 fail and
			// retry, which brings the count to 3, and the third 503 shows the toast once. A
			// non-numeric error throws NumberFormatException, which is caught below.
			if (retryForRoute < 3) {
				if (Integer.parseInt(error) == 503) {
					routeWaypoints();
				}
			} else {
				if (!msgShown) {
					showShortToastMsg(getString(R.string.unable_msg));
					msgShown = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void displaySelectedStop() {
		try {
			// Linear search for CommonData.StoipId among the stop ids; the first match wins.
			for (int i = 0; i < mBusRouteData.stops.length; ++i) {
				String reqStopId = mBusRouteData.stops[i].id;
				if (CommonData.StoipId.equals(reqStopId)) {
					lat = mBusRouteData.stops[i].lat;
					lng = mBusRouteData.stops[i].lon;
					selectedStopName = mBusRouteData.stops[i].name;
					break;
				}
			}
			// If nothing matched, lat and lng keep their earlier values; while they are still
			// null, unboxing throws here and the catch ends the method before the camera moves.
			LatLng seletedStop = new LatLng(
					lat, lng);
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(seletedStop).zoom(19).build();
			gMap.moveCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));

			MarkerOptions mOpt = new MarkerOptions();
			mOpt.position(new LatLng(lat, lng));
			mOpt.title(selectedStopName);
			mOpt.icon(mStopBitmap);
			Marker mk = gMap.addMarker(mOpt);
			// Opens this marker's title bubble so the selected stop is labelled at once.
			mk.showInfoWindow();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		startWithMap();
	}

	/**
	 * Runs on each resume, and once more when the map arrives after the first resume.
	 */
	private void startWithMap() {
		// The route is requested only while no route data is held and the map is ready, so later
		// resumes reuse the drawn route.
		if (mBusRouteData == null && gMap != null) {
			routeWaypoints();
		}
		// Without the "raw" argument there is no route to refresh vehicles for.
		if (gMap != null && mNextBus != null) {
			if (mHandler == null)
				mHandler = new Handler();
			// A delay of 0 runs the first update on the next loop pass; onPause removes the
			// pending run.
			mHandler.postDelayed(vehiclesUpdate, 0);
		}
	}

	/**
	 * Milliseconds to wait before update the vehicles position.
	 */
	private static final int MIN_REFRESH_INTERVAL = 10000;

	@Override
	public void onPause() {
		super.onPause();
		if (mHandler != null)
			mHandler.removeCallbacks(vehiclesUpdate);
		// Gives the next resume a fresh budget of three route requests.
		retryForRoute=0;
	}

	private Runnable vehiclesUpdate = new Runnable() {
		// Reposts itself every 20000 ms, which is longer than the 10000 ms interval, so each
		// scheduled run fetches. A run posted under 10 s after the last fetch, for example at 2000
		// ms, skips the fetch but still reschedules.
		@Override
		public void run() {
			// Do we have to refresh?
			if (System.currentTimeMillis() - mLastUpdate >= MIN_REFRESH_INTERVAL) {
				// Update the last update time (now).
				mLastUpdate = System.currentTimeMillis();
				// Setup the resource.
				String param = mNextBus.agency.id + "/"
						+ Constant.getRouteName() + "/" + mNextBus.route.id
						+ "/vehicles";
				// End setup.
				new GetVehicleOnRouteThread(getActivity().getApplication(),
						BusRouteDetailsFragment.this, param).start();
			}
			// Call this method again after the minimum time to
			// update
			mHandler.postDelayed(vehiclesUpdate, REFRESH_DELAY);
		}
	};

	@Override
	public void onGetVehicleOnRouteThreadErrorReturn(ErrorRespondData error) {
		if (!msgShown) {
			showShortToastMsg("Error");
			msgShown = true;
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		try {
			if (marker.getSnippet() != null) {
				// Stop markers carry the stop code after the prefix; a vehicle marker's route or
				// direction snippet matches no code and falls through.
				String id = marker.getSnippet().replace("Stop Code:", "").trim();
				int x = mBusRouteData.stops.length;
				if (id != null) {
					for (int i = 0; i < x; ++i) {
						// The code match is case-insensitive. The request path is agency/stop
						// name/routeId:stopId/predictions name followed by "?".
						if (id.equalsIgnoreCase(mBusRouteData.stops[i].code)) {
							String param = mNextBus.agency.id + "/" + Constant.getnStopName() + "/" + mBusRouteData.id + ":"
									+ mBusRouteData.stops[i].id + "/" + Constant.getPredictionsName() + "?";

							new GetStopDataThread(getActivity()
									.getApplicationContext(), this, param).start();
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning false keeps the map's default click behaviour, which centres the camera on the
		// marker and opens its info window.
		return false;
	}

	private void routeWaypoints() {
		// The loading toast appears on every attempt, including retries.
		showShortToastMsg(getString(R.string.loading_data));
		if (mNextBus != null) {
			new GetRouteMapThread(getActivity(), this, mNextBus.agency.id,
					mNextBus.route.id).start();
			// The count rises only when a request is actually started.
			retryForRoute++;
		} else {
			showShortToastMsg(getString(R.string.error_message));
		}
	}

	@Override
	public void onGetStopDataThreadReturn(StopDetailData[] data) {
		// The prediction array is serialised back to JSON and passed as a string to the activity.
		mdata = data;
		if (mdata != null) {
			Gson gs = new Gson();
			String resp = gs.toJson(mdata);
			mapComm.updateData(resp);
		}
	}

	@Override
	public void onGetStopDataThreadErrorReturn(String error) {
		if (!msgShown) {
			showToast(getActivity(), getActivity().getResources().getString(R.string.unable_msg));
			msgShown = true;
		}
	}

	@Override
	public void onGetVehicleOnRouteThreadReturn(final VehicleOnRouteData[] data) {
		if (data != null) {
			try {
				mVehicle = data;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Clearing the old markers first means the map shows only the latest
						// vehicle set; an empty array leaves no vehicles drawn.
						if (vehicles != null) {
							for (Marker curr : vehicles) {
								curr.remove();
							}
							vehicles.clear();
						}
						if (mVehicle.length > 0) {

							vehicles = new ArrayList<Marker>();
							Marker vMarker;
							String title, routeSnippet, directionSnippet;
							for (VehicleOnRouteData vehicle : mVehicle) {
								double lat = vehicle.lat;
								double lon = vehicle.lon;
								title = "Vehicle #" + vehicle.id;
								// Rotation takes the vehicle heading in degrees, so the bus icon
								// points in its direction of travel.
								vMarker = gMap.addMarker(new MarkerOptions()
										.position(new LatLng(lat, lon))
										.icon(mMovingArrowBitmap).title(title)
										.rotation(vehicle.heading));

								vMarker.setTitle(title);

								routeSnippet = "Route " + vehicle.route.name;

								vMarker.setSnippet(routeSnippet);

								// When a direction is present, it replaces the route snippet, so a
								// marker shows either the route or the direction, not both.
								if (vehicle.dir != null) {
									directionSnippet = "Directions "
											+ vehicle.dir.dirName;
									vMarker.setSnippet(directionSnippet);
								}
								vehicles.add(vMarker);
							}
						}
					}
				});
			} catch (Exception e) {
				showShortToastMsg("Error");
			}
		}
	}

	private View.OnClickListener action = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Expand sends 0 and collapse sends 1 to the activity; the two buttons then swap
			// visibility so only one is shown.
			if (v.getId() == expand.getId()) {
				mapComm.showHide(0);
				expand.setVisibility(View.GONE);
				collapse.setVisibility(View.VISIBLE);
			} else if (v.getId() == collapse.getId()) {
				mapComm.showHide(1);
				collapse.setVisibility(View.GONE);
				expand.setVisibility(View.VISIBLE);
			}
		}
	};

	private void showShortToastMsg(String msg) {
		try {
			// Toasts need an attached activity; a callback arriving after detach shows nothing.
			if (isAdded() && getActivity() != null) {
				showToastShort(getActivity(), msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
