package com.melvora.mobile.data;

public class BusTimingData {
	
	public int timing;//stores arrival time
	public String busUniqueKey;//key identifying the bus entry
	public String url;
	
	public int mPendingIntentId;
	

	/**
	 * Equality depends only on busUniqueKey, so timing and url are ignored. A null key here
	 * throws.
	 */
	public boolean isEqualData(BusTimingData data) {
		return (busUniqueKey.equals(data.busUniqueKey));
	}	
	
}
