/*
 * Labels one setting and fills its NBPicker. setupSection writes the title and units into text
 * views that are optional, builds the picker's buttons from the choices and attaches the listener
 * that receives selections. The section must already contain a view with the id picker; the title
 * and units are skipped when their views are absent.
 */
package com.melvora.mobile.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvora.mobile.R;

public class NBPickerSection extends LinearLayout {

    private static final String TAG = NBPicker.class.getSimpleName();

    public String[] buttonTitles;

    Context context;

    public NBPickerSection(Context context) {
        super(context);
        this.context = context;
    }

    public NBPickerSection(Context context, AttributeSet atrs) {
        super(context, atrs);
        this.context = context;
    }

    public void setupSection(String setting, String[] choices, String units, NBPicker.SettingClickedListener callbackNBSettings) {
        this.buttonTitles = choices;
        if ((choices == null) || (choices.length == 0)) {
            Log.d(TAG, "nothing to select");
        }

        TextView settingDisplay;
        settingDisplay = (TextView) findViewById(R.id.picker_title);
        if (settingDisplay != null) {
            settingDisplay.setText(setting);
        }

        TextView unitDisplay;
        unitDisplay = (TextView) findViewById(R.id.picker_units);
        if (unitDisplay != null) {
            unitDisplay.setText(units);
        }

        NBPicker settingsPicker;
        settingsPicker = (NBPicker) findViewById(R.id.picker);
        // The buttons are built first and the listener is attached right after; building them does
        // not check any button.
        settingsPicker.setupActions(choices);
        settingsPicker.mCallBack = callbackNBSettings;

        invalidate();


    }
}
