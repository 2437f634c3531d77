package com.melvora.mobile.fragments;

import android.graphics.Color;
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
import com.melvora.mobile.thread.GetStopDataThread;
import com.melvora.mobile.thread.GetVehicleOnRouteThread;

import java.util.ArrayList;

/**
 * Map screen for one route. It draws the route's stops and paths, centres on the stop whose id
 * equals CommonData.stopName, and refreshes the bus markers while the fragment is resumed.
 */
public class BusRouteMapSelected extends BaseFragment implements
		GoogleMap.OnMarkerClickListener, OnMapReadyCallback, GetStopDataThread.GetStopDataThreadInterface,
		GetVehicleOnRouteThread.GetVehicleOnRouteThreadInterface {

	/**
	 * Timer period in ms. The refresh itself is also gated by the 20000 ms check in
	 * vehiclesUpdate, so each 25 s tick normally refreshes.
	 */
	private static final int VEHICLE_UPDATE_DELAY = 25000;
	/**
	 * Kept per instance, since a static view would hold on to a destroyed activity; onCreateView
	 * detaches it from its old parent before inflating again.
	 */
	private View view;
	private GoogleMap gMap;
	private ImageView expand;
	private ImageView collapse;
	private Marker sMarker;
	private String selectedStopName = null;
	private ArrayList<Marker> stopMarkers;
	private BitmapDescriptor mStopBitmap;
	private MapCommunicator mapComm;
	private BitmapDescriptor mMovingArrowBitmap;
	private BusRouteData mBusRouteData;
	private VehicleOnRouteData[] mVehicle;
	private StopDetailData[] mdata;
	PredictionDetailData[] mPredictionDetailData;
	private NextBusData mNextBus;
	private ArrayList<Marker> vehicles;
	private Handler mHandler;
	private long mLastUpdate;
	public BusRouteMapSelected() {
	}

	public BusRouteMapSelected(BusRouteData data) {
		this.mBusRouteData = data;
	}

	/**
	 * Clearing the list only drops the references; the markers stay on the map.
	 */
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Maps must be initialised before BitmapDescriptorFactory can build the icons below.
		MapsInitializer.initialize(getActivity());
		this.mStopBitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.stop_icon);
		this.mMovingArrowBitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.bus);
		// A recreated fragment comes from the empty constructor; the route comes from its state.
		if (savedInstanceState != null) {
			this.mBusRouteData = new Gson().fromJson(
					savedInstanceState.getString("route"), BusRouteData.class);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("route", new Gson().toJson(this.mBusRouteData));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (this.view != null) {
			ViewGroup parent = (ViewGroup) this.view.getParent();
			if (parent != null)
				parent.removeView(this.view);
		}
		// If inflation throws, the earlier view stays in use.
		try {
			this.view = inflater.inflate(R.layout.prediction_map, container,
					false);
		} catch (InflateException e) {

		}

		this.mapComm = (MapCommunicator) getActivity();
		// The map is inflated from this fragment's layout into its child fragment manager; it is
		// set up in onMapReady once ready.
		((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map))
				.getMapAsync(this);

		this.expand = (ImageView) this.view.findViewById(R.id.expand);
		this.collapse = (ImageView) this.view.findViewById(R.id.collapse);

		this.expand.setOnClickListener(this.action);
		this.collapse.setOnClickListener(this.action);

		// "raw" carries NextBusData as JSON; mNextBus supplies the agency and route ids for the
		// vehicle and prediction requests.
		Bundle args = getArguments();
		if (args != null) {
			Gson gson = new Gson();
			this.mNextBus = gson.fromJson(args.getString("raw"),
					NextBusData.class);
		}

		return this.view;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.gMap = googleMap;
		this.gMap.getUiSettings().setZoomGesturesEnabled(true);
		this.gMap.getUiSettings().setAllGesturesEnabled(true);

		/**
		 * Setting the MAP TYpe MAP_TYPE_NONE No base map tiles.
		 * MAP_TYPE_NORMAL Basic maps. MAP_TYPE_HYBRID Satellite maps with
		 * 
		 *       a transparent layer of major streets. MAP_TYPE_SATELLITE
		 *       Satellite maps with no labels. MAP_TYPE_TERRAIN Terrain
		 *       maps.
		 */
		this.gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		/**
		 * * Enabling current location will show a "My Location" button on
		 * map. This can be disabled by setting "setMyLocationButtonEnabled"
		 * to false. * *
		 */
		this.gMap.setMyLocationEnabled(true);
		this.gMap.setOnMarkerClickListener(this);

		// Only the data constructor, drawRoute or the saved state sets the route; without it
		// nothing is drawn here.
		if (this.mBusRouteData != null) {
			drawRoute(this.mBusRouteData);
		}
	}

	@Override
	public void onDetach() {
		if (stopMarkers != null) {
			stopMarkers.clear();
		}
		super.onDetach();
	}

	/**
	 * The drawing is posted to the main looper, so this may be called from any thread. run()
	 * checks isAdded() again because the fragment can detach before the post executes, and draws
	 * nothing without a map (onMapReady draws the stored route once it has one). The stop
	 * markers go first, then the camera moves to the selected stop, then one magenta polyline per
	 * path. With an empty stop array a toast is shown, but the paths are still drawn.
	 */
	void drawRoute(BusRouteData data) {
		if (data != null) {
			try {
				mBusRouteData = data;
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					String title;
					String snippet;

					public void run() {
						if (isAdded() && gMap != null && mBusRouteData.stops != null) {
							if (mBusRouteData.stops.length > 0) {
								stopMarkers = new ArrayList<Marker>();
								int x = mBusRouteData.stops.length;
								for (int i = 0; i <= x - 1; i++) {
									double lat = mBusRouteData.stops[i].lat;
									double lon = mBusRouteData.stops[i].lon;

									title = mBusRouteData.stops[i].name;
									// onMarkerClick gets the code back by removing the literal
									// "Stop Code:" from the snippet, so this resource text and
									// that literal must agree.
									snippet = getString(R.string.stop_id)
											+ mBusRouteData.stops[i].code;

									sMarker = gMap.addMarker(new MarkerOptions()
											.position(
													new LatLng(lat, lon))
											.icon(mStopBitmap)
											.title(title)
											.snippet(snippet));

									stopMarkers.add(sMarker);
								}

								displaySelectedStop(mBusRouteData);

							} else {
								showShortToastMsg(getString(R.string.unable_msg));
							}

							if (mBusRouteData.paths.length > 0) {

								for (int i = 0; i <= mBusRouteData.paths.length - 1; i++) {

									// Construct the polyline
									ArrayList<LatLng> latlon = new ArrayList<LatLng>();
									PolylineOptions polyLineOptions = new PolylineOptions();

									for (int j = 0; j <= mBusRouteData.paths[i].points.length - 1; j++) {
										double lat = mBusRouteData.paths[i].points[j].lat;
										double lon = mBusRouteData.paths[i].points[j].lon;
										latlon.add(new LatLng(lat, lon));

									}
									polyLineOptions.addAll(latlon);
									polyLineOptions.width(10);
									polyLineOptions.geodesic(true);
									polyLineOptions.color(Color.MAGENTA);

									// Adding the polyline to the map
									gMap.addPolyline(polyLineOptions);

								}
							}
						} else if (isAdded()) {
							showShortToastMsg(getString(R.string.unable_msg));
						}
					}
				});

			} catch (Exception ex) {
				// This only catches failures while posting; exceptions inside run() happen later
				// on the main thread.
				showShortToastMsg(getString(R.string.unable_msg));
			}

		}
	}

	/**
	 * Looks up the stop whose id equals CommonData.stopName. If none matches, the camera and the
	 * markers stay as they are. Any exception, such as a null stopName, is printed and swallowed.
	 */
	private void displaySelectedStop(BusRouteData data) {

		try {
			Double lat = null, lng = null;
			String stopId = CommonData.stopName;

			for (int i = 0; i < data.stops.length; i++) {
				String reqStopId = data.stops[i].id;

				if (stopId.equals(reqStopId)) {

					lat = data.stops[i].lat;
					lng = data.stops[i].lon;
					selectedStopName = data.stops[i].name;

					break;
				}

			}
			// No stop of this route matches: there is nothing to show.
			if (lat == null)
				return;

			/**
			 * * Setting the latitude and longitude for the marker and assign to
			 * a variable position. *
			 */
			LatLng seletedStop = new LatLng(lat, lng);

			/**
			 * Creating a new CameraPosition( target - The location to look
			 * at. zoom - Zoom level *
			 */
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(seletedStop).zoom(19).build();

			/**
			 * Moving the camera to the selected stop *
			 */
			gMap.moveCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));

			MarkerOptions mOpt = new MarkerOptions();
			mOpt.position(new LatLng(lat, lng));
			mOpt.title(selectedStopName);

			mOpt.icon(mStopBitmap);

			// An extra marker is placed over the stop's own marker so its info window can be
			// opened right away.
			Marker mk = gMap.addMarker(mOpt);
			mk.showInfoWindow();

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		if (mBusRouteData == null) {
		}

		// Setup refresh timer
		mHandler = new Handler();
		// A delay of 0 makes the first refresh run as soon as the fragment resumes.
		mHandler.postDelayed(vehiclesUpdate, 0);
	}

	/** Timer to run refresh of vehicle locations */
	private Runnable vehiclesUpdate = new Runnable() {
		// mLastUpdate starts at 0, so the first run always refreshes. If the fragment resumes
		// within 20 s of the last refresh, the immediate run skips the fetch.
		@Override
		public void run() {
			// Refresh vehicles if interval has passed
			if (System.currentTimeMillis() - mLastUpdate >= 20000) {
				// Reset counter
				mLastUpdate = System.currentTimeMillis();

				// Refresh locations
				String param = mNextBus.agency.id + "/"
						+ Constant.getRouteName() + "/" + mNextBus.route.id
						+ "/" + "vehicles";
				// The result comes back through onGetVehicleOnRouteThreadReturn, which moves to
				// the UI thread itself.
				new GetVehicleOnRouteThread(getActivity().getApplication(),
						BusRouteMapSelected.this, param).start();
			}

			// The timer reschedules itself every time; only removeCallbacks in onPause or
			// onDestroy stops it.
			mHandler.postDelayed(vehiclesUpdate, VEHICLE_UPDATE_DELAY);
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// Halt refresh timer
		mHandler.removeCallbacks(vehiclesUpdate);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Halt refresh timer
		mHandler.removeCallbacks(vehiclesUpdate);
	}

	private View.OnClickListener action = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// expand sends 0 and collapse sends 1 to the activity; only one of the two icons is
			// visible at a time.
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

	/**
	 * Stop snippets hold the stop code. Bus snippets start with "Route" or "Directions", so they
	 * match no code and send no request. The match ignores case, and the request path joins the
	 * route id and the stop id with ":". Returning false keeps the map's default click behaviour.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		String id = "";
		try {

			if (marker.getSnippet() != null) {
				id = marker.getSnippet().replace("Stop Code:", "").trim();
				int x = mBusRouteData.stops.length;
				if (id != null) {
					for (int i = 0; i < x; i++) {
						if (id
								.equalsIgnoreCase(mBusRouteData.stops[i].code)) {

							String param = mNextBus.agency.id + "/"
									+ Constant.getnStopName() + "/"
									+ mBusRouteData.id + ":"
									+ mBusRouteData.stops[i].id + "/"
									+ Constant.getPredictionsName() + "?";

							new GetStopDataThread(getActivity(), this, param)
									.start();
							break;
						}

					}
				}
			}

		} catch (Exception e) {
			showShortToastMsg("Error");
		}
		return false;
	}

	@Override
	public void onGetStopDataThreadReturn(StopDetailData[] data) {
		// A null result is ignored; otherwise the array goes to the activity as JSON.
		mdata = data;
		if (mdata != null) {

			Gson gs = new Gson();
			String json = gs.toJson(mdata);

			mapComm.updateData(json);
		}
	}

	@Override
	public void onGetStopDataThreadErrorReturn(String error) {
		if (isAdded() && getActivity() != null) {
			this.showToast(getActivity(), getActivity().getResources()
					.getString(R.string.unable_msg));
		}
	}

	@Override
	public void onGetVehicleOnRouteThreadReturn(VehicleOnRouteData[] data) {
		mVehicle = data;
		// Without a map, or once detached, there is nothing to draw the buses on.
		if (gMap == null || !isAdded() || getActivity() == null)
			return;
		getActivity().runOnUiThread(new Runnable() {
			public void run() {

				/**
				 * First let's remove all the previous markers from map.
				 */
				if (vehicles != null) {
					// The old bus markers are removed first, so each refresh replaces the set
					// instead of adding to it.
					for (Marker curr : vehicles) {
						curr.remove();
					}
					vehicles.clear();
				}

				vehicles = new ArrayList<Marker>(); // Active Buses

				for (VehicleOnRouteData vehicle : mVehicle) {
					double lat = vehicle.lat;
					double lon = vehicle.lon;
					String title = "Vehicle #" + vehicle.id;

					Marker vMarker = gMap.addMarker(new MarkerOptions()
							.position(new LatLng(lat, lon))
							.icon(mMovingArrowBitmap).title(title)
							.rotation(vehicle.heading));

					vMarker.setTitle(title);
					String routeText = "Route " + vehicle.route.name;
					vMarker.setSnippet(routeText);
					if (vehicle.dir != null) {
						String dirText = "Directions " + vehicle.dir.dirName;
						// When a direction exists, it replaces the route text as the snippet.
						vMarker.setSnippet(dirText);
					}

					vehicles.add(vMarker);
				}
			}
		});
	}

	@Override
	public void onGetVehicleOnRouteThreadErrorReturn(ErrorRespondData error) {
		if (isAdded() && getActivity() != null) {
			this.showToast(getActivity(), getActivity().getResources()
					.getString(R.string.unable_msg));
		}
	}

	/**
	 * Shows a toast only while attached; any exception from showing it is swallowed.
	 */
	private void showShortToastMsg(String msg) {
		try {
			if (isAdded() && getActivity() != null) {
				this.showToastShort(getActivity(), msg);
			}
		} catch (Exception e) {

		}
	}
}
