/*
 * Loads an agency's route list on a worker thread, first from a file cached under the agency
 * followed by the route name and otherwise over HTTP. Gson turns the JSON into an
 * AgencyRouteListData array, which goes to the listener's return callback on this thread; any
 * exception goes to the error callback instead. After a network fetch, a second thread writes the
 * raw response to that cache file when the parsed array is non-empty, so later runs for the same
 * agency skip the request.
 */
package com.melvora.mobile.thread;

import android.content.Context;

import com.google.gson.Gson;
import com.melvora.mobile.common.Constant;
import com.melvora.mobile.data.AgencyRouteListData;
import com.melvora.mobile.tools.FileManager;
import com.melvora.mobile.tools.HttpCalls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GetAgencyRouteListThread extends Thread {

	private final String TAG = "GetAgencyRouteListThread";
	
	Context mContext;
	
	GetAgencyRouteListThreadInterface mGetAgencyRouteListThreadInterface; 
	
	String agency;
	
	/**
	 * Both methods are called on this worker thread, so a listener that touches views has to post
	 * the work to the main thread itself.
	 */
	public interface GetAgencyRouteListThreadInterface	 {
		public void onGetAgencyRouteListThreadReturn(AgencyRouteListData[] routes);
		public void onGetAgencyRouteListThreadErrorReturn(String errorResult);
	}
	
	public GetAgencyRouteListThread(Context context,GetAgencyRouteListThreadInterface listener,String agency)
	{
		mContext = context;
		mGetAgencyRouteListThreadInterface = listener;
		this.agency = agency;
	}

	@Override
	public void run() {
		super.run();
		// The URL is built before the cache check, so it is computed even when the cached file is
		// used.
		final String url = Constant.getRouteDetailsUrl()+agency+"/"+Constant.getRouteName()+"?"+Constant.getKeyName()+"="+Constant.getTestkey()
        			+"&"+Constant.getTimeStampName()+"="+Constant.getTimeStampValue();
		// Stays null until the GET returns, so a failure while reading the cache or making the
		// request sends null to the error callback.
		String result = null;
		
		try{
			Gson gson =new Gson();
			if(FileManager.isFileExist(mContext, agency+Constant.getRouteName()))
			{
				// A cached file is parsed with no age check, so once written it is served on every
				// later run.
				AgencyRouteListData[] data = gson.fromJson(FileManager.readFile(mContext,agency+Constant.getRouteName()), AgencyRouteListData[].class);
				mGetAgencyRouteListThreadInterface.onGetAgencyRouteListThreadReturn(data);
			}else
			{
				result = HttpCalls.getGETResponseString(url);
				final AgencyRouteListData[] data = gson.fromJson(result, AgencyRouteListData[].class);
				// The listener is called before the cache write thread starts, so the callback
				// does not wait on file I/O.
				mGetAgencyRouteListThreadInterface.onGetAgencyRouteListThreadReturn(data);
				// A final copy is needed because result is assigned twice and so cannot be
				// captured by the anonymous Runnable.
				final String finalResult = result;
				new Thread(new Runnable(){
					@Override
					public void run() {
						// A null parse or an empty array is not cached, so the next run fetches
						// again.
						if(data!=null && data.length>0)
						{
							try {
								FileManager.writeFile(mContext,agency+Constant.getRouteName(),finalResult);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}}).start();
			}
		}catch(Exception e)
		{	
			e.printStackTrace();
			// If the return callback itself throws, the listener gets this error call after the
			// return call.
			mGetAgencyRouteListThreadInterface.onGetAgencyRouteListThreadErrorReturn(result);
		}
	}
	
	public String getSampleJSON(Context context)
	{
		StringBuilder buf=new StringBuilder();
		try {
			InputStream json = context.getAssets().open("agencyRouteList.json");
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
