package com.melvora.mobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter showing one text of each item, the one getText gives. It keeps the caller's
 * list, so changes to that list show after notifyDataSetChanged.
 */
abstract class TextSpinnerAdapter<T> extends ArrayAdapter<T>
{
    TextSpinnerAdapter(Context context, List<T> list)
    {
        super(context, android.R.layout.simple_spinner_item, list);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    abstract String getText(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getText(getItem(position)));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getText(getItem(position)));
        return view;
    }
}
