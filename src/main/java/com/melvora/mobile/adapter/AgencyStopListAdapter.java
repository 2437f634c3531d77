/*
 * TextSpinnerAdapter builds both spinner rows and asks getText for each StopIdData's stopName.
 */
package com.melvora.mobile.adapter;

import android.content.Context;

import com.melvora.mobile.data.StopIdData;

import java.util.List;

/**
 * Spinner adapter showing each stop's name.
 */
public class AgencyStopListAdapter extends TextSpinnerAdapter<StopIdData>
{
    public AgencyStopListAdapter(Context context, List<StopIdData> list)
    {
        super(context, list);
    }

    @Override
    String getText(StopIdData item)
    {
        return item.stopName;
    }
}
