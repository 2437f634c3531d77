/*
 * Button whose look follows its selected state. When selected, it uses a fixed rounded drawable
 * and accent text. When not selected, it takes its background from the current theme's
 * nbAlertDayButtonDrawable attribute and uses the default text color.
 */
package com.melvora.mobile.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.melvora.mobile.R;

public class AlertDayButton extends AppCompatButton {

    public AlertDayButton(Context context) {
        this(context, null);
    }

    public AlertDayButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlertDayButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelected(boolean selected) {
        // The style is reapplied on every call, even when the state does not change.
        super.setSelected(selected);

        if (selected) {
            setBackgroundResource(R.drawable.button_link_round_corners);
            setTextColor(getResources().getColor(R.color.nbColorAccentText));
        } else {

            // Resolved from the theme on each call, so the background matches the active theme. If
            // the attribute is missing, the id is 0 and getDrawable throws.
            TypedArray buttonDrawable = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.nbAlertDayButtonDrawable});
            int buttonDrawableResourceId = buttonDrawable.getResourceId(0, 0);
            Drawable drawable = getContext().getResources().getDrawable(buttonDrawableResourceId);
            // Recycled as soon as the id is read, since TypedArray instances are pooled.
            buttonDrawable.recycle();

            setBackground(drawable);
            setTextColor(getResources().getColor(R.color.nbColorDefaultText));
        }
    }

}
