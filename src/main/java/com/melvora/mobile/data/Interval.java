/*
 * Holds a span given by a start day and time and an end day and time, all as ints.
 */
package com.melvora.mobile.data;

public class Interval {
	public int startDay;
	public int startTime;
	public int endDay;
	public int endTime;
}
