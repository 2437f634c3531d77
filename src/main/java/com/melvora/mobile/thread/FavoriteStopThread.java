/*
 * Fetches arrival predictions for one saved stop on a background thread. run builds the request
 * from the stop's direction parameters plus the key and timestamp from Constant, then reads the
 * reply with HttpCalls. It parses the reply as an array of PredictionDetailData. Results and
 * failures go to the listener directly on this worker thread, so the receiver must switch to the
 * UI thread itself.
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

public class FavoriteStopThread extends Thread {

	Context mContext;
	GetFavoriteStopThreadInterface mGetFavoriteStopThreadInterface;
	NextBusData mNextBusData;
	
	public FavoriteStopThread(Context context, GetFavoriteStopThreadInterface listener, NextBusData nextBusData) {
		mContext = context;
		mGetFavoriteStopThreadInterface = listener;
		mNextBusData = nextBusData;
	}

	public interface GetFavoriteStopThreadInterface {
		public void onGetFavoriteStopThreadReturn(NextBusData nextBusData, PredictionDetailData[] predictionDetailsList);
		public void onGetFavoriteStopThreadException(String e);
		public void onFavoriteStopErrorReturn(NextBusData nextBusData, ErrorRespondData errorRespond);
	}

	public void run() {
		super.run();
		// Unlike the agency threads, this URL adds no "?" of its own: the stop's parameter string
		// is joined directly to "&key=...".
		String url = Constant.getRouteDetailsUrl() + mNextBusData.getUrlParamDir() + "&" + Constant.getKeyName() + "=" + Constant.getTestkey() + "&" + Constant.getTimeStampName() + "=" + Constant.getTimeStampValue();

		try {
			Gson gson = new Gson();
			
			String result = HttpCalls.getGETResponseString(url);

			PredictionDetailData[] data = gson.fromJson(result, PredictionDetailData[].class);
			// The stop is passed back with the array. A null or empty reply makes Gson return
			// null, so the callback can receive a null array.
			mGetFavoriteStopThreadInterface.onGetFavoriteStopThreadReturn(mNextBusData, data);
		} catch (Exception e) {
			// Any failure, whether network or parsing, ends up here with an empty message, and the
			// stop is not passed.
			mGetFavoriteStopThreadInterface.onGetFavoriteStopThreadException("");
		}
	}


	/**
	 * Test helper that reads the bundled StopData.json asset. It joins the lines without
	 * separators, which keeps valid JSON valid, and returns whatever was read if an IOException
	 * occurs.
	 */
	public String getSampleJSON(Context context) {
		StringBuilder buf = new StringBuilder();
		InputStream json=null;

		try {
			// change the name of the file to test different responses from server like error messge.
			json = context.getAssets().open("StopData.json"); 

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
