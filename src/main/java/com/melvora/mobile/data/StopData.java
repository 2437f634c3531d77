/*
 * Public-field holder for a stop: identifiers, route, code, selector flag string, hidden flag and
 * double coordinates.
 */
package com.melvora.mobile.data;

public class StopData {

        public String id, name, route, code, showDestinationSelector;
        public double lat,lon;
        public boolean hidden;
}
