/*
 * Holds one scheduled alarm's settings as public fields; isEqualData treats two records as equal
 * when their busUniqueKey strings match.
 */
package com.melvora.mobile.data;

public class ScheduleAlarmData {

	public int timing, mPendingIntentId, spinnerPosition1, spinnerPosition2,
			hours, mins;
	public String route, busUniqueKey, day, alarmText, url;

	public boolean isEqualData(ScheduleAlarmData data) {
		if (busUniqueKey.equals(data.busUniqueKey)) {
			return true;
		} else {
			return false;
		}
	}
}
