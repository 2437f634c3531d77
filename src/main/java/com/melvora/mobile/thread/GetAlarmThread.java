/*
 * Requests stop detail data from a caller-supplied URL on a worker thread and tries two parses of
 * the same body. A StopDetailData array goes to the return callback; if that parse or the callback
 * throws, the body is parsed again as an ErrorRespondData object and sent to the error-return
 * callback. A failed request, or a failure of that second parse, ends in the message callback with
 * the fixed text "error".
 */
package com.melvora.mobile.thread;

import android.content.Context;

import com.google.gson.Gson;
import com.melvora.mobile.data.ErrorRespondData;
import com.melvora.mobile.data.StopDetailData;
import com.melvora.mobile.tools.HttpCalls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GetAlarmThread extends Thread {

	Context mContext;
	
	String param;
	
	GetAlarmThreadInterface mGetAlarmThreadInterface; 
	
	public interface GetAlarmThreadInterface {
		public void onGetAlarmThreadReturn(StopDetailData[] predictions);
		public void onGetStopDataThreadErrorMsg(String errorMsg);
		public void onGetStopDataThreadErrorReturn(ErrorRespondData returnData);
	}
	
	public GetAlarmThread(Context context,GetAlarmThreadInterface listener,String urlparam)
	{
		mContext = context;
		mGetAlarmThreadInterface = listener;
		param = urlparam;
	}

	@Override
	public void run() {
		super.run();
		String result;
		try {
			// param is used as the complete URL; no key or timestamp is appended here.
			result = HttpCalls.getGETResponseString(param);
			Gson gson = new Gson();
			
			try {
				final StopDetailData[] data =gson.fromJson(result, StopDetailData[].class);
				mGetAlarmThreadInterface.onGetAlarmThreadReturn(data);
			} catch (Exception e) {
				// A JSON object body makes the array parse above throw, so it arrives here and is
				// read as an error object.
				ErrorRespondData error = gson.fromJson(result, ErrorRespondData.class);
				mGetAlarmThreadInterface.onGetStopDataThreadErrorReturn(error);
				
			}
		} catch (Exception e) {
			mGetAlarmThreadInterface.onGetStopDataThreadErrorMsg("error");
		}
		
		

	}
	
	
	public String getSampleJSON(Context context)
	{
		StringBuilder buf=new StringBuilder();
		try {
			InputStream json = context.getAssets().open("selectedstopdata.json");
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
