package com.melvora.mobile.common;

/**
 * API paths, query parameter names, preference keys and the request settings of the older screens.
 */
public class Constant {

	private static final String KEY = "YOUR_API_KEY";

	/**
	 * Fixed when the class loads; the getters below read the server address on each call.
	 */
	public static final String PREDICTION_URL = getBaseUrl() + "v1/locations/";

	public static final int CONNECTION_TIMEOUT = 30000;

	/**
	 * Key sent by the screens' requests; TestDataScreen may replace it.
	 */
	private static String testkey = KEY;

	/**
	 * "lat,lon" set by TestDataScreen; when set, it stands for the device location.
	 */
	private static String latlong = null;

	/**
	 * The server address: the system property "transit.api" when set, else the public address.
	 */
	private static String getBaseUrl() {
		return System.getProperty("transit.api", "https://api.transit.example/api/pub/");
	}

	public static String getRouteDetailsUrl() {
		return getBaseUrl() + "v1/agencies/";
	}

	public static String getImage_url() {
		return getBaseUrl() + "v1/logos/";
	}

	public static String getRouteName() {
		return "routes";
	}

	public static String getStopsName() {
		return "stops";
	}

	public static String getPredictionsName() {
		return "predictions";
	}

	public static String getStopCode() {
		return "stopcodes";
	}

	public static String getnStopName() {
		return "tstops";
	}

	public static String getDirectionName() {
		return "direction";
	}

	public static String getShowHiddenName() {
		return "showHidden";
	}

	public static String getShowHiddenValue() {
		return "true";
	}

	public static String getKeyName() {
		return "key";
	}

	public static String getTimeStampName() {
		return "timestamp";
	}

	public static String getTimeStampValue() {
		return String.valueOf(System.currentTimeMillis());
	}

	public static String getMaxDistanceName() {
		return "maxDistance";
	}

	public static String getKey() {
		return KEY;
	}

	public static String getTestkey() {
		return testkey;
	}

	public static void setTestkey(String key) {
		testkey = key;
	}

	public static String getLatlong() {
		return latlong;
	}

	public static void setLatlong(String value) {
		latlong = value;
	}

	/**
	 * Preference keys of the one-shot, repeating and scheduled alert lists.
	 */
	public static String getUrl1() {
		return "alarm1";
	}

	public static String getUrl2() {
		return "alarm2";
	}

	public static String getUrl3() {
		return "alarm3";
	}

	public static String getAppVersion() {
		return "1.0";
	}

	/**
	 * Background colours of the even and odd list rows.
	 */
	public static String getColorIN() {
		return "#FFFFFF";
	}

	public static String getColorOUT() {
		return "#E8EEF4";
	}
}
