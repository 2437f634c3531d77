/*
 * Binds one row per NextBusData item to a stop-details layout showing a destination label and
 * name, the next one or two arrival minutes and a "min" unit. Each bind first resets the texts,
 * then overwrites them from the item's predictions when any exist, so recycled rows do not keep an
 * earlier item's times.
 */
package com.melvora.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvora.mobile.R;
import com.melvora.mobile.data.NextBusData;

import java.util.ArrayList;

public class NewStopIdListAdapter extends BaseAdapter
{

    /**
     * Used only to read string resources while binding.
     */
    Context ctx;
    private LayoutInflater inflater;
    private ArrayList<NextBusData> items;


    /**
     * Keeps the caller's list reference; getCount and getView read it directly.
     */
    public NewStopIdListAdapter(Context context, ArrayList<NextBusData> object)
    {

        ctx = context;
        inflater = LayoutInflater.from(context);
        this.items = object;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position, not the NextBusData; read items for the entry.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are plain positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        ViewHolder holder;
        // Inflates once per new row and caches the views in the tag; recycled rows reuse that
        // holder.
        if (v == null)
        {
            v = inflater.inflate(R.layout.new_stop_id_stop_details_list, null);
            holder = new ViewHolder(v);
            v.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) v.getTag();
        }

        // Reset on every bind, so a row whose entry has no predictions shows the no-predictions
        // text and no times.
        holder.destinationText.setText(ctx.getString(R.string.no_predictions));
        holder.timesText.setText("");
        holder.minText.setText("");

        // With a null or empty list the row keeps only the reset texts.
        if ( (items!=null)&& (items.size()>0))
        {
            NextBusData stops = items.get(position);
            if (stops.values.length > 0)
            {
                // The destination name is preferred; the direction's name is the fallback when it
                // is null.
                if (stops.values[0].direction.destinationName != null)
                {
                  String   name = stops.values[0].direction.destinationName;
                    holder.destinationLabel.setText(ctx.getString(R.string.destination));
                    holder.destinationText.setText(name);
                }
                else
                {
                    String name = stops.values[0].direction.name;
                    holder.destinationLabel.setText(ctx.getString(R.string.destination));
                    holder.destinationText.setText(name);
                }

                // One prediction shows its minutes, or the now string when zero, then a space;
                // "min" goes in the separate unit view.
                if (stops.values.length == 1)
                {
                    if (stops.values[0].minutes == 0)
                    {
                        holder.timesText.setText(ctx.getString(R.string.now) + " ");
                    }
                    else
                    {
                        holder.timesText.setText(stops.values[0].minutes + " ");
                    }
                    holder.minText.setText("min");
                }

                else if (stops.values.length > 1)
                {
                    // Two or more predictions show only the first two, separated by ", ": minutes
                    // 0 and 7 give the now string followed by ", 7 ". Later predictions are not
                    // shown.
                    if (stops.values[0].minutes == 0)
                    {
                        holder.timesText.setText(ctx.getString(R.string.now) + ", " + stops.values[1].minutes + " ");
                    }
                    else
                    {
                        holder.timesText.setText(stops.values[0].minutes + ", " + stops.values[1].minutes + " ");
                    }
                    holder.minText.setText("min");
                }
            }
        }
        return v;
    }

    /**
     * Holds the four text views of a row; destinationLabel is set only when the item has
     * predictions.
     */
    private class ViewHolder
    {
        TextView destinationText, timesText, minText,destinationLabel;

        public ViewHolder(View view)
        {
            destinationText = (TextView) view.findViewById(R.id.stop_destination_name);
            timesText = (TextView) view.findViewById(R.id.stop_timing);
            minText = (TextView) view.findViewById(R.id.stop_min);
            destinationLabel = (TextView) view.findViewById(R.id.stop_destination);
        }
    }
}
