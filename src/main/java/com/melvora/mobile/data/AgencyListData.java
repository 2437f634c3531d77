/*
 * Holds the id, names, website, logo and region of one agency list entry.
 */
package com.melvora.mobile.data;

public class AgencyListData {
	public String id;
	public String shortName;
	public String website;
	public String logo;
	public String name;
	public String region;
}
