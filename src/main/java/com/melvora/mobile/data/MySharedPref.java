/*
 * Persists settings, list selections, favorites and alarm lists in one private SharedPreferences
 * file named after the app_name string resource, and reaches it through a single lazily created
 * instance. Scalar settings are ints or booleans under fixed keys, and each setter commits
 * synchronously through one shared Editor. Favorites, URL favorites, bus alarms and schedule
 * alarms are each kept as a JSON array string, written and read with Gson. Every add or remove
 * reads the whole array, rebuilds it and writes it back. Alarm lists live under caller-supplied
 * keys, so several independent lists can sit side by side. Favorites are capped at ten entries and
 * URL favorites at five.
 */
package com.melvora.mobile.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.melvora.mobile.R;

import java.util.ArrayList;

public class MySharedPref {
	 
	/**
	 * Fixed preference keys. PREFERENCE is a prefix joined to an int key, while the alarm lists
	 * use keys passed in by the caller instead of these.
	 */
	private final String PREFERENCE = "preference_";
	private final String FAVORITES = "favorites";
	private final String FAVORITES_URL = "favorites_";
	private final String REFRESH_TIME = "time";
	private final String DISTANCE = "distance";
	private final String BETA = "beta";
	private final String TERM = "term";
	private final String AGENCY_LIST = "agencyList";
	private final String ROUTE_LIST = "routeList";
	private final String DIRECTION_LIST = "directionList";
	private final String STOP_LIST = "stopList";
	private SharedPreferences mSharedPreferences;
	/**
	 * One Editor is created in the constructor and reused by every setter. Each write is followed
	 * by commit, so the change is stored before the setter returns.
	 */
	private SharedPreferences.Editor mEditor;
	/**
	 * Cached instance, built on the first getInstance call and kept for the life of the process.
	 */
	private static MySharedPref pref = null;

	/**
	 * Creates the instance from the given Context only on the first call; on later calls the
	 * Context argument is ignored.
	 */
	public static MySharedPref getInstance(Context context) {
		if (pref == null) {
			pref = new MySharedPref(context);
		}
		return pref;
	}

