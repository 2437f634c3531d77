/*
 * Holds the minimum and maximum latitude and longitude as doubles.
 */
package com.melvora.mobile.data;

public class BoundingBox {
	public double latMin;
	public double latMax;
	public double lonMin;
	public double lonMax;
}
