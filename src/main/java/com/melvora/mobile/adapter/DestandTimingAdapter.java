/*
 * Binds one list row per destination entry, turning that entry's predictions into a destination
 * label, up to three minute labels and a fourth label whose visibility each bind sets. getView
 * reuses or inflates the row, stores its holder in pv and the entry's predictions in values, then
 * calls one of three helpers chosen by prediction count. The helpers read only those two fields,
 * so they must run right after getView has set them. Because rows are recycled, each helper shows
 * or hides the second and third labels itself, so a row does not keep labels left over from a
 * longer earlier entry.
 */
package com.melvora.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvora.mobile.R;
import com.melvora.mobile.data.NewAddValueObject;
import com.melvora.mobile.data.PredictionValueData;

import java.util.ArrayList;

/**
 * One row per entry of destinations: a destination label plus up to three arrival times taken from
 * that entry's mToData predictions.
 */
public class DestandTimingAdapter extends BaseAdapter
{
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holder of the row being bound right now; getView sets it and the length helpers write
     * through it.
     */
    private ParentViewHolder pv;
    private ArrayList<NewAddValueObject> destinations;
    /**
     * Predictions of the entry being bound, converted by getView from its mToData and read by the
     * helpers; replaced on each bind.
     */
    private PredictionValueData[] values;


    /**
     * Stores the given list reference itself rather than a copy, so getCount and getView read the
     * caller's list directly.
     */
    public DestandTimingAdapter(Context context, ArrayList<NewAddValueObject> list)
    {
        this.context = context;
        this.destinations = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return destinations.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself, not the entry; callers needing the data must read
        // destinations.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are plain positions, so an entry's id changes if it moves in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        View v = convertView;
        // A recycled row already carries its holder in its tag, so the view lookups are done only
        // once per inflated row.
        if (v == null)
        {
            v = inflater.inflate(R.layout.dest_and_timing, null);
            pv = new ParentViewHolder(v);
            v.setTag(pv);
        }
        else
        {
            pv = (ParentViewHolder) v.getTag();
        }


        // Nothing is bound for a null or empty list, and the recycled row is returned as it was.
        if ( (destinations !=null ) && (destinations.size() >0))
        {

            // Each entry's mToData must hold at least one prediction, because values[0] is read
            // right below.
            values = destinations.get(position).mToData.toArray(new PredictionValueData[destinations.get(position).mToData.size()]);
            // The destination name is preferred; the direction's own name is the fallback when it
            // is null.
            if (values[0].direction.destinationName!=null)
            {
                pv.directions.setText(values[0].direction.destinationName);
            }
            else
            {
                pv.directions.setText(values[0].direction.name);
            }

            // The prediction count picks the layout; with more than three predictions only the
            // first three are shown. Only a single "now" hides the fourth label again.
            pv.Minutes_four.setVisibility(View.VISIBLE);
            if (values.length == 1)
            {
                   lengthOne();
            }
            else if (values.length == 2)
            {

                    lengthTwo();
            }
            else if (values.length > 2)
            {
                    lenghtThree();
            }
        }
        return v;
    }

    /**
     * Fills all three minute labels, each followed by ", " except the last, and adds "*" after any
     * value affected by layover. A first value of "0" shows the now string instead, with no star
     * even under layover. Example: minutes "0", "5" and "12", with only the third under layover,
     * give the now string plus ", ", then "5, ", then "12* ".
     */
    private void lenghtThree()
    {
        pv.Minutes_two.setVisibility(View.VISIBLE);
        pv.Minutes_three.setVisibility(View.VISIBLE);

        // The two branches differ only in the star on a nonzero first value.
        if (values[0].affectedByLayover)
        {
            if (values[0].minutes.equals("0"))
            {
                pv.Minutes_one.setText(context.getString(R.string.now)+ ", ");
            }
            else
            {
                pv.Minutes_one.setText( values[0].minutes+ "*, " );
            }
        }
        else
        {
            if (values[0].minutes.equals("0"))
            {
                pv.Minutes_one.setText(context.getString(R.string.now)+ ", ");
            }
            else
            {
                pv.Minutes_one.setText( values[0].minutes+ ", " );
            }
        }


        if (values[1].affectedByLayover)
        {
            pv.Minutes_two.setText( values[1].minutes+ "*, " );
        }
        else
        {
            pv.Minutes_two.setText( values[1].minutes+ ", " );
        }

        if (values[2].affectedByLayover)
        {
            pv.Minutes_three.setText(values[2].minutes+ "* ");
        }
        else
        {
            pv.Minutes_three.setText(values[2].minutes);
        }
    }