	/**
	 * Opens the private preferences file named by the app_name string resource and prepares the
	 * shared Editor.
	 */
	@SuppressLint("CommitPrefEdits")
	private MySharedPref(Context ctx) {
		mSharedPreferences = ctx.getSharedPreferences(
				ctx.getString(R.string.app_name), Context.MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();
	}

	/**
	 * Reads a flag stored under PREFERENCE plus the number; for example, key 3 reads
	 * "preference_3". Returns false when the flag was never set.
	 */
	public boolean getPreference(int key) {
		return mSharedPreferences.getBoolean(PREFERENCE + key, false);
	}

	public void setPreference(int key, boolean isSelected) {
		mEditor.putBoolean(PREFERENCE + key, isSelected);
		mEditor.commit();
	}

	/**
	 * Returns the stored distance, or 35 when none is set.
	 */
	public synchronized int getDistance() {
		return mSharedPreferences.getInt(DISTANCE, 35);
	}

	public synchronized void setDistance(int distance) {
		mEditor.putInt(DISTANCE, distance);
		mEditor.commit();
	}

	/**
	 * Returns the stored distance multiplied by 30, so the default of 35 gives 1050 and a stored
	 * 10 gives 300.
	 */
	public synchronized int getUpdatedDistance() {
		int pref = mSharedPreferences.getInt(DISTANCE, 35);
		return pref * 30;
	}

	/**
	 * Returns the stored refresh time, or 30 when none is set.
	 */
	public synchronized int getTime() {
		return mSharedPreferences.getInt(REFRESH_TIME, 30);
	}

	public synchronized void setTime(int time) {
		mEditor.putInt(REFRESH_TIME, time);
		mEditor.commit();
	}

	// refresh time converted to milliseconds
	public synchronized int getUpdateTime() {
		// With nothing stored this yields 30 * 1000 = 30000.
		int pref = mSharedPreferences.getInt(REFRESH_TIME, 30);
		return pref * 1000;
	}

	/**
	 * Returns the flag stored under the BETA key, which stays true until setMsg(false) is called.
	 */
	public boolean getMsg() {
		return mSharedPreferences.getBoolean(BETA, true);
	}

	public void setMsg(boolean show) {
		mEditor.putBoolean(BETA, show);
		mEditor.commit();
	}

	public void setTerm(int code) {
		mEditor.putInt(TERM, code);
		mEditor.commit();
	}

	/**
	 * Returns the stored term code, or 0 when setTerm has never been called.
	 */
	public int getTermCode() {
		return mSharedPreferences.getInt(TERM, 0);

	}
	/**
	 * The selection getters and setters store one list position per level (agency, route,
	 * direction, stop), and each getter returns position 0 when nothing is stored.
	 */
	public int getSelectedAgency() {
		return mSharedPreferences.getInt(AGENCY_LIST, 0);
	}

	public void setSelectedAgency(int pos) {
		mEditor.putInt(AGENCY_LIST, pos);
		mEditor.commit();
	}
	public int getSelectedRoute() {
		return mSharedPreferences.getInt(ROUTE_LIST, 0);
	}

	public void setSelectedRoute(int pos) {
		mEditor.putInt(ROUTE_LIST, pos);
		mEditor.commit();
	}
	public int getSelectedDir() {
		return mSharedPreferences.getInt(DIRECTION_LIST, 0);
	}

	public void setSelectedDir(int pos) {
		mEditor.putInt(DIRECTION_LIST, pos);
		mEditor.commit();
	}
	public int getSelectedStop() {
		return mSharedPreferences.getInt(STOP_LIST, 0);
	}

	public void setSelectedStop(int pos) {
		mEditor.putInt(STOP_LIST, pos);
		mEditor.commit();
	}
	/**
	 * Parses the JSON array stored under key. Returns an empty array when the key is absent and
	 * null when the stored text cannot be parsed, so callers must check for null.
	 */
	public ScheduleAlarmData[] getScheduleAlarmTimingData(String key){

		String values = mSharedPreferences.getString(key, "[]");
		Gson gson = new Gson();

		ScheduleAlarmData[] retdata = null;
		try {
			retdata = gson.fromJson(values, ScheduleAlarmData[].class);
		} catch (Exception ex) {
		}
		return retdata;
	}

	/**
	 * Rewrites the list under key, keeping only the entries for which newData.isEqualData is
	 * false. If the stored list is unreadable, the key is overwritten with an empty array.
	 */
	public void removeScheduleAlarm(ScheduleAlarmData newData,String key){
			ScheduleAlarmData[] currList = getScheduleAlarmTimingData(key);
			
			ArrayList<ScheduleAlarmData> newList = new ArrayList<ScheduleAlarmData>();
			if (currList != null) {
				for (ScheduleAlarmData aCurrList : currList) {
					if (!newData.isEqualData(aCurrList)) {
						newList.add(aCurrList);
					}
				}
			}
			Gson gson = new Gson();
			mEditor.putString(key, gson.toJson(newList));
			mEditor.commit();		
	}	
	
	/**
	 * Returns the first stored entry whose busUniqueKey equals the given one, or null when the key
	 * is null, nothing matches or the list cannot be parsed.
	 */
	public ScheduleAlarmData getScheduleTimingData(String busUniqueKey,String key){

		ScheduleAlarmData data = null;
		if (busUniqueKey == null) {
			return data;
		}

		ScheduleAlarmData[] currList = getScheduleAlarmTimingData(key);

		if (currList != null) {
			for (ScheduleAlarmData curr : currList) {
				if (busUniqueKey.equals(curr.busUniqueKey)) {
					data = curr;
					return data;
				}
			}
		}
		return data;
	}
	
	/**
	 * Removes any matching entry first and then appends newData. An entry already present is
	 * therefore replaced rather than duplicated, and it moves to the end.
	 */
	public void addScheduleAlarm(ScheduleAlarmData newData,String key){

		removeScheduleAlarm(newData,key);
		ScheduleAlarmData[] currData = getScheduleAlarmTimingData(key);

		// The new array is one longer than the current list; with three stored entries its length
		// is 4 and newData goes in at index 3.
		ScheduleAlarmData[] newList = new ScheduleAlarmData[((currData != null) ? currData.length : 0) + 1];

		if (currData != null) {
			System.arraycopy(currData, 0, newList, 0, currData.length);
		}
		newList[newList.length - 1] = newData;
		Gson gson = new Gson();
		mEditor.putString(key, gson.toJson(newList));
		mEditor.commit();
	}
	
	/**
	 * Returns true when any entry stored under key is isEqualData to data, and false for an empty
	 * or unreadable list.
	 */
	public boolean isScheduled(ScheduleAlarmData data, String key) {

		ScheduleAlarmData[] currFavorites = getScheduleAlarmTimingData(key);
		if (currFavorites != null) {
			for (ScheduleAlarmData curr : currFavorites) {
				if (data.isEqualData(curr)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Removes every key in this preferences file, including favorites and all alarm lists, not
	 * only the settings.
	 */
	public void Clear() {
		mEditor.clear().commit();
	}
	
	/**
	 * Parses the same way as getScheduleAlarmTimingData but for BusTimingData: an empty array when
	 * the key is absent, null when the text is unparsable.
	 */
	public BusTimingData[] getAlarmBusTimingData(String key){

		String values = mSharedPreferences.getString(key, "[]");
		Gson gson = new Gson();

		BusTimingData[] retdata = null;
		try {
			retdata = gson.fromJson(values, BusTimingData[].class);
		} catch (Exception ex) {
		}
		return retdata;
	}
	
	/**
	 * Drops every stored alarm whose busUniqueKey equals newData's, which is what
	 * BusTimingData.isEqualData compares, and writes the rest back.
	 */
	public void removeAlarm(BusTimingData newData,String key){
		
			BusTimingData[] currList = getAlarmBusTimingData(key);
			ArrayList<BusTimingData> newList = new ArrayList<BusTimingData>();
			if (currList != null) {
				for (BusTimingData aCurrList : currList) {
					if (!newData.isEqualData(aCurrList)) {
						newList.add(aCurrList);
					}
				}
			}
			Gson gson = new Gson();
			mEditor.putString(key, gson.toJson(newList));
			mEditor.commit();
		
	}	
	
	/**
	 * Searches the list linearly by busUniqueKey. Returns null for a null key, for no match or for
	 * an unparsable list.
	 */
	public synchronized BusTimingData getBusTimingData(String busUniqueKey,String key){

		BusTimingData data = null;
		if (busUniqueKey == null) {
			return data;
		}

		BusTimingData[] currList = getAlarmBusTimingData(key);

		if (currList != null) {
			for (BusTimingData curr : currList) {
				if (busUniqueKey.equals(curr.busUniqueKey)) {
					data = curr;
					return data;
				}
			}
		}
		return data;
	}
	
	/**
	 * Removes alarms keyed by a NextBusData instead. An alarm matches when its busUniqueKey equals
	 * data.getUniqueKey(), "routeId,stopId", so one call removes every alarm for that route and
	 * stop under key.
	 */
	public void removeAlarm(NextBusData data,String key){
		
			BusTimingData[] currList = getAlarmBusTimingData(key);
			ArrayList<BusTimingData> newList = new ArrayList<BusTimingData>();
			if (currList != null) {
				for (BusTimingData aCurrList : currList) {
					if (!data.getUniqueKey().equals(aCurrList.busUniqueKey)) {
						newList.add(aCurrList);
					}
				}
			}
			
			Gson gson = new Gson();
			mEditor.putString(key, gson.toJson(newList));
			mEditor.commit();
	}
	
	/**
	 * Replaces any alarm with the same busUniqueKey and appends newData at the end of the list
	 * stored under key.
	 */
	public void addAlarm(BusTimingData newData,String key){

		removeAlarm(newData,key);
		BusTimingData[] currData = getAlarmBusTimingData(key);

		BusTimingData[] newList = new BusTimingData[((currData != null) ? currData.length : 0) + 1];

		if (currData != null) {
			System.arraycopy(currData, 0, newList, 0, currData.length);
		}
		newList[newList.length - 1] = newData;
		Gson gson = new Gson();
		mEditor.putString(key, gson.toJson(newList));
		mEditor.commit();
	}


	/**
	 * Appends newData unless isFavorite already finds it. Returns false only when ten or more
	 * favorites are stored; an existing favorite returns true without anything being written.
	 */
	public boolean addFavorite(NextBusData newData) {
		boolean success = true;
		if (!isFavorite(newData)) {
			NextBusData[] currFavorites = getFavorites();
			// A null list, meaning unparsable text, is treated as empty, so the new array holds
			// only newData and the unreadable text is overwritten.
			if (currFavorites == null || currFavorites.length < 10) {
				NextBusData[] newList = new NextBusData[((currFavorites != null) ? currFavorites.length : 0) + 1];
				if (currFavorites != null) {
					System.arraycopy(currFavorites, 0, newList, 0,
							currFavorites.length);
				}
				newList[newList.length - 1] = newData;
				Gson gson = new Gson();
				mEditor.putString(FAVORITES, gson.toJson(newList));
				mEditor.commit();
			} else {
				success = false;
			}
		}
		return success;
	}

	/**
	 * Does nothing unless isFavorite finds the entry. Otherwise it rewrites the list without every
	 * entry that shares the entry's route and stop key.
	 */
	public void removeFavorite(NextBusData newData) {
		if (isFavorite(newData)) {
			
			NextBusData[] currFavorites = getFavorites();
			
			ArrayList<NextBusData> newList = new ArrayList<NextBusData>();
			if (currFavorites != null) {
				for (NextBusData currFavorite : currFavorites) {
					if (!newData.isEqualData(currFavorite)) {
						newList.add(currFavorite);
					}
				}
			}
			Gson gson = new Gson();
			mEditor.putString(FAVORITES, gson.toJson(newList));
			mEditor.commit();
		}
	}

	/**
	 * Compares with NextBusData.isEqualData, so two records for the same route and stop count as
	 * one favorite whatever their direction or predictions.
	 */
	public boolean isFavorite(NextBusData data) {

		NextBusData[] currFavorites = getFavorites();
		if (currFavorites != null) {
			for (NextBusData curr : currFavorites) {
				if (data.isEqualData(curr)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns an empty array when nothing is stored, and null when the stored JSON cannot be
	 * parsed as NextBusData entries.
	 */
	public NextBusData[] getFavorites() {

		String values = mSharedPreferences.getString(FAVORITES, "[]");
		Gson gson = new Gson();

		NextBusData[] retdata = null;
		try {
			retdata = gson.fromJson(values, NextBusData[].class);
		} catch (Exception ex) {
		}
		return retdata;
	}
	
	/**
	 * Follows the same flow as addFavorite for URL entries, capped at five. Returns false only
	 * when five or more are stored, and true when the entry is added or already present.
	 */
	public boolean addFavoriteUrl(URL newData) {
		boolean success = true;
		if (!isFavoriteUrl(newData)) {
			URL[] currFavorites = getFavoritesUrl();
			if (currFavorites == null || currFavorites.length < 5) {
				URL[] newList = new URL[((currFavorites != null) ? currFavorites.length : 0) + 1];
				if (currFavorites != null) {
					System.arraycopy(currFavorites, 0, newList, 0,
							currFavorites.length);
				}
				newList[newList.length - 1] = newData;
				Gson gson = new Gson();
				mEditor.putString(FAVORITES_URL, gson.toJson(newList));
				mEditor.commit();
			} else {
				success = false;
			}
		}
		return success;
	}
	
	/**
	 * Rewrites the URL list without the entries that newData.isEqualData matches; does nothing
	 * when isFavoriteUrl finds no match.
	 */
	public void removeFavoriteUrl(URL newData) {
		if (isFavoriteUrl(newData)) {
			
			URL[] currFavorites = getFavoritesUrl();
			
			ArrayList<URL> newList = new ArrayList<URL>();
			if (currFavorites != null) {
				for (URL currFavorite : currFavorites) {
					if (!newData.isEqualData(currFavorite)) {
						newList.add(currFavorite);
					}
				}
			}
			Gson gson = new Gson();
			mEditor.putString(FAVORITES_URL, gson.toJson(newList));
			mEditor.commit();
		}
	}
	
	/**
	 * Returns true when any stored URL entry is isEqualData to data.
	 */
	public boolean isFavoriteUrl(URL data) {

		URL[] currFavorites = getFavoritesUrl();
		if (currFavorites != null) {
			for (URL curr : currFavorites) {
				if (data.isEqualData(curr)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Reads the URL list: an empty array when the key is absent, null when the text is unparsable.
	 */
	public URL[] getFavoritesUrl() {

		String values = mSharedPreferences.getString(FAVORITES_URL, "[]");
		Gson gson = new Gson();

		URL[] retdata = null;
		try {
			retdata = gson.fromJson(values, URL[].class);
		} catch (Exception ex) {
		}
		return retdata;
	}
}
