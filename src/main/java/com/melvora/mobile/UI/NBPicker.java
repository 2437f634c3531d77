/*
 * Horizontal radio group that turns an array of titles into equally weighted NBPickerButtons,
 * highlights the chosen one and reports each selection to a SettingClickedListener. setupActions
 * must run first: it sizes the button array, sets the weight sum and listener, and adds buttons
 * whose view ids equal their array indexes. setValue preselects the button that matches a stored
 * value, and a tap clears all highlights, highlights the tapped button and calls mCallBack.
 */
package com.melvora.mobile.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import com.melvora.mobile.R;

public class NBPicker extends RadioGroup {

    private static final String TAG = NBPicker.class.getSimpleName();

    public String[] buttonTitles;
    private ButtonInfo[] buttons;
    private Context context;

    public NBPicker(Context context, AttributeSet atrs) {
        super(context, atrs);
        this.context = context;
    }

    public void setupActions(String[] titles) {
        Log.d("NBPicker setupActions", "got here!");
        this.buttonTitles = titles;
        if ((titles == null) || (titles.length == 0)) {
            Log.d(TAG, "nothing to select");
        }
        this.buttons = new ButtonInfo[titles.length];

        configureRadioGroup();
        addRadioButtons(titles);
        invalidate();
    }

    private void configureRadioGroup() {
        this.setOrientation(HORIZONTAL);
        // The weight sum equals the button count, matching the weight of 1 each button sets for
        // itself.
        this.setWeightSum(this.buttonTitles.length);
        this.setGravity(Gravity.CENTER);

        this.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                NBPicker.this.clearSelections();
                // checkedId can index buttons directly because each button's view id is its index.
                NBPickerButton rb = (NBPickerButton) findViewById(NBPicker.this.buttons[checkedId].id);
                NBPicker.this.selectButton(rb);
                mCallBack.settingClicked((NBPicker) group, checkedId);
            }
        });
    }

    private void addRadioButtons(String[] titles) {
        ButtonInfo bt;

        for (int r = 0; r < titles.length; r++) {
            bt = new ButtonInfo();
            bt.title = titles[r];
            bt.id = r;

            NBPickerButton rb = new NBPickerButton(this.context);
            // The id equals the index, which the checked-change listener relies on.
            rb.setId(bt.id);
            rb.setText(bt.title);
            rb.setPickerColor(R.color.nbColorPanel, false);
            this.buttons[r] = bt;

            addView(rb);
        }
        Log.d(TAG, "added " + this.buttons.length + " buttons");
    }

    public void clearSelections() {
        NBPickerButton rb;

        for (ButtonInfo button : this.buttons) {
            rb = (NBPickerButton) findViewById(button.id);
            rb.setPickerColor(R.color.nbColorPanel, false);
        }
    }


    public String setValue(String value) {
        // Matches non-negative whole or decimal numbers such as 5 or 0.75; any other value is
        // matched by exact text.
        Boolean isNumeric = value.matches("\\d+(?:\\.\\d+)?");  //strictly numeric?
        // The loop stops at the first title that is not below the value (numeric) or that equals
        // it (text). Example with titles 0.5, 1, 5: a value of 0.75 stops at index 1 and returns
        // 1; a value of 7 runs past the end.
        int index = 0;

        //don't get higher than last button
        //when checking numeric side, if option is less than your setting, use that category. if your option is greater than max you default to last category. ex. if options cat1: 0-0.5; cat2: 0.5-1, cat3: 0 - 5. if user picks 7 they default to cat3.
        while ((index < (buttonTitles.length)) && (
                (isNumeric) ? //comparison handling is different for numerics than strings
                        !(Float.parseFloat(value) <= Float.parseFloat(buttonTitles[index])) :
                        !(value.equals(buttonTitles[index]))
        )) {
            index++;
        }

        // Running past the end falls back to the last button, both for a number above every title
        // and for text with no match.
        if (index >= (buttonTitles.length)) {
            index--;
        }

        // Only highlights the button; it is not checked, so no callback fires.
        NBPickerButton rb = (NBPickerButton) findViewById(this.buttons[index].id);
        selectButton(rb);
        return buttonTitles[index];
    }

    private void selectButton(NBPickerButton rb) {
        rb.setPickerColor(R.color.nbColorHighlight, true);
        // Replaces the text colour that setPickerColor just set with the accent text colour.
        rb.setTextColor(ContextCompat.getColor(context, R.color.nbColorAccentText));
    }

    /**
     * Set by NBPickerSection.setupSection and called on every checked change.
     */
    SettingClickedListener mCallBack;

    public interface SettingClickedListener {
        void settingClicked(NBPicker picker, int index);
    }

}
