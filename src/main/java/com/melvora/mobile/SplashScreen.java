/*
 * Gates app start on the terms answer and on location being enabled. Each onResume reads the
 * stored terms code. Code 0 opens TermActivity, which stores an answer and finishes, and the next
 * onResume routes on that answer. Code 1 checks the location provider, starts fused location
 * updates and posts a delayed start of MainActivity. Code 2 resets the code and closes. onPause
 * cancels the pending start and stops updates, so a resume begins the whole check again.
 */
package com.melvora.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import androidx.fragment.app.FragmentActivity;

import com.melvora.mobile.data.MySharedPref;
import com.melvora.mobile.tools.FusedLocation;
import com.melvora.mobile.tools.MyLocationManager;

public class SplashScreen extends FragmentActivity {
    private FusedLocation loc;
    private MyLocationManager locationManager = null;
    /**
     * Splash wait of 2000 ms before MainActivity opens.
     */
    private static final int SPLASH_DELAY_MS = 2000;
    private MySharedPref pref;
    /**
     * Made on the main thread, so it posts to the main looper; onPause clears everything it holds.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        pref = MySharedPref.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Made again on each resume, so the provider check sees settings the user changed
            // while away.
            locationManager = new MyLocationManager(this);

            // 0: terms not answered yet, 1: accepted, 2: declined
            int code = pref.getTermCode();
            switch (code) {
                case 0:
                    launchTerm();
                    break;
                case 1:
                    checkLaunch();
                    break;
                case 2:
                    cancelLaunch();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void launchTerm() {
        Intent intent = new Intent(this, TermActivity.class);
        startActivity(intent);

    }

    /**
     * Puts the code back to 0, so the next launch shows the terms again instead of closing
     * straight away.
     */
    private void cancelLaunch() {
        pref.setTerm(0);
        this.finish();
    }

    private void checkLaunch() {

        if (locationManager.isProviderEnabled()) {
            loc = FusedLocation.getInstance(getApplicationContext());
            // Location updates start before the delayed switch to MainActivity. onPause stops both
            // again.
            loc.startPeriodicUpdates();
            launchNext();
        }else{
            showMsg();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The switch to MainActivity is posted again by the next onResume.
        handler.removeCallbacksAndMessages(null);
        try {
            // loc is set only in checkLaunch; any exception here is absorbed, so pausing before
            // updates start does not stop the activity.
            loc.stopPeriodicUpdates();
        }catch (Exception e){
        e.getMessage();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose: "Yes" opens the system location
     * settings, and returning fires onResume, which checks again; "No" closes the splash.
     */
    private void showMsg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.location_not_enable)).setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SplashScreen.this.finish();
                    }
                }).show();
    }

    private void launchNext() {
        // The Handler posts to the main thread's looper and opens MainActivity after 2000 ms,
        // unless onPause removes it first.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                /* Create an intent that will start the main activity. */
                Intent splashIntent = new Intent(SplashScreen.this, MainActivity.class);
                // With CLEAR_TOP, an existing MainActivity in the task is reused and the
                // activities above it are cleared.
                splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(splashIntent);

                /* Finish splash activity so user cant go back to it. */

                SplashScreen.this.finish();

            }
        }, SPLASH_DELAY_MS);
    }

}
