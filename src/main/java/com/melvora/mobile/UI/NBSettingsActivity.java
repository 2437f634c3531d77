/*
 * Shows three picker sections, fills each with its stored value, and writes the new preference as
 * soon as a row is picked. settingClicked tells the pickers apart by identity and maps the index
 * back into the same arrays that filled them, so the order of each array is what links a shown row
 * to a stored value. Distance is shown in miles and stored as whole metres, converted with
 * METRES_PER_MILE in both directions.
 */
package com.melvora.mobile.UI;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.melvora.mobile.R;

/**
 * Settings screen: theme, refresh interval and nearby distance, each chosen with an NBPicker.
 * Every choice is stored at once; screens that read these values pick them up when they next
 * start or resume.
 */
public class NBSettingsActivity extends BaseActivity implements NBPicker.SettingClickedListener {

    /**
     * The shown text is also the stored value, parsed back to whole seconds when a row is chosen.
     */
    private static final String[] REFRESH_SECONDS = {"10", "20", "30", "60"};
    private static final String[] DISTANCE_MILES = {"0.25", "0.5", "1", "2"};
    private static final float METRES_PER_MILE = 1609.34f;

    private NBPicker themePicker;
    private NBPicker refreshPicker;
    private NBPicker distancePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nb_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.more_settings);

        String[] themes = {getString(R.string.settings_theme_light), getString(R.string.settings_theme_dark)};
        // The theme section has no units, so null is passed.
        themePicker = setupSection(R.id.settings_theme, R.string.settings_theme, themes, null);
        refreshPicker = setupSection(R.id.settings_refresh, R.string.settings_refresh, REFRESH_SECONDS,
                getString(R.string.settings_refresh_units));
        distancePicker = setupSection(R.id.settings_distance, R.string.settings_distance, DISTANCE_MILES,
                getString(R.string.settings_distance_units));

        // Anything but "light" is the dark theme, as BaseActivity applies it.
        themePicker.setValue("light".equals(preferences.getTheme()) ? themes[0] : themes[1]);
        refreshPicker.setValue(String.valueOf(preferences.getTime()));
        // Stored metres are divided back to miles for display. For example, 805 gives 805 /
        // 1609.34 ≈ 0.50021.
        distancePicker.setValue(String.valueOf(preferences.getUpdatedDistance() / METRES_PER_MILE));
    }

    private NBPicker setupSection(int sectionId, int titleId, String[] choices, String units) {
        NBPickerSection section = findViewById(sectionId);
        section.setupSection(getString(titleId), choices, units, this);
        // The picker is looked up inside its own section, so every section can reuse the same
        // child id.
        return section.findViewById(R.id.picker);
    }

    @Override
    public void settingClicked(NBPicker picker, int index) {
        if (picker == themePicker) {
            // Index 0 is the first theme string, light; any other index stores dark.
            preferences.setTheme(index == 0 ? "light" : "dark");
        } else if (picker == refreshPicker) {
            preferences.setTime(Integer.parseInt(REFRESH_SECONDS[index]));
        } else if (picker == distancePicker) {
            // Miles are converted to metres and rounded. For example, "0.5" gives
            // Math.round(804.67) = 805 and "2" gives 3219.
            preferences.setUpdatedDistance(Math.round(Float.parseFloat(DISTANCE_MILES[index]) * METRES_PER_MILE));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen instead of navigating to a parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
