/*
 * Holds a route list entry's id, title and hidden flag. As a primitive, hidden is false until set.
 */
package com.melvora.mobile.Model;

import java.io.Serializable;

/**
 * An entry of an agency's route list.
 */
public class NBRouteList implements Serializable {

    private String id;
    private String title;
    private boolean hidden;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHidden() {
        return hidden;
    }
}
