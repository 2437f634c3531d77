/*
 * Shows each RouteDirectionsData by its name field in a spinner; TextSpinnerAdapter supplies both
 * layouts and uses the caller's list.
 */
package com.melvora.mobile.adapter;

import android.content.Context;

import com.melvora.mobile.data.RouteDirectionsData;

import java.util.List;

/**
 * Spinner adapter showing each direction's name.
 */
public class AgencyRouteDetailsAdapter extends TextSpinnerAdapter<RouteDirectionsData>
{
    public AgencyRouteDetailsAdapter(Context context, List<RouteDirectionsData> list)
    {
        super(context, list);
    }

    @Override
    String getText(RouteDirectionsData item)
    {
        return item.name;
    }
}
