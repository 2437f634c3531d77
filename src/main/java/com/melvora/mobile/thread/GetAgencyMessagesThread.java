/*
 * Fetches the messages for one agency path. The URL is the base, then the caller's parameter
 * string, then the key and timestamp query. The reply is parsed as an array of Message and passed
 * to the listener on this worker thread; any exception is printed and reported with an empty
 * string.
 */
package com.melvora.mobile.thread;

import android.content.Context;

import com.google.gson.Gson;
import com.melvora.mobile.common.Constant;
import com.melvora.mobile.data.ErrorRespondData;
import com.melvora.mobile.data.Message;
import com.melvora.mobile.tools.HttpCalls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GetAgencyMessagesThread extends Thread {

	String urlParam;
	Context mContext;
	GetAgencyMessagesThreadInterface mGetAgencyMessagesThreadInterface;
	
	public GetAgencyMessagesThread(Context context, GetAgencyMessagesThreadInterface listener, String param) {
		mContext = context;
		mGetAgencyMessagesThreadInterface = listener;
		urlParam = param;
	}

	public interface GetAgencyMessagesThreadInterface {
		public void onGetAgencyMessagesThreadReturn(Message[] myMessages);
		public void onGetAgencyMessagesThreadErrorReturn(ErrorRespondData errorRespond);
		public void onGetAgencyMessagesThreadException(String s);
	}

	public void run() {
		super.run();
		// urlParam becomes a path segment that is followed by "?"; for example "sf-muni" gives
		// base + "sf-muni?key=...".
		String url = Constant.getRouteDetailsUrl() + urlParam + "?" + Constant.getKeyName() + "=" + Constant.getTestkey() + "&" + Constant.getTimeStampName() + "=" + Constant.getTimeStampValue();

		try {
			Gson gson = new Gson();
			
			String result = HttpCalls.getGETResponseString(url);
			
			// A null reply parses to null rather than throwing, so the return callback can receive
			// a null array.
			Message[] data = gson.fromJson(result, Message[].class);
			mGetAgencyMessagesThreadInterface.onGetAgencyMessagesThreadReturn(data);
		} catch (Exception e) {
			e.printStackTrace();
			mGetAgencyMessagesThreadInterface.onGetAgencyMessagesThreadException("");
		}
	}


	/**
	 * Test helper that reads the bundled agencyList.json asset into one string, joining lines
	 * without separators. Read errors are printed, and the text read so far is returned.
	 */
	public String getSampleJSON(Context context) {
		StringBuilder buf = new StringBuilder();
		InputStream json=null;

		try {
			// change the name of the file to test different responses from server like error messge.
			json = context.getAssets().open("agencyList.json");  
			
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
