/*
 * Holds a direction's id, name, short name, UI flag and stops as strings.
 */
package com.melvora.mobile.data;

public class RouteDirectionsData {
	public String id;
	public String name;
	public boolean useForUi;
	public String shortName;
	public String stops[];
}
