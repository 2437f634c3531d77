package com.melvora.mobile.common;

/**
 * Asks the alert dialog to stop the repeating alert of its stop.
 */
public interface StopRepeateAlarm {
	void stopRequest(boolean requestStatus);
}
