package com.melvora.mobile;

import com.melvora.stub.TransitServer;

import java.io.IOException;

/**
 * Starts the stand-in transit server once per JVM on a free port and points the app at it through
 * the system property transit.api. Call start() before the app's classes load; the server stops
 * when the JVM exits.
 */
public final class TestServer {

    private static TransitServer server;

    private TestServer() {
    }

    public static synchronized TransitServer start() throws IOException {
        if (server == null) {
            server = TransitServer.start();
            System.setProperty("transit.api", server.baseUrl());
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        }
        return server;
    }
}
