/*
 * Fetches the details of one route of one agency and parses them as BusRouteData. If that step
 * fails, the same reply is parsed again as ErrorRespondData. The listener therefore gets route
 * data, a server error object, or an empty exception message when there was no reply or neither
 * parse worked. Nothing is cached, and callbacks run on this worker thread.
 */
package com.melvora.mobile.thread;

import android.content.Context;

import com.google.gson.Gson;
import com.melvora.mobile.common.Constant;
import com.melvora.mobile.data.BusRouteData;
import com.melvora.mobile.data.ErrorRespondData;
import com.melvora.mobile.tools.HttpCalls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GetAgencyRouteDetailsThread extends Thread {
	
	Context mContext;
	GetAgencyRouteDetailsThreadInterface mGetAgencyRouteDetailsThreadInterface;
	String agencyId;
	String routeId;
	
	public GetAgencyRouteDetailsThread(Context context, GetAgencyRouteDetailsThreadInterface listener, String agencyName, String routeid) {
		mContext = context;
		mGetAgencyRouteDetailsThreadInterface = listener;
		agencyId = agencyName;
		routeId = routeid;
	}

	public interface GetAgencyRouteDetailsThreadInterface {
		public void onGetAgencyRouteDetailsThreadReturn(BusRouteData routeData);
		public void onGetAgencyRouteDetailsThreadErrorReturn(ErrorRespondData errorRespond);
		public void onGetAgencyRouteDetailsThreadException(String s);
	}

	public void run() {
		super.run();
		// Example: base + "sf-muni" + "/" + route name + "/" + "N" + "?key=...&timestamp=...".
		String url = Constant.getRouteDetailsUrl() + agencyId + "/" + Constant.getRouteName() + "/" + routeId + "?" + Constant.getKeyName() + "=" + Constant.getTestkey() + "&" + Constant.getTimeStampName() + "=" + Constant.getTimeStampValue();

		String result = null;
		// Declared outside the try so the catch can parse the reply again. result is only set
		// after gson, so gson is never null whenever result is non-null.
		Gson gson = null;
		try {
			gson = new Gson();
			
			result = HttpCalls.getGETResponseString(url);
			
			BusRouteData data = gson.fromJson(result, BusRouteData.class);
			// The catch also covers this callback, so an exception thrown inside it leads to the
			// error path as well.
			mGetAgencyRouteDetailsThreadInterface.onGetAgencyRouteDetailsThreadReturn(data);
		} catch (Exception e) {
			
			// the server may have answered with an error object instead
			try{
				// A null result means the request itself failed, so there is nothing to parse and
				// an empty exception message is sent.
				if(result != null){
					ErrorRespondData r = gson.fromJson(result, ErrorRespondData.class);
					mGetAgencyRouteDetailsThreadInterface.onGetAgencyRouteDetailsThreadErrorReturn(r);
				}
				else{
					mGetAgencyRouteDetailsThreadInterface.onGetAgencyRouteDetailsThreadException("");
				}
			}
			catch(Exception e2){
				mGetAgencyRouteDetailsThreadInterface.onGetAgencyRouteDetailsThreadException("");
			}
		}
	}


	/**
	 * Test helper that reads the bundled test.json asset into one string, joining lines without
	 * separators.
	 */
	public String getSampleJSON(Context context) {
		StringBuilder buf = new StringBuilder();
		InputStream json=null;

		try {
			// change the name of the file to test different responses from server like error messge.
			json = context.getAssets().open("test.json");   

			BufferedReader in = new BufferedReader(new InputStreamReader(json));
			String str;
			while ((str = in.readLine()) != null) {
				buf.append(str);
			}
			in.close();

		} catch (IOException e) {
			e.printStackTrace();
		}    
		return buf.toString();
	}

}
