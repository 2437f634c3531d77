/*
 * Fetches arrival predictions for one stop on one route of an agency, on a worker thread. run
 * builds a URL from the agency, route and stop ids, performs a GET, and parses the body with Gson
 * into a NextBusData array for the listener's return callback. Nothing is cached, and any
 * exception, from the request, the parse or the callback, goes to the exception callback with the
 * raw body or null. The asset readers load bundled JSON files and do not take part in run.
 */
package com.melvora.mobile.thread;

import android.content.Context;

import com.google.gson.Gson;
import com.melvora.mobile.common.Constant;
import com.melvora.mobile.data.NextBusData;
import com.melvora.mobile.tools.HttpCalls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GetAgencyStopDetailsThread extends Thread {

	Context mContext;
	
	GetAgencyStopDetailsThreadInterface mGetAgencyStopDetailsThreadInterface; 
	
	String aID;
	String rID;
	String sID;
	
	public interface GetAgencyStopDetailsThreadInterface	 {
		public void onGetAgencyStopDetailsThreadReturn(NextBusData[] predictions);
		public void onGetAgencyStopDetailsThreadException(String errorResult);
	}
	
	public GetAgencyStopDetailsThread(Context context,GetAgencyStopDetailsThreadInterface listener,String agencyid,String routeid,String stopid)
	{
		aID =agencyid;
		rID = routeid;
		sID = stopid;
		mContext = context;
		mGetAgencyStopDetailsThreadInterface = listener;
	}

	@Override
	public void run() {
		super.run();
		// Path segments run agency, route name, route id, stops name, stop id, predictions name;
		// key and timestamp follow as query parameters.
		final String url = Constant.getRouteDetailsUrl()+aID+"/"+Constant.getRouteName()+"/"+rID+"/"
				+Constant.getStopsName()+"/"+sID+"/"+Constant.getPredictionsName()+"?"
				+"&"+Constant.getKeyName()+"="+Constant.getTestkey()
        			+"&"+Constant.getTimeStampName()+"="+Constant.getTimeStampValue();
		// Left null if the GET throws, so the exception callback then receives null rather than a
		// body.
		String result = null;	
		try{
			Gson gson =new Gson();
			result = HttpCalls.getGETResponseString(url);
			// A body that is a JSON object rather than an array makes Gson throw here, and it is
			// reported through the exception callback with its raw text.
			NextBusData[] data = gson.fromJson(result, NextBusData[].class);
			mGetAgencyStopDetailsThreadInterface.onGetAgencyStopDetailsThreadReturn(data);
		}catch(Exception e)
		{	
			mGetAgencyStopDetailsThreadInterface.onGetAgencyStopDetailsThreadException(result);
		}
	}
	
	public String getSampleJSON(Context context)
	{
		StringBuilder buf=new StringBuilder();
		try {
			InputStream json = context.getAssets().open("nodata.json");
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

	/**
	 * Reads its asset line by line and joins the lines with no separator, so line breaks are
	 * dropped; a missing asset prints a stack trace and returns an empty string.
	 */
	public String getTestJSON(Context context)
	{
		StringBuilder buf=new StringBuilder();
		try {
			InputStream json = context.getAssets().open("agencyTest.json");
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
