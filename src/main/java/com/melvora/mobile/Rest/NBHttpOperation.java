/*
 * Builds Retrofit proxies of NBApiInterface and keeps them in static fields. getClient and
 * getServiceAlertClient build a new Rx-enabled proxy on every call against the given base URL,
 * replacing the stored one. getCNBClient and getLNBClient build theirs once, on first use, over
 * OkHttp clients that share one dispatcher limited by maxRequests, so their queued calls wait on
 * each other and cancelAll stops them together. Proxies from the first two methods run on
 * Retrofit's default client, so cancelAll does not touch them.
 */
package com.melvora.mobile.Rest;

import android.content.Context;

import com.melvora.mobile.Model.Agency;
import com.melvora.mobile.Model.AgencyCheck;
import com.melvora.mobile.Model.AgencyList;
import com.melvora.mobile.Model.Message;
import com.melvora.mobile.Model.NBRouteList;
import com.melvora.mobile.Model.NBStopAndDirectionsList;
import com.melvora.mobile.Model.Prediction;
import com.melvora.mobile.Util.Constants;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.internal.Util;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public class NBHttpOperation {

    /**
     * Replaced by each getClient call; callers holding an older proxy keep using it.
     */
    public static NBHttpOperation.NBApiInterface nbApiInterface;
    /**
     * Replaced by each getServiceAlertClient call.
     */
    public static NBHttpOperation.NBApiInterface nbApiInterfaceCached;

    /**
     * Built by the first getCNBClient call, then returned as is.
     */
    public static NBHttpOperation.NBApiInterface nbCNBInterface;
    /**
     * Built by the first getLNBClient call, then returned as is.
     */
    public static NBHttpOperation.NBApiInterface nbLNBInterface;


    /**
     * Applied to the shared dispatcher by nbcnbCient. With 1, only one enqueued call runs at a
     * time and the rest wait in order. Calls made with execute() are not counted by OkHttp's
     * dispatcher limit.
     */
    private static int maxRequests = 1;

    private static int maxRequestsPerHost = 5;
    private static final Executor EXECUTOR_SERVICE = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,    new LinkedBlockingQueue(), Util.threadFactory("OkHttp Dispatcher", false));
         /**
          * Shared by every client that nbcnbCient builds, so its limit and cancelAll cover both
          * the CNB and LNB proxies.
          */
         private static Dispatcher dispatcher = new Dispatcher();

     static HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

    /**
     * The base URL must end in '/', as Retrofit requires, or build() throws. The relative paths in
     * NBApiInterface resolve against it. The RxJava adapter is registered, so both Observable and
     * Call methods work.
     */
    public static NBHttpOperation.NBApiInterface getClient(String baseUrl) {
        {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();

            nbApiInterface = retrofit.create(NBHttpOperation.NBApiInterface.class);
        }


        return nbApiInterface;
    }

    /**
     * Built the same way as getClient but stored in nbApiInterfaceCached. The context is not read.
     */
    public static NBHttpOperation.NBApiInterface getServiceAlertClient(Context context, String baseUrl) {
        {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();

            nbApiInterfaceCached = retrofit.create(NBHttpOperation.NBApiInterface.class);
        }


        return nbApiInterfaceCached;
    }

    public static NBHttpOperation.NBApiInterface getCNBClient(Context context) {
        {
            // Lazy: later calls return the first proxy, whatever context is passed.
            if (nbCNBInterface == null) {
                OkHttpClient client = nbcnbCient();


                // No RxJava adapter is registered, so only the Call-returning methods of
                // NBApiInterface can be used through this proxy.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(Constants.getBASE_URL(null))
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(client)
                        .build();
                nbCNBInterface = retrofit.create(NBHttpOperation.NBApiInterface.class);
            }
        }
        return nbCNBInterface;
    }


    public static NBHttpOperation.NBApiInterface getLNBClient() {
        {
            // Same lazy build as getCNBClient, with its own proxy over the same shared dispatcher.
            if (nbLNBInterface == null) {
                OkHttpClient client = nbcnbCient();


                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(Constants.getBASE_URL(null))
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(client)
                        .build();

                nbLNBInterface = retrofit.create(NBHttpOperation.NBApiInterface.class);
            }
        }

        return nbLNBInterface;
    }

    /**
     * Each call builds a new OkHttpClient, but all of them share the static dispatcher. Setting
     * the limit on every call keeps that dispatcher at maxRequests.
     */
    public static OkHttpClient nbcnbCient() {
        dispatcher.setMaxRequests(maxRequests);
        return new OkHttpClient.Builder().dispatcher(dispatcher).build();
    }

    /**
     * Cancels queued and running calls on the shared dispatcher, which means those made through
     * the CNB and LNB proxies. Clients from getClient and getServiceAlertClient are not affected.
     */
    public static void cancelAll() {
        dispatcher.cancelAll();
    }

    /**
     * Every method sends key and timestamp as query parameters, and Path values fill the braces.
     * For example, getStopandDirectionList("a", "r", "k", 5) requests
     * v1/agencies/a/routes/r?key=k&timestamp=5, relative to the base URL.
     */
    public interface NBApiInterface {
        @GET("v1/agencies/")
        Call<List<AgencyCheck>> getAgencyCheck(@Query("key") String key, @Query("timestamp") long timestamp);

        @GET("v1/agencies/")
        Observable<List<AgencyList>> getAgencyList(@Query("key") String key, @Query("timestamp") long timestamp);

        @GET("v1/agencies/{agencyName}")
        Observable<Agency> getAgencyDetail(@Path("agencyName") String agencyName, @Query("key") String key, @Query("timestamp") long timestamp);

        @GET("v1/agencies/{agencyName}/messages")
        Observable<List<Message>> getAgencyMessages(@Path("agencyName") String agencyName, @Query("key") String key, @Query("timestamp") long timestamp);

        /**
         * This and the next method use the same endpoint as getAgencyMessages but return Call,
         * which proxies built without the Rx adapter can serve.
         */
        @GET("v1/agencies/{agencyName}/messages")
        Call<List<Message>> getAgencyMessagesLNB(@Path("agencyName") String agencyName, @Query("key") String key, @Query("timestamp") long timestamp);

        @GET("v1/agencies/{agencyName}/messages")
        Call<List<Message>> getAgencyMessagesCNB(@Path("agencyName") String agencyName, @Query("key") String key, @Query("timestamp") long timestamp);

        @GET("v1/agencies/{agencyName}/routes")
        Observable<List<NBRouteList>> getRoueList(@Path("agencyName") String agencyName, @Query("key") String key, @Query("timestamp") long timestamp);

        @GET("v1/agencies/{agencyName}/routes/{routeName}")
        Observable<NBStopAndDirectionsList> getStopandDirectionList(@Path("agencyName") String agencyName, @Path("routeName") String route, @Query("key") String key, @Query("timestamp") long timestamp);

        @GET("v1/agencies/{agencyName}/routes/{routeName}/stops/{stopName}/predictions")
        Observable<List<Prediction>> getPredictionForSelectedStop(@Path("agencyName") String agencyName, @Path("routeName") String routeName, @Path("stopName") String stopName, @Query("direction") String direction, @Query("key") String key, @Query("timestamp") long timestamp);

        /**
         * latlon fills a single path segment, and maxDistance is sent as an integer query value.
         */
        @GET("v1/locations/{latlon}/predictions")
        Observable<List<Prediction>> getPredictionsByLocation(@Path("latlon") String latlon, @Query("maxDistance") int maxDistance, @Query("key") String key, @Query("timestamp") long timestamp);

        @GET("v1/locations/{latlon}/predictions")
        Call<List<Prediction>> getPredictionsByLoc(@Path("latlon") String latlon, @Query("maxDistance") int maxDistance, @Query("key") String key, @Query("timestamp") long timestamp);

        @GET("v1/locations/{latlon}/predictions")
        Call<List<Prediction>> getPredictionsByLocCNB(@Path("latlon") String latlon, @Query("maxDistance") int maxDistance, @Query("key") String key, @Query("timestamp") long timestamp);


        @GET("v1/agencies/{agencyName}/stopcodes/{code}/predictions")
        Observable<List<Prediction>> getPredictionsByStopCode(@Path("agencyName") String agencyName, @Path("code") String code, @Query("key") String key, @Query("timestamp") long timestamp);

    }

}
