package com.melvora.mobile.Util;

/**
 * Server address and request constants. The server address is the system property transit.api
 * when it is set, else the public API address.
 */
public class Constants {

    // Seconds since the epoch when the app started, sent as every request's timestamp.
    public static final long UNIX_TIME = System.currentTimeMillis() / 1000;

    private static final String BASE_URL = "https://api.transit.example/api/pub/";

    /**
     * The given redirect URL, or the server address when it is null.
     */
    public static String getBASE_URL(String redirectUrl) {
        return redirectUrl != null ? redirectUrl : System.getProperty("transit.api", BASE_URL);
    }

    /**
     * Preference key of the stored alert list.
     */
    public static String getUrl2() {
        return "scheduleAlerts";
    }
}
