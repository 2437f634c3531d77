/*
 * Loads one agency's data and caches each agency in its own file named after it. A cached file is
 * parsed and reported without any request. Otherwise the reply is fetched, checked for an id,
 * reported, and then written to the cache on a separate thread. As a result, only replies that
 * parsed with an id are stored. Callbacks run on this worker thread.
 */
package com.melvora.mobile.thread;

import android.content.Context;

import com.google.gson.Gson;
import com.melvora.mobile.common.Constant;
import com.melvora.mobile.data.AgencyData;
import com.melvora.mobile.tools.FileManager;
import com.melvora.mobile.tools.HttpCalls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GetAgencyObject extends Thread {
	
	private final String	TAG	= "GetAgencyObject";
	Context mContext;
	GetAgencyObjectInterface mGetAgencyObjectInterface;
	
	/**
	 * Used both as the cache file name and as the URL path segment, so the same string must be
	 * valid in both places.
	 */
	String agencyName;

	public GetAgencyObject(Context context, GetAgencyObjectInterface listener, String agency) {
		mContext = context;
		mGetAgencyObjectInterface = listener;
		agencyName = agency;
	}

	public interface GetAgencyObjectInterface {
		public void onGetAgencyObjectReturn(AgencyData agency);
		public void onGetAgencyObjectErrorReturn(String s);
	}

	public void run() {
		super.run();
		// Gives base URL, then agency name as a path segment, then "?key=...&timestamp=...".
		String url = Constant.getRouteDetailsUrl() + agencyName + "?" + Constant.getKeyName() + "=" + Constant.getTestkey() + "&" + Constant.getTimeStampName() + "=" + Constant.getTimeStampValue();

		String result = null;
		try {
			Gson gson = new Gson();
			
			// A cached file is parsed without the id check below, and this class never replaces
			// it.
			if(FileManager.isFileExist(mContext, agencyName)){
				
			    String finalResult = FileManager.readFile(mContext, agencyName);
			     AgencyData data = gson.fromJson(finalResult, AgencyData.class);
				mGetAgencyObjectInterface.onGetAgencyObjectReturn(data);
			}
			else{
				result = HttpCalls.getGETResponseString(url);
				
				AgencyData data = gson.fromJson(result, AgencyData.class);
				// A reply without an agency id, such as an error object, is reported and not cached.
				if (data == null || data.id == null) {
					mGetAgencyObjectInterface.onGetAgencyObjectErrorReturn(result);
					return;
				}
				mGetAgencyObjectInterface.onGetAgencyObjectReturn(data);
				
				// result is assigned twice and cannot be captured by the Runnable, so this final
				// copy is used instead.
				final String finalResult = result;
				
				// cache the agency data for later runs
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						if(data != null)
							try {
								FileManager.writeFile(mContext, agencyName, finalResult);
							} catch (IOException e) {
								e.printStackTrace();
							}
					}
				}).start();
			}			
			
		} catch (Exception e) {
			e.printStackTrace();
			// result is null if the file read or the request failed, and holds the raw reply if
			// parsing or a callback failed. The id check above already passes the raw reply on its
			// own path.
			mGetAgencyObjectInterface.onGetAgencyObjectErrorReturn(result);
		}
	}

	public String getSampleJSON(Context context) {
		StringBuilder buf = new StringBuilder();
		InputStream json=null;

		try {
			// change the name of the file to test different responses from server like error messge.
			json = context.getAssets().open("test2.json");   
			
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
