/*
 * Requests predictions near a location on a worker thread, putting latitude and longitude in the
 * path and the distance in the query. The Gson-parsed NextBusData array goes to the return
 * callback, and any failure reports an empty string rather than the response body.
 */
package com.melvora.mobile.thread;

import android.content.Context;
import android.location.Location;

import com.google.gson.Gson;
import com.melvora.mobile.common.Constant;
import com.melvora.mobile.data.NextBusData;
import com.melvora.mobile.tools.HttpCalls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Fetches the predictions of the stops within the given distance of a location. The callbacks run
 * on this worker thread.
 */
public class GetNextBusThread extends Thread {

	// maximum search distance passed to the predictions request
	int mMaxDistance;
	
	/**
	 * Read only in run, outside the try block, so a null location throws there and neither
	 * callback is called.
	 */
	Location mLocation;
	
	GetNextBusThreadInterface mGetNextBusThreadInterface; 
	
	public interface GetNextBusThreadInterface	 {
		public void onGetNextBusThreadReturn(NextBusData[] predictions);
		public void onGetNextBusThreadException(String errorResult);
	}
	
	public GetNextBusThread(int maxDistance,GetNextBusThreadInterface listener,Location location)
	{
		mMaxDistance = maxDistance;
		mGetNextBusThreadInterface = listener;
		mLocation = location;
	}

	@Override
	public void run() {
		super.run();
		final String apiKey = Constant.getTestkey();
		// Uses the PREDICTION_URL constant as the base and a literal "key" parameter name; for
		// latitude 37.5 and longitude -122.1 the path reads "37.5,-122.1/predictions".
		final String url = Constant.PREDICTION_URL+mLocation.getLatitude()+","+mLocation.getLongitude()+"/predictions?"+Constant.getMaxDistanceName()+"="+mMaxDistance+"&key="+apiKey+"&"+Constant.getTimeStampName()+"="+Constant.getTimeStampValue();
		
		String result;
		try {
			result = HttpCalls.getGETResponseString(url);
			Gson gson = new Gson();
			NextBusData[] data =gson.fromJson(result, NextBusData[].class);
			mGetNextBusThreadInterface.onGetNextBusThreadReturn(data);
		} catch (Exception e) {
			// The same empty string is sent whatever failed, so the listener cannot see the body
			// or the cause.
			mGetNextBusThreadInterface.onGetNextBusThreadException("");
		}
	}
	
	
	public String getSampleJSON(Context context)
	{
		StringBuilder buf=new StringBuilder();
		try {
			InputStream json = context.getAssets().open("test.json");
			BufferedReader in = new BufferedReader(new InputStreamReader(json));
			String str;

			while ((str=in.readLine()) != null) {
				buf.append(str);
			}

			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buf.toString();
	}
}
