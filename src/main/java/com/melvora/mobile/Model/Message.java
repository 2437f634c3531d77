package com.melvora.mobile.Model;

import java.util.List;

/**
 * A service message of an agency. Targeting without routes means the whole agency.
 */
public class Message {

    private String priority;
    private String text;
    private Targeting targeting;

    public String getPriority() {
        return priority;
    }

    public String getText() {
        return text;
    }

    public Targeting getTargeting() {
        return targeting;
    }

    public static class Targeting {

        private List<Route> routes;

        public List<Route> getRoutes() {
            return routes;
        }
    }

    /**
     * A targeted route; with stops, only those stops of it.
     */
    public static class Route {

        private String id;
        private List<String> stops;

        public String getId() {
            return id;
        }

        public List<String> getStops() {
            return stops;
        }
    }
}
