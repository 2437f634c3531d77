/*
 * TextSpinnerAdapter builds the closed and drop-down rows and asks getText for each
 * AgencyRouteListData title.
 */
package com.melvora.mobile.adapter;

import android.content.Context;

import com.melvora.mobile.data.AgencyRouteListData;

import java.util.List;

/**
 * Spinner adapter showing each route's title.
 */
public class AgencyRouteListAdapter extends TextSpinnerAdapter<AgencyRouteListData>
{
    public AgencyRouteListAdapter(Context context, List<AgencyRouteListData> list)
    {
        super(context, list);
    }

    @Override
    String getText(AgencyRouteListData item)
    {
        return item.title;
    }
}
