package com.melvora.mobile.Model;

import java.io.Serializable;

/**
 * An entry of the agency list shown by the agency picker.
 */
public class AgencyList implements Serializable {

    private String id;
    private String name;
    private String nxbs2RedirectUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNxbs2RedirectUrl() {
        return nxbs2RedirectUrl;
    }
}
