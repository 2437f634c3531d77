/*
 * Static helpers that reshape lists of Prediction objects for display: split each prediction into
 * one copy per destination, find one by destination or direction id, drop ones without values, and
 * sort by distance from a Location or by the first value's minutes. The lookups read only the
 * first value, which is enough once separateDestinations has grouped values by destination. Other
 * helpers pick the service messages that apply to a stop or route, order favorites by index, and
 * separate predictions that carry a NextBus 2 redirect URL, saving that URL in the shared
 * preferences. The sort methods reorder the list they are given and return that same list.
 */
package com.melvora.mobile.Util;

import android.location.Location;

import com.melvora.mobile.Model.LNBCNBHandler;
import com.melvora.mobile.Model.Message;
import com.melvora.mobile.Model.Msg;
import com.melvora.mobile.Model.Prediction;
import com.melvora.mobile.Model.SavedDataForStop;
import com.melvora.mobile.Model.Value;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Utils {

    private static List<Prediction> preds;

    // For calculate the Time left
    public static Integer getPredictionHours(Integer predictionMinutes) {
        // Null comes back as null rather than being unboxed; integer division drops the remainder,
        // so 135 minutes gives 2.
        if (predictionMinutes == null) return null;
        return (predictionMinutes / 60);
    }

    public static Integer getPredictionMinutes(Integer predictionMinutes) {
        if (predictionMinutes == null) return null;
        // Pairs with getPredictionHours: 135 gives 15, so the two together read as 2 h 15 min.
        return (predictionMinutes % 60);
    }

    /**
     * The grouping key is the direction's destination name, or the direction name when that is
     * null. Values with no direction are dropped, so a prediction whose values all lack one adds
     * nothing.
     */
    public static List<Prediction> separateDestinations(List<Prediction> predictions) {
        List<Prediction> res = new ArrayList<>();
        for (Prediction prediction : predictions) {
            // A new map for each prediction keeps groups from different predictions apart even
            // when their destination names match.
            Map<String, List<Value>> hm = new HashMap<>();
            for (Value val : prediction.getValues()) {
                if (val.getDirection() != null) {
                    // E.g. values headed to Downtown, Airport and Downtown give two copies, one
                    // holding both Downtown values.
                    String name = val.getDirection().getDestinationName() != null ? val.getDirection().getDestinationName() : val.getDirection().getName();
                    if (hm.containsKey(name)) {
                        hm.get(name).add(val);
                    } else {
                        final List<Value> vals = new ArrayList<>();
                        vals.add(val);
                        hm.put(name, vals);
                    }
                }
            }
            // HashMap iteration order is unspecified, so one prediction's copies may come out in
            // any order.
            Iterator it = hm.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();
                // Each group gets its own Prediction built from the original, then only its values
                // are replaced.
                Prediction tmp = new Prediction(prediction);
                tmp.setValues((List<Value>) pair.getValue());
                res.add(tmp);
                it.remove(); // avoids a ConcurrentModificationException
            }
        }
        return res;
    }

    /**
     * Returns the first prediction whose first value matches on the same key separateDestinations
     * groups by. A null or empty destination returns null without scanning.
     */
    public static Prediction getPredictionForDestination(List<Prediction> predictions, String destination) {
        if (destination != null && !destination.isEmpty()) {
            for (Prediction prediction : predictions) {

                if (prediction != null && !prediction.getValues().isEmpty()) {


                    // The first value must have a non-null direction, or this throws a
                    // NullPointerException.
                    if (prediction.getValues().get(0).getDirection().getDestinationName() != null) {
                        if (destination.equals(prediction.getValues().get(0).getDirection().getDestinationName()))
                            return prediction;
                    } else {
                        if (destination.equals(prediction.getValues().get(0).getDirection().getName()))
                            return prediction;
                    }

                }
            }
        }
        return null;
    }

    /**
     * Same scan keyed on the first value's direction id. Predictions whose first direction has no
     * id are skipped, and a null or empty id returns null.
     */
    public static Prediction getPredictionForDirectionId(List<Prediction> predictions, String directionId) {
        if (directionId != null && !directionId.isEmpty()) {
            for (Prediction prediction : predictions) {
                if (prediction != null
                    && !prediction.getValues().isEmpty()
                    && prediction.getValues().get(0).getDirection().getId() != null) {
                    if (directionId.equals(prediction.getValues().get(0).getDirection().getId()))
                        return prediction;
                }
            }
        }
        return null;
    }

    public static List<Prediction> sortPredictions(List<Prediction> predictions, final Location location) {
        Collections.sort(predictions, new Comparator<Prediction>() {
            @Override
            public int compare(Prediction prediction1, Prediction prediction2) {
                // Distances between each stop and the location are recomputed on every comparison;
                // the nearest stop sorts first.
                return Integer.compare(ComputeDistance.computeDistance(
                        prediction1.getStop().getLat(),
                        prediction1.getStop().getLon(),
                        location.getLatitude(),
                        location.getLongitude()
                ), ComputeDistance.computeDistance(
                        prediction2.getStop().getLat(),
                        prediction2.getStop().getLon(),
                        location.getLatitude(),
                        location.getLongitude()
                ));
            }
        });

        return predictions;
    }

    public static List<Prediction> sortPredictionsByDeparture(List<Prediction> predictions)
    {
        // Earliest first by the first value's minutes, e.g. 3 before 12. If either side is null or
        // has no values, the pair compares as equal.
        Collections.sort(predictions, (pred1, pred2) -> {
            if (pred1 != null
                && pred2 != null
                && pred1.getValues() != null && !pred1.getValues().isEmpty()
                && pred2.getValues() != null && !pred2.getValues().isEmpty()) {
                if (pred1.getValues().get(0).getMinutes() < pred2.getValues().get(0).getMinutes()) {
                    return -1;
                } else if (pred1.getValues().get(0).getMinutes() > pred2.getValues().get(0).getMinutes()) {
                    return 1;
                }
            }
            return 0;
        });
        return predictions;
    }

    public static boolean predictionHasValues(List<Prediction> predictions) {

        // Null or empty input gives false. Otherwise the result is true once any prediction has a
        // non-null, non-empty value list.
        if(predictions == null){
            return false;
        }

        if(predictions.isEmpty()){
            return false;
        }

        for(Prediction prediction : predictions) {

            if(prediction.getValues() != null && !prediction.getValues().isEmpty()){
                return true;
            }
        }

        return false;
    }

    public static List<Prediction> predictionWithValues(List<Prediction> predictions) {

        // A new list in the original order, so the input is left unchanged. This local shadows the
        // static field.
        List<Prediction> preds = new ArrayList<>();

        for(Prediction prediction : predictions) {

            if(prediction.getValues() != null){
                if(prediction.getValues().size() > 0){
                    preds.add(prediction);
                }
            }
        }

        return preds;
    }

    /**
     * A message with no route targeting applies everywhere. A targeted route with a stop list
     * matches when stopId is in it; a route without one matches when its id equals routeId. Null
     * comes back when the input is null or empty, when nothing matched, or when any exception is
     * caught.
     */
    public static ArrayList<Msg> sortMessages(List<Message> msgs, String stopId, String routeId){

        ArrayList<Msg> messages = new ArrayList();

        try {
            if (msgs != null && msgs.size() > 0) {
                for (Message msg : msgs) {

                    if (msg.getTargeting().getRoutes() == null) {
                        Msg message = new Msg();
                        // Newlines become spaces so each message reads as one line.
                        message.msg = msg.getText().replace("\n", " ");
                        message.priority = msg.getPriority();
                        messages.add(message);
                    }

                    if (msg.getTargeting().getRoutes() != null) {

                        for (Message.Route route : msg.getTargeting().getRoutes()) {

                            if (route.getStops() != null) {

                                for (String stop: route.getStops()){

                                    // A message that lists the stop under several routes is added
                                    // once per match, so duplicates are possible.
                                    if (stop.equals(stopId)){
                                        Msg message = new Msg();
                                        message.msg = msg.getText().replace("\n", " ");
                                        message.priority = msg.getPriority();
                                        messages.add(message);
                                    }
                                }
                            } else if (route.getId().equals(routeId)) {

                                Msg message = new Msg();
                                message.msg = msg.getText().replace("\n", " ");
                                message.priority = msg.getPriority();
                                messages.add(message);
                            }

                        }
                    }
                }

                if(messages.size() > 0){
                    // Relies on Msg's natural ordering, so Msg must implement Comparable.
                    Collections.sort(messages);
                    return messages;
                }
            }
        }catch (Exception e){
            // Any failure, such as a message with null targeting, drops the whole list and falls
            // through to return null.
            e.printStackTrace();
        }
            return null;

        }

        public static List<SavedDataForStop> sortFavorites(List<SavedDataForStop> favorites){
            // Ascending by index. Collections.sort is stable, so equal indexes keep their existing
            // order.
            Collections.sort(favorites, new Comparator<SavedDataForStop>() {
                @Override
                public int compare(SavedDataForStop fav1, SavedDataForStop fav2) {
                    if(fav1.getIndex() < fav2.getIndex()){
                        return -1;
                    }else if(fav1.getIndex() > fav2.getIndex()){
                        return 1;
                    }
                    return 0;
                }
            });

            return favorites;
        }

        public static String getLatLonString(Location location){

            // Comma with no space, e.g. 37.77,-122.41.
            return location.getLatitude()+","+location.getLongitude();
        }



        public static  String getSplitString(String word){
            // The pattern has no regex metacharacters, so it matches literally; agency-test2 gives
            // agency. For a word that is exactly -test, split returns an empty array and the else
            // branch returns the word unchanged.
            String str[] = word.split("-test");
            if (str.length >0){
                return str[0];
            }else {
                return word;
            }
        }

        /**
         * Returns a handler holding two results: a map from agency name to agency id for
         * predictions with a non-empty redirect URL, and the remaining predictions in their
         * original order.
         */
        public static LNBCNBHandler getNB2Agency(List<Prediction> predictions, NBSharedPreferences prefs)
        {
            LNBCNBHandler lnbcnbHandler = new LNBCNBHandler();
            Map<String, String> nextbus2Agency = new HashMap<>();
            List<Prediction> filteredNextbus2Predictions = new ArrayList<>();

            try {
                for (Prediction pred : predictions) {
                    //Predictions with a NextBus 2 redirect URL are separated from the rest
                    if (pred.getNxbs2RedirectUrl() != null
                            && pred.getNxbs2RedirectUrl().length() > 0) {
                        // Keyed by agency name, so several predictions from one agency collapse
                        // into one entry, and the last id seen wins.
                        nextbus2Agency.put(pred.getAgency().getName(), pred.getAgency().getId());
                        //Remember the redirect URL of the agency in the shared preferences
                        prefs.setNB2Agency(pred.getAgency().getId(), pred.getNxbs2RedirectUrl());
                    } else {
                        filteredNextbus2Predictions.add(pred);
                    }
                }
            }catch (Exception e){
                // Whatever was collected before the exception is still returned; the predictions
                // after the failing one are lost.
                e.printStackTrace();
            }

            lnbcnbHandler.setAgency(nextbus2Agency);
            lnbcnbHandler.setPredictions(filteredNextbus2Predictions);

           return lnbcnbHandler;
        }

        public static List<Prediction> getFilteredAgency(){
            return preds;
        }

        public static List<Prediction> getFiltered(List<Prediction> pred) {
            return pred;
    }
}
