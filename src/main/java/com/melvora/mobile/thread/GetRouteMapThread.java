/*
 * Loads one route's map data on a worker thread, reading a file cached under agency id plus route
 * id when it exists and otherwise fetching the route URL. The parsed BusRouteData goes to the
 * return callback, and after a fetch the raw body is written to the cache.
 * GetNewStopAndDirectionThread uses the same URL and key, so a file saved by either is read by
 * both, each parsing it into its own type.
 */
package com.melvora.mobile.thread;

import android.content.Context;

import com.google.gson.Gson;
import com.melvora.mobile.common.Constant;
import com.melvora.mobile.data.BusRouteData;
import com.melvora.mobile.tools.FileManager;
import com.melvora.mobile.tools.HttpCalls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GetRouteMapThread extends Thread {

	private final String TAG = "GetRouteMapThread";
	
	Context mContext;
	
	GetRouteMapThreadInterface mGetRouteMapThreadInterface; 
	
	private String agencyId;
	private String routeId;
	private BusRouteData mBusdata;
	
	public interface GetRouteMapThreadInterface	 {
		public void onGetRouteMapThreadReturn(BusRouteData route);
		public void onGetRouteMapThreadException(String errorResult);
	}
	
	public GetRouteMapThread(Context context,GetRouteMapThreadInterface listener,String agencyName,String routeid)
	{
		mContext = context;
		mGetRouteMapThreadInterface = listener;
		agencyId = agencyName;
		routeId = routeid;
	}

	@Override
	public void run() {
		super.run();
		// Built before the cache check but used only when no cached file exists.
		final String url = Constant.getRouteDetailsUrl()+agencyId+"/"+Constant.getRouteName()+"/"+routeId+"?"+Constant.getKeyName()+"="+Constant.getTestkey()
        			+"&"+Constant.getTimeStampName()+"="+Constant.getTimeStampValue();
		// null until the GET returns, so a cache-read or request failure reports null.
		String result = null;
		
		try{
			Gson gson =new Gson();
			if(FileManager.isFileExist(mContext, agencyId+routeId))
			{
				// The cached body is parsed with no age check, so a route saved once is served
				// from disk on every later run.
				BusRouteData data = gson.fromJson(FileManager.readFile(mContext,agencyId+routeId), BusRouteData.class);
				mGetRouteMapThreadInterface.onGetRouteMapThreadReturn(data);
			}else{
				result = HttpCalls.getGETResponseString(url);
				final BusRouteData data = gson.fromJson(result, BusRouteData.class);
				mGetRouteMapThreadInterface.onGetRouteMapThreadReturn(data);
				// Here the write runs on this thread after the callback. Any non-null object is
				// cached, even one whose fields are empty. A failed write leaves the route delivered.
				if(data!=null)
				{
					try {
						// The server's text in result is written, not a re-serialised object, so
						// the file holds exactly what was fetched.
						FileManager.writeFile(mContext,agencyId+routeId,result);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}catch(Exception e)
		{	
			// An exception thrown by the listener's success callback also lands here.
			mGetRouteMapThreadInterface.onGetRouteMapThreadException(result);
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
