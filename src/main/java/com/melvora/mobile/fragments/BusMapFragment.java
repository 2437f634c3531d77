/*
 * Shows nearby stops on a Google map as markers grouped by agency, each with a snippet of route,
 * stop, direction, arrival minutes and last update time. onResume starts location updates and
 * waits for the map; once the map is ready it centers the camera and schedules startUpdate, which
 * starts a GetNextBusThread for the last known location or retries every 5 seconds. A result goes
 * through onGetNextBusThreadReturn to onNewDataReady, which groups results by stop id into icons
 * and then by agency name into mHomeGroupList, and refreshLayout rebuilds the markers on the UI
 * thread and fits the camera around them. Each successful result schedules the next poll, and
 * onPause stops location updates and cancels the pending poll. DisplayCustomWindow draws each
 * marker's window from a custom layout and loads the agency logo with Picasso.
 */
package com.melvora.mobile.fragments;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melvora.mobile.R;
import com.melvora.mobile.base.BaseFragment;
import com.melvora.mobile.data.ErrorRespondData;
import com.melvora.mobile.data.MapIconsData;
import com.melvora.mobile.data.MySharedPref;
import com.melvora.mobile.data.NearbyStopData;
import com.melvora.mobile.data.NextBusData;
import com.melvora.mobile.thread.GetNextBusThread;
import com.melvora.mobile.tools.FusedLocation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 *
 * BusMapFragment - This class displays nearby stops and their bus arrivals as markers on the map
 * Generally this class extends the BaseFragment and implements GetNextBusThreadInterface to get the respond from the API call
 *
 */
public class BusMapFragment extends BaseFragment implements GetNextBusThread.GetNextBusThreadInterface {

    /**
     * Child fragment manager hosting the map fragment; set in onActivityCreated and used again in
     * onDestroyView to remove it.
     */
    private FragmentManager fm;

    // Might be null if Google Play services APK is not available.
    private GoogleMap map;

    /**
     * Map fragment inside R.id.map_container; onResume calls getMapAsync on it, so
     * onActivityCreated must have set it first.
     */
    private SupportMapFragment fragment;


    /**
     * Location source shared by startUpdate and focusCamera; started in onResume and stopped in
     * onPause.
     */
    private FusedLocation fused;

    /**
     * Last location read from fused; null until a fix is known.
     */
    private Location location;

    /**
     * Markers currently drawn, each also a key in url; focusOnMarkers builds its camera bounds
     * from this list.
     */
    private List<Marker> mCarLocations = null;

    /**
     * Supplies the poll delay through getUpdateTime after each successful result.
     */
    private MySharedPref mMySharedPref;

    /**
     * Latest result array; refreshLayout leaves the map as it is when this is null or empty.
     */
    private NextBusData[] mNextBusData;

    /**
     * One NearbyStopData per distinct agency name, in order of first appearance in the result; a
     * group's index picks its marker icon.
     */
    private List<NearbyStopData> mHomeGroupList = null;

    /**
     * One MapIconsData per distinct stop id, in order of first appearance, each collecting the
     * results for that stop.
     */
    private List<MapIconsData> icons = null;

    /**
     * Maps each drawn marker to its agency logo URL, read by DisplayCustomWindow when the window
     * opens.
     */
    private HashMap<Marker, String> url = null;

    BitmapDescriptor mStopBitmap;

    /**
     * Handler for startUpdate posts; created in onCreateView on the main thread, so the runnable
     * runs there.
     */
    private Handler repeatReqt = null;

    /**
     * Counts 5-second retries made without a location; reset to 0 by each successful result.
     */
    private int reqCount = 0;

