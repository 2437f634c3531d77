/*
 * Holds a route list entry's id, title, colors, revision and hidden flag.
 */
package com.melvora.mobile.data;

public class AgencyRouteListData {
	public String id;
	public String title;
	public String color;
	public String textColor;
	public int rev;
	public boolean hidden;
}
