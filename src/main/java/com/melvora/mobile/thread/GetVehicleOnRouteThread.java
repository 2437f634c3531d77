/*
 * Fetches the vehicles on a route off the main thread. run builds a GET URL from Constant's
 * route-details base, the parameter given to the constructor and key and timestamp query pairs. It
 * fetches that URL through HttpCalls, parses the body with Gson into a VehicleOnRouteData array
 * and passes it to the listener; any exception goes to the error callback with null. Both
 * callbacks run on this worker thread. getSampleJSON reads a bundled asset into one string, and
 * run does not call it.
 */
package com.melvora.mobile.thread;

import android.content.Context;

import com.google.gson.Gson;
import com.melvora.mobile.common.Constant;
import com.melvora.mobile.data.ErrorRespondData;
import com.melvora.mobile.data.VehicleOnRouteData;
import com.melvora.mobile.tools.HttpCalls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GetVehicleOnRouteThread extends Thread{
	
	public interface GetVehicleOnRouteThreadInterface {
	    public void onGetVehicleOnRouteThreadReturn(VehicleOnRouteData[] busRouteData);
	    public void onGetVehicleOnRouteThreadErrorReturn(ErrorRespondData error);
	}
	
	GetVehicleOnRouteThreadInterface mGetVehicleOnRouteThreadInterface;
	Context mContext;
	
	String param;
	
	VehicleOnRouteData[] mBusRouteData;
	
	public GetVehicleOnRouteThread(Context context, GetVehicleOnRouteThreadInterface listener, String urlParam) {
		mContext = context;
		mGetVehicleOnRouteThreadInterface = listener;
		param = urlParam;
	}
	
	public void run() {
		super.run();
		
		// The URL takes the form base + param + "?" + keyName=key + "&" + timestampName=timestamp;
		// param is appended as given, so it must already be valid inside a URL path.
		String url = Constant.getRouteDetailsUrl()+param + "?"
				+Constant.getKeyName() +"=" + Constant.getTestkey() + "&"
				+Constant.getTimeStampName() + "=" + Constant.getTimeStampValue();
		String result = null;
		try {
			// A non-200 reply or a network failure comes back as a numeric code string rather than
			// JSON. Gson cannot read that as an array, so it ends in the catch below, which reports
			// it without an error body.
			result = HttpCalls.getGETResponseString(url);
			Gson gson = new Gson();
			VehicleOnRouteData[] data = gson.fromJson(result, VehicleOnRouteData[].class);
			mGetVehicleOnRouteThreadInterface.onGetVehicleOnRouteThreadReturn(data);
		} catch (Exception ex) {
			mGetVehicleOnRouteThreadInterface.onGetVehicleOnRouteThreadErrorReturn(null);
		}
	}
	
	/**
	 * Lines are joined without separators; on an IOException it returns the text read so far,
	 * which may be empty.
	 */
	public String getSampleJSON(Context c){
        StringBuilder buf = new StringBuilder();
        try {
            InputStream json = c.getAssets().open("vehicleOnRoute.json");
            BufferedReader in =
                    new BufferedReader(new InputStreamReader(json));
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
