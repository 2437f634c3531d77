/*
 * Checks which bottom-navigation tab HomeActivity starts on, with Robolectric and the local test
 * server. A first activity is built on the store returned by TestState and must open on Nearby.
 * One favourite stop is then added through the database controller, and a second activity must
 * open on Favorites. assertOnTab checks the selected item, the fragment in the container and the
 * action bar title.
 */
package com.melvora.mobile.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melvora.mobile.R;
import com.melvora.mobile.TestServer;
import com.melvora.mobile.TestState;
import com.melvora.mobile.Util.NBDatabaseController;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class, before any activity loads data from it.
        TestServer.start();
    }

    @Test
    public void opensOnNearbyWithoutFavoritesAndOnFavoritesWithOne() {
        NBDatabaseController db = TestState.emptyStore(RuntimeEnvironment.getApplication());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertOnTab(home, R.id.nav_nearby, NBNearByFragment.class, "Nearby");

        db.addFavoriteStop("harbor12410112_OB", "favorites", null, null, "harbor", "Harbor Area Transit",
                "12", "12 - Ferry / Mission", "4101", "Ferry Terminal", "12_OB", "Mission");
        // Idling lets any main-thread work queued by the add finish before the second activity is
        // built and reads the store.
        shadowOf(Looper.getMainLooper()).idle();

        HomeActivity withFavorite = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertOnTab(withFavorite, R.id.nav_favorites, NBFavoriteStops.class, "Favorites");
    }

    private static void assertOnTab(HomeActivity home, int itemId, Class<? extends Fragment> fragmentClass, String title) {
        BottomNavigationView navigation = home.findViewById(R.id.bottom_navigation);
        assertEquals(itemId, navigation.getSelectedItemId());
        // The selected item is read before idling; the fragment transaction that fills the
        // container may still be queued, so the looper is run before the fragment and title are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragmentClass.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container)));
        assertEquals(title, home.getSupportActionBar().getTitle());
    }
}
