package com.melvora.mobile.Model;

import java.util.List;
import java.util.Map;

/**
 * A nearby answer split in two: the agencies served from a redirect URL (name to id) and the
 * predictions of all other agencies.
 */
public class LNBCNBHandler {

    private Map<String, String> agency;
    private List<Prediction> predictions;

    public Map<String, String> getAgency() {
        return agency;
    }

    public void setAgency(Map<String, String> agency) {
        this.agency = agency;
    }

    public List<Prediction> getPredictions() {
        return predictions;
    }

    public void setPredictions(List<Prediction> predictions) {
        this.predictions = predictions;
    }
}
