/*
 * Holds a stop's id and its stop name as two public strings.
 */
package com.melvora.mobile.data;

public class StopIdData {

    public String id,stopName;
}
