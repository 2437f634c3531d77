/*
 * Public-field holder for a route's id, title, color and text color strings plus a hidden flag.
 */
package com.melvora.mobile.data;

public class StopRouteData {
    public String id, title, color, textColor;
    public boolean hidden;
}
