/*
 * Loads the list of agencies, from a file named "agencies" when it exists and from the network
 * otherwise. A fresh download is parsed and reported to the listener, then written to that file on
 * a separate thread, but only if it holds at least one agency. Once the file exists, every later
 * run reads it and sends no request. Callbacks run on this worker thread.
 */
package com.melvora.mobile.thread;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.melvora.mobile.common.Constant;
import com.melvora.mobile.data.AgencyListData;
import com.melvora.mobile.tools.FileManager;
import com.melvora.mobile.tools.HttpCalls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GetAgencyListThread extends Thread {
	
	private final String	TAG	= "GetAgencyListThread";
	Context mContext;
	GetAgencyListThreadInterface mGetAgencyListThreadInterface;
	
	private Handler handle = new Handler();
	
	public GetAgencyListThread(Context context, GetAgencyListThreadInterface listener) {
		mContext = context;
		mGetAgencyListThreadInterface = listener;
	}

	public interface GetAgencyListThreadInterface {
		public void onGetAgencyListThreadReturn(AgencyListData[] agencyList);
		public void onGetAgencyListThreadErrorReturn(String s);
	}

	public void run() {
		super.run();
		// The base URL is followed directly by the "?key=...&timestamp=..." query, with no path
		// segment.
		String url = Constant.getRouteDetailsUrl() + "?" + Constant.getKeyName() + "=" + Constant.getTestkey() + "&" + Constant.getTimeStampName() + "=" + Constant.getTimeStampValue();

		String result = null;
		try {
			Gson gson = new Gson();
			
			if(FileManager.isFileExist(mContext, "agencies")){
				
				String finalResult = FileManager.readFile(mContext, "agencies");
				AgencyListData[] data = gson.fromJson(finalResult, AgencyListData[].class);
				mGetAgencyListThreadInterface.onGetAgencyListThreadReturn(data);
			}
			else{
				result = HttpCalls.getGETResponseString(url);
	
				AgencyListData[] data = gson.fromJson(result, AgencyListData[].class);
				mGetAgencyListThreadInterface.onGetAgencyListThreadReturn(data);
				// result is assigned twice, so it cannot be captured by the Runnable; this final
				// copy can.
				final String finalResult = result;
				
				// cache the agency list for later runs
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// A null or empty list is never cached, so the next run tries the network
						// again.
						if(data != null)
							if(data.length > 0)
								try {
									FileManager.writeFile(mContext, "agencies", finalResult);
								} catch (IOException e) {
									e.printStackTrace();
								}
					}
				}).start();

			}			
			
		} catch (Exception e) {
			// result is still null if the file read or the request failed. It holds the raw reply
			// if parsing or the callback failed.
			mGetAgencyListThreadInterface.onGetAgencyListThreadErrorReturn(result);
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
