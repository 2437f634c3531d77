/*
 * Holds one agency's details as public fields: identity, revision, branding, links, region, phone
 * and SMS settings, and stop-code selection options.
 */
package com.melvora.mobile.data;

public class AgencyData {
	public long rev;
	public String id;
	public String website;
	public String logo;
	public String shortName;
	public String name;
	public String scheduleUrl;
	public String region;
	public boolean phoneSystemEnabled;
	public boolean smsEnabled;
	public String smsKeyword;
	public String phone;
	public boolean allowsSelectionByStopCode;
	public String smsPrefix;
	public int numberDigitsForStopCode;
}
