/*
 * Hosts the main screen: a toolbar, a loading indicator and a bottom navigation bar whose selected
 * item swaps one of four fragments into a single container. In onCreate the bar's listener is
 * installed before any item is selected, so the first selection already goes through it, which
 * replaces the fragment, retitles the action bar and hides the indicator. The starting tab comes
 * from a one-shot stored tab value, else from whether any favorite stops exist. onStart and onStop
 * open and close an App Indexing view action on a client built in onCreate, and onPause with
 * onResume restart the screen after a theme change.
 */
package com.melvora.mobile.UI;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melvora.mobile.R;
import com.melvora.mobile.Util.CNBHelper;
import com.melvora.mobile.Util.NBDatabaseController;
import com.melvora.mobile.Util.NBSharedPreferences;

public class HomeActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    CNBHelper help;
    @BindView(R.id.loading_indicator)
    ProgressBar loadingIndicator;
    /**
     * Client for the App Indexing API.
     */
    private GoogleApiClient client;
    protected NBSharedPreferences pref;
    private BottomNavigationView bottomNavigationView;
    /**
     * Tag given to every fragment placed in the container; each tab switch replaces the previous
     * fragment under this same tag.
     */
    private static final String NEXTBUS_TAG = "_nextbus";
    private NBDatabaseController nbDatabaseController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception thrown during setup is caught and printed, and the remaining steps of this
        // block are skipped.
        try {
            help = CNBHelper.getInstance();
            // Called before the content view is set, so it runs before any of this screen's views
            // exist.
            help.performCNBAction(HomeActivity.this, null);
            setContentView(R.layout.activity_main);
            // Binding must follow setContentView, since it looks up toolbar and loadingIndicator
            // in the inflated layout.
            ButterKnife.bind(this);

            setSupportActionBar(toolbar);

            bottomNavigationView = findViewById(R.id.bottom_navigation);
            // Each selection creates a new fragment instance for the chosen tab rather than
            // reusing an earlier one.
            bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
                String tabTitle = null;
                Fragment selectedFragment = null;
                switch (item.getItemId()) {
                    case R.id.nav_nearby:
                        selectedFragment = new NBNearByFragment();
                        tabTitle = getString(R.string.nearby);
                        break;
                    case R.id.nav_favorites:
                        selectedFragment = new NBFavoriteStops();
                        tabTitle = getString(R.string.favorites);
                        break;
                    case R.id.nav_transit:
                        selectedFragment = new NBTransitFragment();
                        tabTitle = getString(R.string.transit);
                        break;
                    case R.id.nav_more:
                        selectedFragment = new NBMoreFragment();
                        tabTitle = getString(R.string.more);
                        break;
                }
                // replace removes whatever fragment is in the container and adds the new one;
                // commitAllowingStateLoss lets the commit run even after the activity state was
                // saved, accepting that this change may not be restored.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, selectedFragment, NEXTBUS_TAG).commitAllowingStateLoss();
                getSupportActionBar().setTitle(tabTitle);
                // Every tab change hides the loading indicator, so a fragment that showed it
                // through showLoadingIndicator(true) does not leave it visible for the next tab.
                showLoadingIndicator(false);

                // Returning true marks the tapped item as selected in the bar.
                return true;
            });

            nbDatabaseController = NBDatabaseController.getInstance(this);
            // A stored tab request takes priority and is cleared at once so it applies to one
            // launch only; only the value "more" selects a tab, and any other non-null value is
            // cleared without selecting one here.
            String navigationBarTab = preferences.getNavigationBarOpenTab();
            if (navigationBarTab != null) {
                preferences.setNavigationBarOpenTab(null);
                if ("more".equals(navigationBarTab)) {
                    bottomNavigationView.setSelectedItemId(R.id.nav_more);
                }
            } else if (nbDatabaseController.getAllFavoriteStops().size() > 0) {
                bottomNavigationView.setSelectedItemId(R.id.nav_favorites);
            } else {
                bottomNavigationView.setSelectedItemId(R.id.nav_nearby);
            }
            // Built here but connected only in onStart, which uses it for the App Indexing view
            // action.
            client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        // onStop rebuilds an identical action, so end receives a match for the view started here.
        Action viewAction = Action.newAction(Action.TYPE_VIEW, "Main Page", Uri.parse("http://host/path"),
                Uri.parse("android-app://com.melvora.mobile/http/host/path"));
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    protected void onResume() {
        super.onResume();
        pref = NBSharedPreferences.getInstance(this);
        // If the theme stored when the activity was paused differs from the stored theme now, the
        // activity restarts itself with its own intent; overridePendingTransition(0, 0) removes
        // the animation so the restart looks like an in-place redraw.
        if (!currentTheme.equals(preferences.getTheme())) {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records the theme in force when leaving, for onResume to compare against after the user
        // may have changed it elsewhere.
        currentTheme = preferences.getTheme();
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(Action.TYPE_VIEW, "Main Page", Uri.parse("http://host/path"),
                Uri.parse("android-app://com.melvora.mobile/http/host/path"));
        AppIndex.AppIndexApi.end(client, viewAction);
        // Disconnect comes after end so the end call still goes through a connected client.
        client.disconnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Public so hosted fragments can toggle the shared indicator; hiding uses GONE, which also
     * frees its layout space.
     */
    public void showLoadingIndicator(boolean visible) {
        if (visible) {
            loadingIndicator.setVisibility(View.VISIBLE);
        } else {
            loadingIndicator.setVisibility(View.GONE);
        }
    }
}
