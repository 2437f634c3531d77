/*
 * Holds a direction's id, name and destination name.
 */
package com.melvora.mobile.data;

public class DirectionData {
	public String id;
	public String name;
	public String destinationName;
}
