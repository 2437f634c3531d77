/*
 * Fetches detailed predictions for one NextBusData entry on a worker thread. The path and leading
 * query come from that entry's getUrlParamDir, to which the key and timestamp are appended; the
 * Gson-parsed PredictionDetailData array is stored in a field and returned together with the
 * original entry. Any failure of the request, the parse or the return callback is reported to the
 * exception callback with an empty string.
 */
package com.melvora.mobile.thread;

import android.content.Context;

import com.google.gson.Gson;
import com.melvora.mobile.common.Constant;
import com.melvora.mobile.data.ErrorRespondData;
import com.melvora.mobile.data.NextBusData;
import com.melvora.mobile.data.PredictionDetailData;
import com.melvora.mobile.tools.HttpCalls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GetPredictionDetailsThread extends Thread {

	Context mContext;
	
	NextBusData mNextBusData;
	
	GetPredictionDetailsThreadInterface mGetPredictionDetailsThreadInterface; 
	
	/**
	 * Null until run assigns it; written by the worker thread.
	 */
	PredictionDetailData[] data;
	
	public interface GetPredictionDetailsThreadInterface	 {
		public void onGetPredictionDetailsThreadReturn(NextBusData busData,PredictionDetailData[] predictions);
		public void onGetPredictionDetailsThreadException(String errorResult);
		public void onGetPredictionDetailsErrorReturn(NextBusData busData,ErrorRespondData predictions);
	}
	
	public GetPredictionDetailsThread(Context context,GetPredictionDetailsThreadInterface listener,NextBusData nextBusData)
	{
		mContext = context;
		mGetPredictionDetailsThreadInterface = listener;
		mNextBusData = nextBusData;
	}

	@Override
	public void run() {
		super.run();
		// The key is joined with "&", so the text from getUrlParamDir is expected to carry the
		// path and the start of the query string.
		final String url = Constant.getRouteDetailsUrl()+mNextBusData.getUrlParamDir()+"&"+Constant.getKeyName()+"="+Constant.getTestkey()
        			+"&"+Constant.getTimeStampName()+"="+Constant.getTimeStampValue();
        String result;
		try {
			
			result = HttpCalls.getGETResponseString(url);
			Gson gson = new Gson();
			data = gson.fromJson(result, PredictionDetailData[].class);
			// The entry passed in is handed back with the results, so a listener serving several
			// threads can tell which request they answer.
			mGetPredictionDetailsThreadInterface.onGetPredictionDetailsThreadReturn(mNextBusData, data);
		} catch (Exception e) {
			mGetPredictionDetailsThreadInterface.onGetPredictionDetailsThreadException("");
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

}
