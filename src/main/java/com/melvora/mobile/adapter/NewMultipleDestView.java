/*
 * A RelativeLayout that inflates R.layout.custom_destination into itself when constructed and
 * keeps its destination, minutes and last-update text views in private fields.
 */
package com.melvora.mobile.adapter;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvora.mobile.R;

public class NewMultipleDestView extends RelativeLayout
{
    private TextView tv1, tv2, tv3;

    public NewMultipleDestView(Context context)
    {
        super(context);
        getCustomView();
    }

    public void getCustomView()
    {

        // Passing this as root attaches the layout's views as children, so the lookups below find
        // them.
        inflate(getContext(), R.layout.custom_destination, this);

        tv1 = (TextView) this.findViewById(R.id.txtDestination);
        tv2 = (TextView) this.findViewById(R.id.txtMinutes);
        tv3 = (TextView) this.findViewById(R.id.last_update);
    }

}
