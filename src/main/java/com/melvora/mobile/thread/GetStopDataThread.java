/*
 * Fetches stop detail data on a worker thread from a parameter string joined to the route-details
 * base URL, with key and timestamp appended. The Gson-parsed StopDetailData array goes to the
 * return callback; any exception sends the raw body, or null if the request failed, to the error
 * callback. GetAlarmThread receives a full URL and also tries an error-object parse; this class
 * builds the address itself and has no such second parse.
 */
package com.melvora.mobile.thread;

import android.content.Context;

import com.google.gson.Gson;
import com.melvora.mobile.common.Constant;
import com.melvora.mobile.data.StopDetailData;
import com.melvora.mobile.tools.HttpCalls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GetStopDataThread extends Thread {

	Context mContext;
	
	String param;
	
	GetStopDataThreadInterface mGetStopDataThreadInterface; 
	
	public interface GetStopDataThreadInterface {
		public void onGetStopDataThreadReturn(StopDetailData[] predictions);
		public void onGetStopDataThreadErrorReturn(String errorMsg);
	}
	
	public GetStopDataThread(Context context,GetStopDataThreadInterface listener,String urlparam)
	{
		mContext = context;
		mGetStopDataThreadInterface = listener;
		param = urlparam;
	}

	@Override
	public void run() {
		super.run();
		// param follows the base directly and must carry its own path and "?", so that the "&"
		// joins form a query, e.g. "x/y?a=1" gives base + "x/y?a=1&" + key and timestamp.
		final String url = Constant.getRouteDetailsUrl()+param+"&"+Constant.getKeyName()+"="+Constant.getTestkey()
				+"&"+Constant.getTimeStampName()+"="+Constant.getTimeStampValue();
		String result = null;
		try {
			result = HttpCalls.getGETResponseString(url);
			Gson gson = new Gson();
			final StopDetailData[] data = gson.fromJson(result,StopDetailData[].class);
			// An empty body parses to null, which reaches the return callback as is.
			mGetStopDataThreadInterface.onGetStopDataThreadReturn(data);

		}catch(Exception e)
		{
			// Also reached when the return callback throws, after that callback has already been
			// called.
			mGetStopDataThreadInterface.onGetStopDataThreadErrorReturn(result);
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
