package com.melvora.mobile.UI;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import com.melvora.mobile.R;

/**
 * Selectable action items
 */

public class NBPickerButton extends AppCompatRadioButton {

    private static final String TAG = NBPicker.class.getSimpleName();

    boolean showBorder = false;

    Context context;

    /**
     * Builds a radio button without the radio circle, backed by the theme's separator drawable,
     * with centred text, sized to share its row equally.
     */
    public NBPickerButton(Context context) {
        super(context);
        this.context = context;

        TypedArray a;
        Resources res;
        Drawable d;
        int id;

        // A transparent button drawable hides the standard circle, so only the background shows
        // the state.
        this.setButtonDrawable(android.R.color.transparent);

        a = context.getTheme().obtainStyledAttributes(new int[]{R.attr.nbPickerSeparatorDrawable});
        // getResourceId returns 0 when the theme does not define the attribute.
        id = a.getResourceId(0, 0);
        res = getResources();
        d = res.getDrawable(id);
        // recycle() returns the TypedArray to the pool and must follow the last read from it.
        a.recycle();

        this.setBackground(d);

        //default color - we rely on use of picker_field_separator_selected to highlight selected option
        this.setTextColor(ContextCompat.getColor(context, R.color.nbColorDefaultText));
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        this.setPadding(0, (int) this.getContext().getResources().getDimension(R.dimen.picker_buttons_padding), 0, (int) this.getContext().getResources().getDimension(R.dimen.picker_buttons_padding));
        // Weight 1.0 per button matches the weight sum NBPicker sets to the button count; with no
        // width of their own the buttons share the row equally.
        this.setLayoutParams(new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1.0f));

    }

    /**
     * true applies the selected separator background and panel-coloured text; false restores the
     * theme separator and highlight-coloured text. The background colour set first is replaced by
     * either branch's background.
     */
    public void setPickerColor(int color, Boolean selected) {
        setBackgroundColor(color);


        if (selected) {
            this.setBackgroundResource(R.drawable.picker_field_separator_selected);
            this.setTextColor(ContextCompat.getColor(context, R.color.nbColorPanel));

        } else {
            // Same theme lookup as in the constructor, so a deselected button gets its unselected
            // drawable back.
            TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{R.attr.nbPickerSeparatorDrawable});
            int id = a.getResourceId(0, 0);
            Resources res = getResources();
            Drawable d = res.getDrawable(id);
            a.recycle();
            this.setBackground(d);

            this.setTextColor(ContextCompat.getColor(context, R.color.nbColorHighlight));
        }

    }
}
