/*
 * Public-field holder for a direction's name, id and destination name strings.
 */
package com.melvora.mobile.data;

public class StopDirectionData {

    public String name, id, destinationName;
}
