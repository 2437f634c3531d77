/*
 * Declares no members, so its instances carry no data.
 */
package com.melvora.mobile.data;

public class DirectionStops {
	
}
