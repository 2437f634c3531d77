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

/**
 * One row per NextBusData: the destination label and the first one or two times, followed by
 * "min".
 */
public class NewStopIdListAdapter extends BaseAdapter
{

    Context ctx;
    private LayoutInflater inflater;
    private ArrayList<NextBusData> data1;


    public NewStopIdListAdapter(Context context, ArrayList<NextBusData> object)
    {

        ctx = context;
        inflater = LayoutInflater.from(context);
        this.data1 = object;
    }

    @Override
    public int getCount()
    {
        return data1.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position, not the NextBusData; read data1 for the entry.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        ViewHolder v1;
        if (v == null)
        {
            v = inflater.inflate(R.layout.new_stop_id_stop_details_list, null);
            v1 = new ViewHolder(v);
            v.setTag(v1);
        }
        else
        {
            v1 = (ViewHolder) v.getTag();
        }

        // Reset on every bind, so a row whose entry has no predictions shows the no-predictions
        // text and no times.
        v1.tv.setText(ctx.getString(R.string.no_predictions));
        v1.tv1.setText("");
        v1.tv3.setText("");

        if ( (data1!=null)&& (data1.size()>0))
        {
            NextBusData stops = data1.get(position);
            // With an empty prediction array the row keeps only the no-predictions text set above.
            if (stops.values.length > 0)
            {
                // The destination name is preferred; the direction name is used when it is null.
                if (stops.values[0].direction.destinationName != null)
                {
                  String   name = stops.values[0].direction.destinationName;
                    v1.tv4.setText(ctx.getString(R.string.destination));
                    v1.tv.setText(name);
                }
                else
                {
                    String name = stops.values[0].direction.name;
                    v1.tv4.setText(ctx.getString(R.string.destination));
                    v1.tv.setText(name);
                }

                if (stops.values.length == 1)
                {
                    if (stops.values[0].minutes == 0)
                    {
                        v1.tv1.setText(ctx.getString(R.string.now) + " ");
                    }
                    else
                    {
                        v1.tv1.setText(stops.values[0].minutes + " ");
                    }
                    v1.tv3.setText("min");
                }

                else if (stops.values.length > 1)
                {
                    // Only the first two times are shown. Example: 0 and 6 give "<now>, 6 "
                    // followed by "min".
                    if (stops.values[0].minutes == 0)
                    {
                        v1.tv1.setText(ctx.getString(R.string.now) + ", " + stops.values[1].minutes + " ");
                    }
                    else
                    {
                        v1.tv1.setText(stops.values[0].minutes + ", " + stops.values[1].minutes + " ");
                    }
                    v1.tv3.setText("min");
                }
            }
        }
        return v;
    }

    private class ViewHolder
    {
        TextView tv, tv1, tv3,tv4;

        public ViewHolder(View view)
        {
            tv = (TextView) view.findViewById(R.id.stop_destination_name);
            tv1 = (TextView) view.findViewById(R.id.stop_timing);
            tv3 = (TextView) view.findViewById(R.id.stop_min);
            tv4 = (TextView) view.findViewById(R.id.stop_destination);
        }
    }
}
