package com.melvora.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melvora.mobile.Util.NBDatabaseController;
import com.melvora.mobile.Util.URLRedirector;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What every test shares: the one wait, the androidx generation's process-wide state, a fix, a view's text, a row's first time and a private field. */
public final class TestState {

    private TestState() {
    }

    /**
     * Until done holds, for at most 30 s of real time: runs the main looper with its clock 0.5 s on
     * (the screens' retries and fades run on it), then gives the worker threads 50 ms.
     */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** Empties the Realm stand-in store (kept for the life of the process) and the redirect agencies. */
    public static NBDatabaseController emptyStore(Context app) {
        URLRedirector.cnbAgencies.clear();
        NBDatabaseController db = NBDatabaseController.getInstance(app);
        db.deleteAllData();
        return db;
    }

    /** A GPS fix at lat,lon, taken now. */
    public static Location location(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The text of the TextView id under parent. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A prediction row's first time in minutes, "Arriving" read as 0. */
    public static int shownMinutes(View row) {
        String time = text(row, R.id.prediction_time_first);
        return time.equals(row.getContext().getString(R.string.arriving_txt)) ? 0 : Integer.parseInt(time);
    }

    /** The value of owner's own field name, private or not. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
