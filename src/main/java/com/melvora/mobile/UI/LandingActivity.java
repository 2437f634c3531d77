/*
 * Shows a splash for 1.5 seconds, then routes once: to WhatsNewActivity, with a flag asking it to
 * open the main screen next, when the what's-new preference is set, clearing that preference;
 * otherwise straight to HomeActivity. It finishes itself in both cases so Back does not return to
 * it.
 */
package com.melvora.mobile.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.melvora.mobile.Util.NBSharedPreferences;

public class LandingActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before routing away.
     */
    private static final int SPLASH_SCREEN_DELAY = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Handler().postDelayed(() -> {
            NBSharedPreferences nbSharedPreferences = NBSharedPreferences.getInstance(LandingActivity.this);
            if(nbSharedPreferences.showWhatsNew()) {
                Intent whatsNewIntent = new Intent(LandingActivity.this, WhatsNewActivity.class);
                whatsNewIntent.putExtra("openMainActivity", true);
                startActivity(whatsNewIntent);
                // Cleared after the launch so the what's-new screen appears on one start only.
                nbSharedPreferences.setShowWhatsNew(false);
            } else {
                startActivity(new Intent(LandingActivity.this, HomeActivity.class));
            }
            finish();
        }, SPLASH_SCREEN_DELAY);
    }
}
