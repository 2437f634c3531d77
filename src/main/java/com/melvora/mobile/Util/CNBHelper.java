/*
 * Keeps one lazily created instance. Its performCNBAction sends a single agency check request
 * through Retrofit's enqueue. On a response, the body is read on the callback thread; the redirect
 * URLs are then stored and the listener answered in a task posted to the main looper, so both
 * happen on the main thread. A failure posts only the answer.
 */
package com.melvora.mobile.Util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melvora.mobile.Model.AgencyCheck;
import com.melvora.mobile.Rest.NBHttpOperation;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the agency list and records each agency's redirect URL with URLRedirector, then answers
 * the listener, if any, on the main thread.
 */
public class CNBHelper {

    /**
     * Created on the first getInstance call and kept in a static field from then on.
     */
    private static CNBHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static CNBHelper getInstance() {
        if (instance == null) {
            instance = new CNBHelper();
        }
        return instance;
    }

    public void performCNBAction(Context context, final CNBAgency listener) {
        NBHttpOperation.getCNBClient(context).getAgencyCheck("YOUR_API_KEY", Constants.UNIX_TIME)
                .enqueue(new Callback<List<AgencyCheck>>() {
                    @Override
                    public void onResponse(Call<List<AgencyCheck>> call, Response<List<AgencyCheck>> response) {
                        // Retrofit's body() is null for a non-success HTTP status, and that leads
                        // to a false answer below.
                        final List<AgencyCheck> agencies = response.body();
                        mainHandler.post(() -> {
                            if (agencies != null) {
                                for (AgencyCheck agency : agencies) {
                                    // Agencies whose redirect URL is null or empty are not
                                    // recorded.
                                    if (agency.getNxbs2RedirectUrl() != null && agency.getNxbs2RedirectUrl().length() > 0) {
                                        URLRedirector.saveCNBAgency(agency.getId(), agency.getNxbs2RedirectUrl());
                                    }
                                }
                            }
                            // Success means only that a body arrived, even if no agency had a
                            // redirect URL.
                            answer(listener, agencies != null);
                        });
                    }

                    @Override
                    public void onFailure(Call<List<AgencyCheck>> call, Throwable t) {
                        mainHandler.post(() -> answer(listener, false));
                    }
                });
    }

    private void answer(CNBAgency listener, boolean success) {
        // A null listener is allowed: the request still runs and the URLs are still recorded.
        if (listener != null) {
            listener.cnbResponse(success);
        }
    }

    public interface CNBAgency {
        void cnbResponse(boolean success);
    }
}
