/*
 * Checks that a latitude, longitude and key typed into TestDataScreen reach the nearby-stops
 * request that MainActivity makes next. The test changes values held in Constant and replaces the
 * default ProxySelector, so restore puts all three back after each test to keep later tests
 * unaffected.
 */
package com.melvora.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.melvora.mobile.common.Constant;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class TestDataScreenTest {

    // Captured when the test instance is built, before the test installs its own selector.
    private final ProxySelector original = ProxySelector.getDefault();

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @After
    public void restore() {
        ProxySelector.setDefault(original);
        Constant.setLatlong(null);
        Constant.setTestkey(Constant.getKey());
    }

    @Test
    public void locationAndKeyReachTheNextNearbyFetch() throws Exception {
        // Home polls nearby stops only in its default mode, without favourites.
        Legacy.reset(RuntimeEnvironment.getApplication());
        // The server ignores the key, so the request addresses are read where OkHttp picks a proxy.
        final List<URI> requests = new CopyOnWriteArrayList<>();
        // select runs on the HTTP client's threads while the test thread iterates the list, which
        // the copy-on-write list allows.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                requests.add(uri);
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });

        TestDataScreen screen = Robolectric.buildActivity(TestDataScreen.class).setup().get();
        ((EditText) screen.findViewById(R.id.editText0)).setText("37.7800");
        ((EditText) screen.findViewById(R.id.editText1)).setText("-122.4100");
        ((EditText) screen.findViewById(R.id.editText2)).setText("test-key-1");
        // Called with no view, just as the button's click would call it. It saves the values,
        // opens MainActivity and finishes.
        screen.setValues(null);
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(screen.isFinishing());

        Robolectric.buildActivity(MainActivity.class, main).setup();
        List<String> nearby = new ArrayList<>();
        // Each pass rescans every recorded address, so nearby can hold repeats; only the first
        // match is checked.
        TestState.waitUntil(() -> {
            for (URI uri : requests) {
                if (uri.getPath().startsWith("/api/pub/v1/locations/")) {
                    nearby.add(uri.toString());
                }
            }
            return !nearby.isEmpty();
        });
        // The typed 37.7800 and -122.4100 must appear in the path as 37.78,-122.41, and the typed
        // key must appear as a query parameter.
        assertTrue(nearby.get(0), nearby.get(0).contains("/locations/37.78,-122.41/predictions?")
                && nearby.get(0).contains("&key=test-key-1&"));
    }
}
