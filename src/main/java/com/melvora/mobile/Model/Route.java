package com.melvora.mobile.Model;

/**
 * The route of a prediction.
 */
public class Route {

    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
