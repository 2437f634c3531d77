package com.melvora.mobile.Model;

import java.io.Serializable;

/**
 * A stop. lat and lon are numbers in the JSON and kept as their text.
 */
public class Stop implements Serializable {

    private String id;
    private String name;
    private String code;
    private String lat;
    private String lon;
    private boolean hidden;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public boolean isHidden() {
        return hidden;
    }
}