    /**
     * Inflates the layout, fetches the location and preference singletons, and creates the empty
     * collections and the handler; the map fragment itself is attached later in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.map_fragment, container, false);

        ViewGroup group = (ViewGroup) v.findViewById(R.id.map_container);



        fused = FusedLocation.getInstance(getActivity().getApplicationContext());

        mMySharedPref = MySharedPref.getInstance(getActivity().getApplicationContext());

        icons = new ArrayList<>();

        url = new HashMap<>();

        mHomeGroupList = new ArrayList<>();



        repeatReqt = new Handler();

        mCarLocations = new ArrayList<>();


        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fm = getChildFragmentManager();
        // A map fragment restored into the child manager is reused, so only a missing one is
        // created.
        fragment = (SupportMapFragment) fm.findFragmentById(R.id.map_container);
        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            // commit runs asynchronously, adding the new map fragment to map_container.
            fm.beginTransaction().replace(R.id.map_container, fragment).commit();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with stopPeriodicUpdates in onPause.
        fused.startPeriodicUpdates();

        // The map is handed over once it is ready; without a map no polling starts.
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Kept for focusCamera, refreshLayout and focusOnMarkers; each resume asks for the
                // map again and reruns these steps.
                map = googleMap;

                // With no location yet, focusCamera leaves the camera where it is.
                focusCamera();

                // Schedules the first poll; later polls come from onGetNextBusThreadReturn.
                createHandler();

                showShortToastMsg(getString(R.string.pls_wait));

            }
        });
    }

    /**
     * Posts startUpdate after 10 ms, creating the handler first if it is null.
     */
    private void createHandler(){

        if (repeatReqt != null) {
            repeatReqt.postDelayed(startUpdate, 10);
        } else {
            repeatReqt = new Handler();
            repeatReqt.postDelayed(startUpdate, 10);
        }
    }

    // Requests nearby bus data; retries every 5 seconds while no location is known
    private Runnable startUpdate = new Runnable() {

        public void run() {
            try {

                // Re-read on every run, so a retry picks up a fix that arrived in the meantime.
                location = fused.getLastLocation();

                // Trace with no location: runs with reqCount 0 to 3 each post a retry and raise
                // it, reaching 4 after four retries; the fifth run shows the unable message and
                // posts nothing more.
                if (reqCount <= 3) {

                    if (location != null) {
                        // The search distance comes from shared preferences; the thread reports
                        // back to this fragment through onGetNextBusThreadReturn or
                        // onGetNextBusThreadException, and no retry is posted here.
                        new GetNextBusThread(MySharedPref.getInstance(getActivity().getApplicationContext()).getUpdatedDistance(), BusMapFragment.this,location).start();
                    } else {
                        repeatReqt.postDelayed(startUpdate, 5000);
                        reqCount++;
                    }
                } else {
                    // getString needs an attached fragment, hence the guard.
                    if (isAdded() && getActivity() != null) {
                        showShortToastMsg(getString(R.string.unable_msg));
                    }
                }
            } catch (Exception e) {
                // Any exception, for example from a null activity after detaching, is only printed
                // and no further poll is posted.
                e.printStackTrace();
            }
        }
    };

