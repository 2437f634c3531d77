package com.melvora.mobile.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the agencies served from another server (agency id to redirect URL) and gives each
 * agency's server address.
 */
public class URLRedirector {

    public static Map<String, String> cnbAgencies = new HashMap<>();

    public static void saveCNBAgency(String agencyId, String url) {
        cnbAgencies.put(agencyId, url);
    }

    /**
     * The agency's redirect URL, or the server address for other agencies and for null.
     */
    public static String getURL(String agencyId) {
        return Constants.getBASE_URL(cnbAgencies.get(agencyId));
    }

    public static String getMapURL(String agencyId) {
        return getURL(agencyId) + "map/?";
    }
}
