/*
 * Looks up predictions for a stop identified by its stop code, on a worker thread. run builds the
 * agency and stop-code predictions URL, GETs it, and hands the Gson-parsed NextBusData array to
 * the return callback; any exception sends the raw body, or null if the request failed, to the
 * error callback.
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

public class GetByStopCode extends Thread {

	private final String TAG = "GetByStopCode";
	
	Context mContext;
	
	GetByStopCodeInterface mGetByStopCodeInterface; 
	
	String agencyId;
	String stopCode;
	
	public interface GetByStopCodeInterface	 {
		public void onGetByStopCodeReturn(NextBusData[] predictions);
		public void onGetByStopCodeErrorReturn(String errorResult);
	}
	
	public GetByStopCode(Context context,GetByStopCodeInterface listener,String agencyid,String stopcode)
	{
		mContext = context;
		mGetByStopCodeInterface = listener;
		agencyId = agencyid;
		stopCode = stopcode;
	}

	@Override
	public void run() {
		super.run();
		// The path has no route segment: the stop code follows the agency and the stop-code name
		// directly.
		final String url = Constant.getRouteDetailsUrl()+agencyId+"/"+Constant.getStopCode()+"/"+stopCode+"/"+Constant.getPredictionsName()+"?"
				+Constant.getKeyName()+"="+Constant.getTestkey()
        			+"&"+Constant.getTimeStampName()+"="+Constant.getTimeStampValue();
		String result = null;
		
		try{
			Gson gson =new Gson();
			result = HttpCalls.getGETResponseString(url);
			// An empty body parses to null with Gson, and that null reaches the return callback
			// unchanged.
			NextBusData[] data = gson.fromJson(result, NextBusData[].class);
			mGetByStopCodeInterface.onGetByStopCodeReturn(data);
		}catch(Exception e)
		{	
			mGetByStopCodeInterface.onGetByStopCodeErrorReturn(result);
		}
	}
	
	public String getSampleJSON(Context context)
	{
		StringBuilder buf=new StringBuilder();
		try {
			InputStream json = context.getAssets().open("test2.json");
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
