/*
 * Stand-in for a device: the start command of the app on this machine, where Robolectric hosts it.
 * Starts the transit API stand-in server, then StartScreen launches the launcher activity named by
 * the first argument (LandingActivity or SplashScreen) against it.
 * Usage: mvn -q test-compile exec:exec@start [-Dstart=SplashScreen]
 */
package com.melvora.stub;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Start {

    public static void main(String[] args) throws Exception {
        TransitServer server = TransitServer.start();
        System.setProperty("transit.api", server.baseUrl());
        System.setProperty("start.activity", args.length > 0 ? args[0] : "LandingActivity");
        Result result = new JUnitCore().run(StartScreen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
