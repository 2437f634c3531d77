/*
 * Loads the stops and directions of one route on a worker thread, using a file cache keyed by
 * agency id followed by route id. A cache hit is parsed and returned without a request; otherwise
 * the route URL is fetched, parsed into a NewDataStopandDirections object and passed to the return
 * callback before a separate thread saves the raw body. Exceptions go to the error callback with
 * the body or null. GetRouteMapThread uses the same URL and cache key, so a file saved by either
 * class is read by the other.
 */
package com.melvora.mobile.thread;

import android.content.Context;

import com.google.gson.Gson;
import com.melvora.mobile.common.Constant;
import com.melvora.mobile.data.NewDataStopandDirections;
import com.melvora.mobile.tools.FileManager;
import com.melvora.mobile.tools.HttpCalls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GetNewStopAndDirectionThread extends Thread {

	private final String TAG = "GetNewStopAndDirectionThreadInterface";
	
	Context mContext;
	
	GetNewStopAndDirectionThreadInterface mGetNewStopAndDirectionThreadInterface; 
	
	private String agencyId;
	private String routeId;
	
	/**
	 * Callbacks run on this worker thread, not on the main thread.
	 */
	public interface GetNewStopAndDirectionThreadInterface	 {
		public void onGetNewStopAndDirectionThreadReturn(NewDataStopandDirections data);
		public void onGetNewStopAndDirectionThreadErrorReturn(String errorResult);
	}
	
	public GetNewStopAndDirectionThread(Context context,GetNewStopAndDirectionThreadInterface listener,String agencyName,String routeid)
	{	
		mContext= context;
		mGetNewStopAndDirectionThreadInterface = listener;
		agencyId = agencyName;
		routeId= routeid;
	}

	@Override
	public void run() {
		super.run();
		final String url = Constant.getRouteDetailsUrl()+agencyId+"/"+Constant.getRouteName()+"/"+routeId+"?"+Constant.getKeyName()+"="+Constant.getTestkey()
        			+"&"+Constant.getTimeStampName()+"="+Constant.getTimeStampValue();
		String result = null;
		
		try{
			Gson gson =new Gson();
			// The key joins the two ids with no separator, e.g. agency "ab" and route "7" give the
			// file name "ab7".
			if(FileManager.isFileExist(mContext, agencyId+routeId))
			{
				NewDataStopandDirections data = gson.fromJson(FileManager.readFile(mContext,agencyId+routeId), NewDataStopandDirections.class);
				mGetNewStopAndDirectionThreadInterface.onGetNewStopAndDirectionThreadReturn(data);
			}else{
				result = HttpCalls.getGETResponseString(url);
				final NewDataStopandDirections data = gson.fromJson(result, NewDataStopandDirections.class);
				mGetNewStopAndDirectionThreadInterface.onGetNewStopAndDirectionThreadReturn(data);
				// Final copy so the anonymous Runnable can capture a value that was assigned twice
				// above.
				final String finalResult = result;
				new Thread(new Runnable(){
					@Override
					public void run() {
						// The body is cached only when both stops and directions are non-empty, so
						// a route missing either part is fetched again on the next run.
						if(data!=null && data.stops!=null && data.stops.length >0 && data.directions!=null && data.directions.length >0)
						{
							try {
								FileManager.writeFile(mContext,agencyId+routeId,finalResult);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}}).start();
			}
		}catch(Exception e)
		{	
			// result is null when the cache read or the request threw.
			mGetNewStopAndDirectionThreadInterface.onGetNewStopAndDirectionThreadErrorReturn(result);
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
