package com.melvora.mobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melvora.mobile.data.StopIdData;

import java.util.List;

/**
 * Spinner adapter showing each stop's name. It keeps the caller's list, so changes to that list
 * show after notifyDataSetChanged.
 */
public class AgencyStopListAdapter extends ArrayAdapter<StopIdData>
{
    public AgencyStopListAdapter(Context context, List<StopIdData> list)
    {
        super(context, android.R.layout.simple_spinner_item, list);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).stopName);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).stopName);
        return view;
    }
}
