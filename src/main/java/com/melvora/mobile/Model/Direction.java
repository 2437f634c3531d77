package com.melvora.mobile.Model;

import java.io.Serializable;
import java.util.List;

/**
 * A direction of a route. stops lists its stop ids in travel order; useForUi marks the directions
 * offered in the pickers.
 */
public class Direction implements Serializable {

    private String id;
    private String name;
    private String destinationName;
    private boolean useForUi;
    private List<String> stops;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public boolean getUseForUi() {
        return useForUi;
    }

    public List<String> getStops() {
        return stops;
    }
}
