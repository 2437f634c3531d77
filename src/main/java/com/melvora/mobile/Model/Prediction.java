package com.melvora.mobile.Model;

import java.util.List;

/**
 * Predictions for one route at one stop. nxbs2RedirectUrl is set when the agency's predictions
 * are served from another server.
 */
public class Prediction {

    private Agency agency;
    private Route route;
    private Stop stop;
    private List<Value> values;
    private String nxbs2RedirectUrl;

    public Prediction() {
    }

    public Prediction(Prediction prediction) {
        agency = prediction.agency;
        route = prediction.route;
        stop = prediction.stop;
        values = prediction.values;
        nxbs2RedirectUrl = prediction.nxbs2RedirectUrl;
    }

    public Agency getAgency() {
        return agency;
    }

    public void setAgency(Agency agency) {
        this.agency = agency;
    }

    public Route getRoute() {
        return route;
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    public Stop getStop() {
        return stop;
    }

    public void setStop(Stop stop) {
        this.stop = stop;
    }

    public List<Value> getValues() {
        return values;
    }

    public void setValues(List<Value> values) {
        this.values = values;
    }

    public String getNxbs2RedirectUrl() {
        return nxbs2RedirectUrl;
    }

    /**
     * Route id, stop id and the first value's direction id, e.g. "5,120,in". An empty values
     * list throws.
     */
    public String getUniqueKeyDirection() {
        return route.getId() + "," + stop.getId() + "," + values.get(0).getDirection().getId();
    }
}
