package com.melvora.mobile.Model;

/**
 * An entry of the agency list, read for the agency's redirect URL.
 */
public class AgencyCheck {

    private String id;
    private String nxbs2RedirectUrl;

    public String getId() {
        return id;
    }

    public String getNxbs2RedirectUrl() {
        return nxbs2RedirectUrl;
    }
}
