/*
 * Holds one message with its active intervals, priority, start and end boundaries, targeting,
 * text, phoneme text and a flag for sending to buses.
 */
package com.melvora.mobile.data;

public class Message {
	public long id;
	public Interval intervals[];
	public String priority;
	public String startBoundary;
	public String endBoundary;
	public Targeting targeting;
	public String text;
	public String phonemeText;
	public boolean sendToBuses;
}
