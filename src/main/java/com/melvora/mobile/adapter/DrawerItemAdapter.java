/*
 * ListView adapter for the navigation drawer over the caller's menu list. Each row is the
 * drawer_list_item layout cast to a TextView, with the group's icon drawn at its left.
 */
package com.melvora.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvora.mobile.R;
import com.melvora.mobile.data.MenuGroupData;

import java.util.ArrayList;

/**
 * One drawer row per menu group: its icon and title.
 */
public class DrawerItemAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private ArrayList<MenuGroupData> menu;

    public DrawerItemAdapter(Context context, ArrayList<MenuGroupData> list)
    {
        inflater = LayoutInflater.from(context);
        menu = list;
    }

    @Override
    public int getCount()
    {
        return menu.size();
    }

    @Override
    public Object getItem(int position)
    {
        return menu.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids come from each group's mId rather than its position, so a click handler receives the
        // group's own id.
        return menu.get(position).mId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The cast needs drawer_list_item's root to be a TextView; recycled rows are refilled.
        TextView v = (TextView) convertView;
        if (v == null)
        {
            v = (TextView) inflater.inflate(R.layout.drawer_list_item, parent, false);
        }
        MenuGroupData group = menu.get(position);
        v.setText(group.mTitle);
        // The zeros leave the top, right and bottom without drawables; the icon is drawn at its
        // own size.
        v.setCompoundDrawablesWithIntrinsicBounds(group.mIconId, 0, 0, 0);
        return v;
    }
}
