/*
 * Pairs an id with an array of strings held in stops.
 */
package com.melvora.mobile.data;

public class Route {
	public String id;
	public String[] stops;
}
