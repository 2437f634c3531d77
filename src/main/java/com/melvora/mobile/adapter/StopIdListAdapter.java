/*
 * Binds one row per NextBusData item to the home child layout, using only its title, stop, first
 * destination and first minutes views. Each row shows the route title, the stop name, the
 * destination of the first prediction and its first one or two arrival times. Every bind with a
 * non-empty list sets all four texts, so recycled rows keep nothing from earlier items. Rows
 * alternate background colours by position, read from Constant.
 */
package com.melvora.mobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvora.mobile.R;
import com.melvora.mobile.common.Constant;
import com.melvora.mobile.data.NextBusData;

import java.util.ArrayList;

/**
 * adapter class to bind data to stopId page
 */

public class StopIdListAdapter extends BaseAdapter
{
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Items held by reference; getCount and getView read this list directly.
     */
    private ArrayList<NextBusData> agencyRoutes;
    /**
     * Set to the holder of the most recently inflated row; binding itself uses the local holder.
     */
    private ChildViewHolder childViewHolder;


    public StopIdListAdapter(Context context, ArrayList<NextBusData> data)
    {
        mContext = context;
        agencyRoutes = data;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        View v = convertView;
        ChildViewHolder holder;

        // A new row gets its holder built and stored in the tag; a recycled row reads it back.
        if (v == null)
        {
            v = mLayoutInflater.inflate(R.layout.home_child_view, null);
            childViewHolder = new ChildViewHolder(v);
            holder = childViewHolder;
            v.setTag(holder);
        }

        else
        {
            holder = (ChildViewHolder) v.getTag();
        }

        // Nothing is bound for a null or empty list, leaving a recycled row as it was.
        if (agencyRoutes != null && agencyRoutes.size() > 0)
        {
            NextBusData data = agencyRoutes.get(position);
            holder.txtTitle.setText(mContext.getString(R.string.route) + data.route.title);
            holder.txtStop.setText(mContext.getString(R.string.stop) + data.stop.name);
            // An entry without predictions shows the no-predictions text in place of its times.
            if (data.values.length == 0)
            {
                holder.txtDestination.setText("");
                holder.txtMinutes.setText(mContext.getString(R.string.no_predictions));
            }
            else if (data.values[0].direction.destinationName != null)
            {
                // The destination name is preferred; the direction's name stands in when it is
                // null.
                holder.txtDestination.setText(mContext.getString(R.string.direction) + data.values[0].direction.destinationName);
            }
            else
            {
                holder.txtDestination.setText(mContext.getString(R.string.direction) + data.values[0].direction.name);
            }

            // Two or more predictions show the first two joined by " & ", so minutes 4 and 9 give
            // "4 & 9 min"; a zero first minute shows the now string. One prediction shows alone.
            // With none, neither branch runs and the no-predictions text set above stays.
            if (data.values.length >= 2)
            {
                if (data.values[0].minutes == 0)
                {
                    holder.txtMinutes.setText(mContext.getString(R.string.now) + " & " + data.values[1].minutes + " min");
                }
                else
                {
                    holder.txtMinutes.setText(data.values[0].minutes + " & " + data.values[1].minutes + " min");
                }
            }
            else if (data.values.length == 1)
            {
                if (data.values[0].minutes == 0)
                {
                    holder.txtMinutes.setText(mContext.getString(R.string.now));
                }
                else
                {
                    holder.txtMinutes.setText(data.values[0].minutes + " min");
                }
            }

            // Even positions use Constant.getColorIN() and odd ones getColorOUT(); both strings go
            // through Color.parseColor, which throws on a value it cannot parse.
            if (position % 2 == 0)
            {
                v.setBackgroundColor(Color.parseColor(Constant.getColorIN()));
            }
            else
            {
                v.setBackgroundColor(Color.parseColor(Constant.getColorOUT()));
            }
        }

        return v;
    }

    @Override
    public int getCount()
    {
        return agencyRoutes.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position, not the NextBusData; read agencyRoutes for the entry.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Holds the row's views, looked up once per inflated row; ll is found by the exp_child id.
     */
    private class ChildViewHolder
    {
        TextView txtTitle;
        TextView txtDestination;
        TextView txtStop;
        TextView txtMinutes;
        LinearLayout ll;

        ChildViewHolder(View view)
        {
            txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            txtDestination = (TextView) view.findViewById(R.id.txtDestination);
            txtStop = (TextView) view.findViewById(R.id.txtStop);
            txtMinutes = (TextView) view.findViewById(R.id.txtMinutes);
            ll = (LinearLayout) view.findViewById(R.id.exp_child);
        }
    }
}
