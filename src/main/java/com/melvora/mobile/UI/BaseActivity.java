/*
 * Picks the light or dark app theme from stored preferences at creation, and keeps the preferences
 * object and theme name for subclasses.
 */
package com.melvora.mobile.UI;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melvora.mobile.R;
import com.melvora.mobile.Util.NBSharedPreferences;

public class BaseActivity extends AppCompatActivity {

    protected NBSharedPreferences preferences;
    protected String currentTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = NBSharedPreferences.getInstance(this);
        currentTheme = preferences.getTheme();
        // Any value other than "light", null included, selects the dark theme. Subclasses must
        // call super.onCreate before setting content so the theme applies.
        if ("light".equals(currentTheme)) {
            setTheme(R.style.AppThemeLight);
        } else {
            setTheme(R.style.AppThemeDark);
        }
    }
}
