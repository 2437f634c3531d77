/*
 * ListView adapter over the caller's message list, which it keeps by reference, so changes show
 * after notifyDataSetChanged. Rows use the platform's two-line item layout.
 */
package com.melvora.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvora.mobile.Model.Msg;

import java.util.ArrayList;

/**
 * One row per agency message: its text, with its priority below.
 */
public class AgencyMessageAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private ArrayList<Msg> messages;

    public AgencyMessageAdapter(Context context, ArrayList<Msg> list)
    {
        inflater = LayoutInflater.from(context);
        messages = list;
    }

    @Override
    public int getCount()
    {
        return messages.size();
    }

    @Override
    public Object getItem(int position)
    {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so they don't follow a message when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is reused and only a missing one is inflated; both TextViews are refilled
        // each time.
        View v = convertView;
        if (v == null)
        {
            v = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Msg message = messages.get(position);
        ((TextView) v.findViewById(android.R.id.text1)).setText(message.msg);
        ((TextView) v.findViewById(android.R.id.text2)).setText(message.priority);
        return v;
    }
}
