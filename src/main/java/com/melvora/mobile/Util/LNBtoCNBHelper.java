/*
 * Sends one location query to the main prediction server, and Utils.getNB2Agency splits its answer
 * into predictions kept as they are and a map of agencies to ask again. Each of those agencies
 * gets its own Retrofit client on the redirect URL saved in NBSharedPreferences, and all answers
 * go into one shared list. A shared counter, set to the number of those agencies, decides which
 * callback delivers the list. Each delivery or error is posted to the main thread and dropped once
 * cancel() has run.
 */
package com.melvora.mobile.Util;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.melvora.mobile.Model.LNBCNBHandler;
import com.melvora.mobile.Model.Prediction;
import com.melvora.mobile.Rest.NBHttpOperation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Loads the predictions near a location. Agencies whose predictions carry a redirect URL
 * (Utils.getNB2Agency) are asked at that URL for their own nearby predictions. The merged list,
 * one entry per destination and nearest stop first, goes to the NearbyDataHelper on the main
 * thread.
 */
public class LNBtoCNBHelper {

    private static final String API_KEY = "YOUR_API_KEY";

    private final NearbyDataHelper helper;
    /**
     * Results reach NearbyDataHelper on the main thread, whichever thread the callbacks run on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean cancelled;

    public LNBtoCNBHelper(NearbyDataHelper helper) {
        this.helper = helper;
    }

    public void makeLNBCall(final Context context, final Location location, final int maxDistance) {
        // Reset so that a new query after cancel() is answered again.
        cancelled = false;
        final String latLon = Utils.getLatLonString(location);
        NBHttpOperation.getLNBClient().getPredictionsByLoc(latLon, maxDistance, API_KEY, Constants.UNIX_TIME)
                .enqueue(new Callback<List<Prediction>>() {
                    @Override
                    public void onResponse(Call<List<Prediction>> call, Response<List<Prediction>> response) {
                        // Retrofit gives a null body for a non-success status, and that ends the
                        // query with nearbyError.
                        if (response.body() == null) {
                            error();
                            return;
                        }
                        NBSharedPreferences prefs = NBSharedPreferences.getInstance(context);
                        LNBCNBHandler handler = Utils.getNB2Agency(response.body(), prefs);
                        // A copy, so the agencies' answers don't change the handler's list; it is
                        // synchronized because several callbacks add to it.
                        List<Prediction> merged = Collections.synchronizedList(new ArrayList<>(handler.getPredictions()));
                        // One count per redirected agency. Each answer or failure counts down, and
                        // the callback that reaches zero delivers; with two agencies the count
                        // goes 2, then 1, then 0 and respond runs.
                        AtomicInteger pending = new AtomicInteger(handler.getAgency().size());
                        // With no agency to ask, the list is delivered at once and the loop below
                        // does nothing.
                        if (pending.get() == 0) {
                            respond(merged, location);
                        }
                        for (String agencyId : handler.getAgency().values()) {
                            loadRedirected(prefs.getNB2Agency(agencyId), agencyId, latLon, maxDistance, merged, pending, location);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Prediction>> call, Throwable t) {
                        if (!call.isCanceled()) {
                            error();
                        }
                    }
                });
    }

    /**
     * Adds the agency's predictions from its own server; the list is answered when the last
     * agency is in, also when one of them fails.
     */
    private void loadRedirected(String redirectUrl, final String agencyId, String latLon, int maxDistance,
                                final List<Prediction> merged, final AtomicInteger pending, final Location location) {
        new Retrofit.Builder()
                .baseUrl(redirectUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(NBHttpOperation.nbcnbCient())
                .build()
                .create(NBHttpOperation.NBApiInterface.class)
                .getPredictionsByLocCNB(latLon, maxDistance, API_KEY, Constants.UNIX_TIME)
                .enqueue(new Callback<List<Prediction>>() {
                    @Override
                    public void onResponse(Call<List<Prediction>> call, Response<List<Prediction>> response) {
                        if (response.body() != null) {
                            for (Prediction prediction : response.body()) {
                                // Only this agency's own predictions are taken from its server;
                                // those with no agency or another agency id are skipped.
                                if (prediction.getAgency() != null && agencyId.equals(prediction.getAgency().getId())) {
                                    merged.add(prediction);
                                }
                            }
                        }
                        if (pending.decrementAndGet() == 0) {
                            respond(merged, location);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Prediction>> call, Throwable t) {
                        // A cancelled call does not count down, so it never triggers respond.
                        if (!call.isCanceled() && pending.decrementAndGet() == 0) {
                            respond(merged, location);
                        }
                    }
                });
    }

    /**
     * Splits the list with Utils.separateDestinations, orders it against the location with
     * Utils.sortPredictions and hands it over on the main thread.
     */
    private void respond(final List<Prediction> predictions, final Location location) {
        mainHandler.post(() -> {
            // Checked when the runnable runs, so an answer posted just before cancel() is still
            // dropped.
            if (!cancelled) {
                helper.nearbyResponse(Utils.sortPredictions(Utils.separateDestinations(predictions), location));
            }
        });
    }

    private void error() {
        mainHandler.post(() -> {
            if (!cancelled) {
                helper.nearbyError();
            }
        });
    }

    /**
     * Stops the calls under way; their answers are dropped.
     */
    public void cancel() {
        // The flag is set first, so answers already posted or still arriving are dropped by
        // respond and error.
        cancelled = true;
        NBHttpOperation.cancelAll();
    }

    /**
     * Gets at most one of these two calls per makeLNBCall, always on the main thread.
     */
    public interface NearbyDataHelper {
        void nearbyResponse(List<Prediction> predictions);

        void nearbyError();
    }
}