    /**
     * Shows the second label and hides the third, which a recycled three-prediction row may have
     * left visible. The first value ends with ", " and the second has no separator; layover again
     * adds a star, so "7" under layover and "9" without it give "7*, " and "9".
     */
    private void lengthTwo()
    {
        pv.Minutes_two.setVisibility(View.VISIBLE);
        if (pv.Minutes_three.getVisibility() == View.VISIBLE)
        {
            pv.Minutes_three.setVisibility(View.GONE);

        }

        if (values[0].affectedByLayover)
        {
            if (values[0].minutes.equals("0"))
            {
                pv.Minutes_one.setText(context.getString(R.string.now)+ ", ");
            }
            else
            {
                pv.Minutes_one.setText( values[0].minutes+ "*, " );
            }
        }
        else
        {
            if (values[0].minutes.equals("0"))
            {
                pv.Minutes_one.setText(context.getString(R.string.now)+ ", ");
            }
            else
            {
                pv.Minutes_one.setText( values[0].minutes+ ", " );
            }
        }

        if (values[1].affectedByLayover)
        {
            pv.Minutes_two.setText( values[1].minutes+ "* ");
        }
        else
        {
            pv.Minutes_two.setText( values[1].minutes);
        }
    }

    /**
     * Binds a single prediction with no trailing comma. A "0" shows the now string and hides the
     * fourth label that getView had just made visible; a nonzero value shows as is, or as for
     * example "4* " under layover.
     */
    private void lengthOne()
    {
        // The third label is checked only when the second was visible; a row whose second label
        // was already gone leaves the third as it is.
        if (pv.Minutes_two.getVisibility() == View.VISIBLE)
        {
            pv.Minutes_two.setVisibility(View.GONE);
            if (pv.Minutes_three.getVisibility() == View.VISIBLE)
            {
                pv.Minutes_three.setVisibility(View.GONE);
            }
        }


        if (values[0].affectedByLayover)
        {
            if (values[0].minutes.equals("0"))
            {
                if (pv.Minutes_four.getVisibility() == View.VISIBLE)
                {
                    pv.Minutes_four.setVisibility(View.GONE);
                }
                pv.Minutes_four.setVisibility(View.GONE);
                pv.Minutes_one.setText(context.getString(R.string.now)+ " ");
            }
            else
            {
                pv.Minutes_one.setText( values[0].minutes+ "* " );
            }
        }
        else
        {
            if (values[0].minutes.equals("0"))
            {
                if (pv.Minutes_four.getVisibility() == View.VISIBLE)
                {
                    pv.Minutes_four.setVisibility(View.GONE);
                }
                pv.Minutes_one.setText(context.getString(R.string.now)+ " ");
            }
            else
            {
                pv.Minutes_one.setText( values[0].minutes );
            }
        }
    }

    /**
     * Caches the five text views of one inflated row so later binds avoid repeated findViewById
     * lookups.
     */
    private class ParentViewHolder
    {

        TextView directions,Minutes_one,Minutes_two,Minutes_three,Minutes_four;
        public ParentViewHolder(View view)
        {
            directions = (TextView) view.findViewById(R.id.directions);
            Minutes_one = (TextView) view.findViewById(R.id.time_one);
            Minutes_two = (TextView) view.findViewById(R.id.time_two);
            Minutes_three = (TextView) view.findViewById(R.id.time_three);
            Minutes_four = (TextView) view.findViewById(R.id.time_four);

        }
    }

}