    /**
     * Enables zoom gestures, the normal map type and the my-location layer, then centers on the
     * last location at zoom 15 if one is known.
     */
    private void focusCamera() {
        try {

            location = fused.getLastLocation();

            map.getUiSettings().setZoomGesturesEnabled(true);
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.setMyLocationEnabled(true);

            if (location != null) {
                LatLng myPosition = new LatLng(location.getLatitude(), location.getLongitude());

                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(myPosition) // Sets the center of the map to
                        // the current location
                        .zoom(15).build();

                map.moveCamera(CameraUpdateFactory
                        .newCameraPosition(cameraPosition));


            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        fused.stopPeriodicUpdates();
        // A GetNextBusThread already running still delivers its result, which
        // onGetNextBusThreadReturn handles by checking isResumed.
        repeatReqt.removeCallbacks(startUpdate);
    }


    /**
     *
     * method to unset the map view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The child map fragment is removed only when a map was delivered; commitAllowingStateLoss
        // lets this run after state was saved. Clearing map makes refreshLayout skip drawing for
        // results that arrive later.
        if (map != null) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
            map = null;
        }
    }
    /**
     *
     * refreshLayout() - method is done for setting markers on map and clearing the data set previously to the markers
     */
    private void refreshLayout() {
        try {

            // Marker and map calls must run on the main thread, so the rebuild is posted there; a
            // null activity throws and is caught below.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (mNextBusData != null && mNextBusData.length != 0) {

                        // Old markers and their logo URLs are dropped before the rebuild so
                        // mCarLocations and url hold only the new markers.
                        if (mCarLocations != null) {
                            for (Marker b : mCarLocations) {
                                b.remove();
                            }
                            mCarLocations.clear();

                            if (url != null) {
                                url.clear();
                            }


                        }

                        if (map != null) {
                            map.clear();

                            // A fresh adapter per refresh starts with its redrawn marker unset.
                            map.setInfoWindowAdapter(new DisplayCustomWindow());


                            if (mHomeGroupList.size() > 0) {
                                for (int i = 0; i < mHomeGroupList.size(); i++) {

                                    // Every branch calls showStopsOne with the same index, so the
                                    // groups are drawn in list order; the icon is chosen by index
                                    // in showDifferentStops.
                                    switch (i) {
                                        case 0:
                                            showStopsOne(0);
                                            break;

                                        case 1:
                                            showStopsOne(1);
                                            break;

                                        case 2:
                                            showStopsOne(2);

                                            break;
                                        case 3:
                                            showStopsOne(3);

                                            break;
                                        case 4:
                                            showStopsOne(4);
                                            break;

                                        case 5:
                                            showStopsOne(5);
                                            break;
                                        case 6:
                                            showStopsOne(6);
                                            break;

                                        case 7:
                                            showStopsOne(7);
                                            break;
                                        case 8:
                                            showStopsOne(8);
                                            break;

                                        case 9:
                                            showStopsOne(9);
                                            break;
                                        case 10:
                                            showStopsOne(10);
                                            break;

                                        case 11:
                                            showStopsOne(11);
                                            break;

                                        default:
                                            showStopsOne(i);
                                            break;
                                    }
                                }

                            }
                        }

                        if (mCarLocations != null) {
                            // Fits the camera around all new markers; focusOnMarkers does nothing
                            // when none were drawn.
                            focusOnMarkers();
                        }

                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     *
     * focusOnMarkers() - method is done for moving the camera so that all markers are visible on the map
     */
    private void focusOnMarkers(){
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // LatLngBounds.Builder.build throws when no point was included, hence the size check.
        if(mCarLocations.size() > 0) {
            for (Marker marker : mCarLocations) {
                builder.include(marker.getPosition());
            }
            LatLngBounds bounds = builder.build();

            // The padding keeps the outermost markers away from the map edges.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, getMapPaddingPixels());
            map.moveCamera(cu);
        }
    }

    /**
     *
     * showStopsOne(int) - method showStopsOne used to show the stop details along with the information of a bus aka marker.
     */
    private void showStopsOne(int i) {


        // One marker per stop in group i, anchored at its bottom-left corner and titled with the
        // agency name; its snippet gets one block per result for that stop.
        for (int nearbyIndex = 0; nearbyIndex < mHomeGroupList.get(i).nearby.size(); nearbyIndex++) {


            StringBuilder sb = new StringBuilder();

            Marker carMarker = map.addMarker(new MarkerOptions()
                    .anchor(0.0f, 1.0f)
                    .position(new LatLng(mHomeGroupList.get(i).nearby.get(nearbyIndex).lat, mHomeGroupList.get(i).nearby.get(nearbyIndex).lon))
                    .title(mHomeGroupList.get(i).nearby.get(nearbyIndex).agencyName));


            for (int dataIndex = 0; dataIndex < mHomeGroupList.get(i).nearby.get(nearbyIndex).mDataList.size(); dataIndex++) {

                // Each block lists route title, stop name, direction, arrival minutes and last
                // update time, and ends with a blank line.
                sb.append(getString(R.string.route)).append(" ").append(mHomeGroupList.get(i).nearby.get(nearbyIndex).mDataList.get(dataIndex).route.title);

                sb.append("\n").append(getString(R.string.stop)).append(" ").append(mHomeGroupList.get(i).nearby.get(nearbyIndex).mDataList.get(dataIndex).stop.name);

                sb.append(" ");

                // Direction comes from values[0] only, preferring destinationName, so each result
                // needs at least one value.
                if(mHomeGroupList.get(i).nearby.get(nearbyIndex).mDataList.get(dataIndex).values[0].direction.destinationName != null) {

                    sb.append("\n").append(getString(R.string.direction)).append(" ").append(mHomeGroupList.get(i).nearby.get(nearbyIndex).mDataList.get(dataIndex).values[0].direction.destinationName);
                }
                else{
                    sb.append("\n").append(getString(R.string.direction)).append(" ").append(mHomeGroupList.get(i).nearby.get(nearbyIndex).mDataList.get(dataIndex).values[0].direction.name);
                }



                // Only the first two values are shown: minutes "3" and "12" give the arrivals
                // label followed by "3, 12".
                if (mHomeGroupList.get(i).nearby.get(nearbyIndex).mDataList.get(dataIndex).values.length >= 2){

                    sb.append("\n").append(getString(R.string.arrivals)).append(" ").append(mHomeGroupList.get(i).nearby.get(nearbyIndex).mDataList.get(dataIndex).values[0].minutes).append(", ");
                    sb.append(mHomeGroupList.get(i).nearby.get(nearbyIndex).mDataList.get(dataIndex).values[1].minutes);

                    sb.append("\n").append(getString(R.string.last_updated)).append(": ").append(getTime(mHomeGroupList.get(i).nearby.get(nearbyIndex).mDataList.get(dataIndex).serverTimestamp));

                    sb.append("\n").append("\n");
                }
                else{
                    sb.append("\n").append(getString(R.string.arrivals)).append(" ").append(mHomeGroupList.get(i).nearby.get(nearbyIndex).mDataList.get(dataIndex).values[0].minutes);

                    sb.append("\n").append(getString(R.string.last_updated)).append(": ").append(getTime(mHomeGroupList.get(i).nearby.get(nearbyIndex).mDataList.get(dataIndex).serverTimestamp));

                    sb.append("\n").append("\n");
                }
            }


            // showDifferentStops sets the snippet and icon and records the marker.
            showDifferentStops(carMarker, i, sb);

        }

    }


    /**
     *
     * showDifferentStops(Marker,int,StringBuilder) is done for showing markers on the map with various icons and information
     */

    private void showDifferentStops(Marker carMarker,int i,StringBuilder sb){

        // Index 0 to 11 picks agency_one to agency_twelve and any higher index default_icon; every
        // branch also sets the snippet, adds the marker to mCarLocations and maps it to the
        // group's logo in url. Group order follows the result, so an agency can get a different
        // icon after a refresh.
        switch (i) {
            case 0:
                carMarker.setSnippet(sb.toString());
                carMarker.setIcon(BitmapDescriptorFactory
                        .fromResource(R.drawable.agency_one));
                mCarLocations.add(carMarker);

                url.put(carMarker,mHomeGroupList.get(i).mLogo);
                break;

            case 1:
                carMarker.setSnippet(sb.toString());
                carMarker.setIcon(BitmapDescriptorFactory
                        .fromResource(R.drawable.agency_two));
                mCarLocations.add(carMarker);

                url.put(carMarker,mHomeGroupList.get(i).mLogo);
                break;

            case 2:
                carMarker.setSnippet(sb.toString());
                carMarker.setIcon(BitmapDescriptorFactory
                        .fromResource(R.drawable.agency_three));
                mCarLocations.add(carMarker);

                url.put(carMarker,mHomeGroupList.get(i).mLogo);
                break;

            case 3:
                carMarker.setSnippet(sb.toString());
                carMarker.setIcon(BitmapDescriptorFactory
                        .fromResource(R.drawable.agency_four));
                mCarLocations.add(carMarker);

                url.put(carMarker,mHomeGroupList.get(i).mLogo);
                break;

            case 4:
                carMarker.setSnippet(sb.toString());
                carMarker.setIcon(BitmapDescriptorFactory
                        .fromResource(R.drawable.agency_five));
                mCarLocations.add(carMarker);

                url.put(carMarker,mHomeGroupList.get(i).mLogo);
                break;

            case 5:
                carMarker.setSnippet(sb.toString());
                carMarker.setIcon(BitmapDescriptorFactory
                        .fromResource(R.drawable.agency_six));
                mCarLocations.add(carMarker);

                url.put(carMarker,mHomeGroupList.get(i).mLogo);
                break;
            case 6:
                carMarker.setSnippet(sb.toString());
                carMarker.setIcon(BitmapDescriptorFactory
                        .fromResource(R.drawable.agency_seven));
                mCarLocations.add(carMarker);

                url.put(carMarker,mHomeGroupList.get(i).mLogo);
                break;

            case 7:
                carMarker.setSnippet(sb.toString());
                carMarker.setIcon(BitmapDescriptorFactory
                        .fromResource(R.drawable.agency_eight));
                mCarLocations.add(carMarker);

                url.put(carMarker,mHomeGroupList.get(i).mLogo);
                break;

            case 8:
                carMarker.setSnippet(sb.toString());
                carMarker.setIcon(BitmapDescriptorFactory
                        .fromResource(R.drawable.agency_nine));
                mCarLocations.add(carMarker);

                url.put(carMarker,mHomeGroupList.get(i).mLogo);
                break;
            case 9:
                carMarker.setSnippet(sb.toString());
                carMarker.setIcon(BitmapDescriptorFactory
                        .fromResource(R.drawable.agency_ten));
                mCarLocations.add(carMarker);

                url.put(carMarker,mHomeGroupList.get(i).mLogo);
                break;

            case 10:
                carMarker.setSnippet(sb.toString());
                carMarker.setIcon(BitmapDescriptorFactory
                        .fromResource(R.drawable.agency_eleven));
                mCarLocations.add(carMarker);

                url.put(carMarker,mHomeGroupList.get(i).mLogo);
                break;

            case 11:
                carMarker.setSnippet(sb.toString());
                carMarker.setIcon(BitmapDescriptorFactory
                        .fromResource(R.drawable.agency_twelve));
                mCarLocations.add(carMarker);

                url.put(carMarker,mHomeGroupList.get(i).mLogo);
                break;

            default:
                carMarker.setSnippet(sb.toString());
                carMarker.setIcon(BitmapDescriptorFactory
                        .fromResource(R.drawable.default_icon));
                mCarLocations.add(carMarker);

                url.put(carMarker,mHomeGroupList.get(i).mLogo);
                break;

        }
    }

    /**
     * Draws the whole info window from custom_infowindow; the most recently inflated view and its
     * logo image are kept in view and img.
     */
    private class DisplayCustomWindow implements GoogleMap.InfoWindowAdapter {

        private View view;

        ImageView img;

        /**
         * Marker whose window was last redrawn for its loaded logo. The redraw loads the logo again,
         * and that load redraws nothing more.
         */
        private Marker redrawn;

        /**
         * Because getInfoWindow never returns null, the map does not call this itself; onSuccess
         * calls it directly to redraw an open window.
         */
        @Override
        public View getInfoContents(Marker marker) {

            // Hiding and reshowing an open window makes the map call getInfoWindow again and take
            // a new snapshot with the loaded logo.
            if (marker != null && marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
                marker.showInfoWindow();
            }
            return null;
        }

        @Override
        public View getInfoWindow(final Marker marker) {

            // A new view is inflated for each call, since the map renders the window once as an
            // image and later view changes do not show on their own.
            view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.custom_infowindow, null);

            img = (ImageView) view.findViewById(R.id.logo);


            // Logo is scaled to 125x60 pixels. The load finishes asynchronously and triggers one
            // redraw per marker on success; on error the window keeps no logo.
            Picasso.with(getActivity())
                    .load(url.get(marker))
                    .resize(125,60)
                    .into(img, new Callback() {
                        @Override
                        public void onSuccess() {
                            // The guard holds one marker: opening A then B redraws each once,
                            // while reopening A straight after A gets no redraw.
                            if (!marker.equals(redrawn)) {
                                redrawn = marker;
                                getInfoContents(marker);
                            }
                        }

                        @Override
                        public void onError() {

                        }
                    });


            TextView title = (TextView) view.findViewById(R.id.title);
            TextView snippet = (TextView) view.findViewById(R.id.snippet);


            // Title is the agency name; the snippet is the text built in showStopsOne.
            title.setText(marker.getTitle());
            snippet.setText(marker.getSnippet());


            return view;
        }

    }


    /**
     *  onNewDataReady(NextBusData[]) run the core part of the logic and finally this method calls the refreshLayout()
     */

    void onNewDataReady(NextBusData[] nextBusData) {

        // Both groupings are rebuilt from scratch for each result.
        mNextBusData = nextBusData;

        if(!icons.isEmpty()){
            icons.clear();
        }

        if(!mHomeGroupList.isEmpty()){
            mHomeGroupList.clear();
        }

        if (mNextBusData != null && mNextBusData.length > 0) {


            // Example: results for stop S1 of agency A twice and S2 of agency B once give icons
            // [S1 with two results, S2 with one], then groups [A: S1, B: S2], drawn as two markers
            // with icons agency_one and agency_two.
            for (final NextBusData bus : mNextBusData) {

                MapIconsData group = getLatLon(bus);

                group.mDataList.add(bus);

            }
        }


        if (icons != null && icons.size() > 0) {

            for (int i = 0; i < icons.size(); i++) {
                MapIconsData iconData = icons.get(i);
                NearbyStopData group = getHomeGroupDataForData(iconData);
                group.nearby.add(iconData);
            }
        }


        refreshLayout();


    }

    /**
     *
     * getLatLon(NextBusData nextBusData) - method is done to separate all different stops from the fetched respond
     */


    private MapIconsData getLatLon(NextBusData nextBusData) {
        MapIconsData data;

        for (Iterator<MapIconsData> it = icons.iterator(); it.hasNext(); ) {
            data = it.next();
            if (data.stopId.equals(nextBusData.stop.id)) {
                return data;
            }
        }

        MapIconsData nextdata = new MapIconsData();
        nextdata.serverTimestamp = nextBusData.serverTimestamp;
        nextdata.lat = nextBusData.stop.lat;
        nextdata.lon = nextBusData.stop.lon;
        nextdata.stopId = nextBusData.stop.id;
        nextdata.logo = nextBusData.getLogo();
        nextdata.agencyName = nextBusData.agency.name;

        icons.add(nextdata);

        return nextdata;
    }

    /**
     * Same lookup keyed by agency name; a new group takes its logo from the first stop of that
     * agency.
     */
    private NearbyStopData getHomeGroupDataForData(MapIconsData iconData) {
        NearbyStopData data;

        for (Iterator<NearbyStopData> it = mHomeGroupList.iterator(); it.hasNext(); ) {
            data = it.next();
            if (data.mTitle.equals(iconData.agencyName)) {
                return data;
            }
        }

        NearbyStopData newdata = new NearbyStopData();
        newdata.mTitle = iconData.agencyName;
        newdata.mLogo = iconData.logo;
        mHomeGroupList.add(newdata);

        return newdata;

    }

    /**
     * Gives focusOnMarkers the pixel margin kept between the outermost markers and the map edges.
     */
    private int getMapPaddingPixels() {

        // getDimension converts the dimen to pixels and the cast truncates, e.g. 10.5 becomes 10.
        return (int) getActivity().getResources().getDimension(R.dimen.map_padding);
    }


    @Override
    public void onGetNextBusThreadReturn(NextBusData[] nextbusData) {
        // A null or empty result changes nothing and schedules no next poll, so polling stops
        // until the next resume.
        if (nextbusData != null && nextbusData.length > 0) {
            onNewDataReady(nextbusData);


            // Removing first keeps at most one pending startUpdate. The delay from getUpdateTime
            // is in milliseconds, as postDelayed expects. A result that arrives after onPause
            // posts nothing; onResume starts polling again.
            if (isResumed()) {
                repeatReqt.removeCallbacks(startUpdate);
                repeatReqt.postDelayed(startUpdate, mMySharedPref.getUpdateTime());
            }
            // Resetting the counter gives a later missing location its full four retries again.
            reqCount = 0;
        }
    }

    @Override
    public void onGetNextBusThreadException(String exception) {

        // Schedules no retry, so polling stops until the next resume. getString throws once the
        // fragment is detached.
        if (isAdded()) {
            showShortToastMsg(getString(R.string.unable_update));
        }
    }

    private void showToastMsg(ErrorRespondData errordata) {

        try {

            if (isAdded() && getActivity() != null) {
                super.showToast(getActivity(), errordata.error.errorMessage);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Does nothing once the fragment is detached; exceptions from showing the toast are only
     * printed.
     */
    private void showShortToastMsg(String msg) {

        try {

            if (isAdded() && getActivity() != null) {
                super.showToastShort(getActivity(), msg);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
