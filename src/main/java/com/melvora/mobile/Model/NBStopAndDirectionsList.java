package com.melvora.mobile.Model;

import java.util.List;

/**
 * A route's detail: its stops and its directions.
 */
public class NBStopAndDirectionsList {

    private Stop[] stops;
    private List<Direction> directions;

    public Stop[] getStops() {
        return stops;
    }

    public List<Direction> getDirections() {
        return directions;
    }
}
