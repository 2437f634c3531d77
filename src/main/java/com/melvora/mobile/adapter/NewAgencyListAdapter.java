/*
 * TextSpinnerAdapter builds both spinner rows and asks getText for each AgencyListData's name.
 */
package com.melvora.mobile.adapter;

import android.content.Context;

import com.melvora.mobile.data.AgencyListData;

import java.util.List;

/**
 * Spinner adapter showing each agency's name.
 */
public class NewAgencyListAdapter extends TextSpinnerAdapter<AgencyListData>
{
    public NewAgencyListAdapter(Context context, List<AgencyListData> list)
    {
        super(context, list);
    }

    @Override
    String getText(AgencyListData item)
    {
        return item.name;
    }
}
