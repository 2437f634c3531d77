package com.melvora.mobile.tools;

/**
 * Wait before the next arrival check of an alert.
 */
public class RequestFrequency {

	/**
	 * timing is the minutes before arrival the user wants the alert, arrival the minutes to the
	 * predicted arrival. The next check comes when the bus should be timing minutes away, and at
	 * least one minute from now. Returns milliseconds.
	 */
	public static long requestTime(int timing, int arrival) {
		return Math.max(1, arrival - timing) * 60 * 1000L;
	}
}
