/*
 * Feeds an expandable list whose groups are HomeGroupData entries and whose children are the
 * NextBusData items in each group's mDataList. A group row shows the title, a logo loaded by
 * Picasso from mLogo and an indicator chosen by the expanded state. A child row shows route and
 * stop, then, when the first prediction carries a destination name, buckets the predictions by
 * destination into the shared addTODataObj list through getValueObj and fills up to four
 * destination rows from those buckets; otherwise it shows one row built from the first one or two
 * predictions. The bucket list is cleared at the start of every child bind, so it holds only the
 * buckets of the child being drawn.
 */
package com.melvora.mobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvora.mobile.R;
import com.melvora.mobile.common.Constant;
import com.melvora.mobile.data.HomeGroupData;
import com.melvora.mobile.data.NewSortData;
import com.melvora.mobile.data.NextBusData;
import com.melvora.mobile.data.ToData;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeExpandableListAdapter extends BaseExpandableListAdapter
{
    Context mContext;
    LayoutInflater mLayoutInflater;
    /**
     * Group list held by reference; child data comes from each group's mDataList.
     */
    ArrayList<HomeGroupData> mGroupDataList;


    /**
     * Scratch list of destination buckets for the child currently being bound; each getChildView
     * call empties and refills it.
     */
    private ArrayList<NewSortData> addTODataObj = new ArrayList<NewSortData>();

    public HomeExpandableListAdapter(Context context, ArrayList<HomeGroupData> data)
    {
        mContext = context;
        mGroupDataList = data;
        mLayoutInflater = LayoutInflater.from(context);

    }

    @Override
    public int getGroupCount()
    {
        return mGroupDataList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        return mGroupDataList.get(groupPosition).mDataList.size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return mGroupDataList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return mGroupDataList.get(groupPosition).mDataList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Child ids are the position within the group alone, so children at the same position in
        // different groups share an id.
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // Any exception while binding is caught and dropped, leaving the row bound only as far as
        // it got.
        try
        {
            ParentViewHolder holder;

            if(convertView == null)
            {
                convertView = mLayoutInflater.inflate(R.layout.home_parent_view, null);

                holder = new ParentViewHolder();
                holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
                holder.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
                holder.ivIndicator = (ImageView) convertView.findViewById(R.id.ivIndicator);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ParentViewHolder) convertView.getTag();
            }

            HomeGroupData data = mGroupDataList.get(groupPosition);
            holder.txtTitle.setText(data.mTitle);
            // The next drawable is shown while expanded and next1 while collapsed.
            holder.ivIndicator.setImageResource(isExpanded ? R.drawable.next : R.drawable.next1);

            // Picasso loads the logo asynchronously into the recycled image view, replacing the
            // request made for the group the view showed before.
            Picasso.with(mContext).load(data.mLogo).into(holder.ivImage);
        }
        catch (Exception e)
        {
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent)
    {
        try
        {
            // Must run before bucketing, or buckets from the previous child would mix into this
            // row's destinations.
            if(addTODataObj !=null)
            {
                addTODataObj.clear();
            }

            ChildViewHolder holder;

            // Inflates the child layout once and caches its views; later binds reuse them through
            // the tag.
            if(convertView == null)
            {
                convertView = mLayoutInflater.inflate(R.layout.home_child_view, null);

                holder = new ChildViewHolder();
                holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
                holder.txtStop = (TextView) convertView.findViewById(R.id.txtStop);
                holder.one = (RelativeLayout) convertView.findViewById(R.id.relid);
                holder.two = (RelativeLayout) convertView.findViewById(R.id.relid1);
                holder.three = (RelativeLayout) convertView.findViewById(R.id.relid2);
                holder.four = (RelativeLayout) convertView.findViewById(R.id.relid3);

                holder.txtDestination = (TextView) convertView.findViewById(R.id.txtDestination);
                holder.txtDestination1 = (TextView) convertView.findViewById(R.id.txtDestination1);
                holder.txtDestination2 = (TextView) convertView.findViewById(R.id.txtDestination2);
                holder.txtDestination3 = (TextView) convertView.findViewById(R.id.txtDestination3);

                holder.txtMinutes = (TextView) convertView.findViewById(R.id.txtMinutes);
                holder.txtMinutes1 = (TextView) convertView.findViewById(R.id.txtMinutes1);
                holder.txtMinutes2 = (TextView) convertView.findViewById(R.id.txtMinutes2);
                holder.txtMinutes3 = (TextView) convertView.findViewById(R.id.txtMinutes3);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ChildViewHolder) convertView.getTag();
            }

            // Rows two to four start hidden on every bind and are shown only for buckets that
            // exist, so a recycled row does not show stale destinations; row one is never hidden
            // here.
            holder.two.setVisibility(View.GONE);
            holder.three.setVisibility(View.GONE);
            holder.four.setVisibility(View.GONE);

            // values must hold at least one prediction since values[0] is read below; otherwise
            // the index throws and the catch ends the bind.
            NextBusData data = mGroupDataList.get(groupPosition).mDataList.get(childPosition);
            holder.txtTitle.setText(mContext.getString(R.string.route) + data.route.title);
            holder.txtStop.setText(mContext.getString(R.string.stop) + data.stop.name);

            // Only the first prediction decides the mode: with a destination name, predictions are
            // bucketed by name; without one, the direction name and the first two predictions are
            // shown ungrouped.
            if (data.values[0].direction.destinationName!=null)
            {
                // group the predictions by destination name
                for(int i = 0 ; i < data.values.length ; i++)
                {
                    // getValueObj returns an existing bucket or appends a new one, so buckets keep
                    // the order in which each destination first appears. Example: destinations A,
                    // B, A with minutes 3, 5, 10 give buckets A {3, 10} and B {5}, shown as A with
                    // "3 & 10 min" and B with "5 min", each after the direction string.
                    ToData val = data.values[i];
                    NewSortData newObj = getValueObj(val);

                    newObj.oData.add(data.values[i]);
                }
                // Bucket index i selects the row: 0 fills the first row, 1 to 3 reveal and fill
                // rows two to four; buckets past the fourth match no branch and are not shown.
                for (int i = 0 ; i < addTODataObj.size() ; i++)
                {
                    if (i == 0)
                    {
                        NewSortData destinationGroup = addTODataObj.get(i);

                        ToData[] predictions = destinationGroup.oData.toArray(new ToData[destinationGroup.oData.size()]);
                        holder.txtDestination.setText(mContext.getString(R.string.direction) + predictions[0].direction.destinationName);

                        // A bucket with two or more predictions shows its first two joined by " &
                        // "; a lone prediction shows by itself. A zero minute shows the now string
                        // instead of 0.
                        if (addTODataObj.get(i).oData.size() >= 2)
                        {
                            if (predictions[0].minutes == 0)
                            {
                                holder.txtMinutes.setText( mContext.getString(R.string.now)+ " & " + predictions[1].minutes + " min");
                            }
                            else
                            {
                                holder.txtMinutes.setText( predictions[0].minutes + " & " + predictions[1].minutes + " min");
                            }
                        }
                        else
                        {
                            holder.txtMinutes.requestLayout();
                            if (predictions[0].minutes== 0)
                            {
                                holder.txtMinutes.setText( mContext.getString(R.string.now));
                            }
                            else
                            {
                                holder.txtMinutes.setText( predictions[0].minutes+ " min");
                            }
                        }
                    }

                    else if (i == 1)
                    {
                        // Same steps as bucket 0, into the second row, which is made visible
                        // first; buckets 2 and 3 below do the same for rows three and four.
                        NewSortData destinationGroup = addTODataObj.get(i);
                        ToData[] predictions = destinationGroup.oData.toArray(new ToData[destinationGroup.oData.size()]);
                        holder.two.setVisibility(View.VISIBLE);
                        holder.txtDestination1.setText(mContext.getString( R.string.direction) + predictions[0].direction.destinationName);
                        if (addTODataObj.get(i).oData.size() >= 2)
                        {
                            if (predictions[0].minutes == 0)
                            {
                                holder.txtMinutes1.setText( mContext.getString(R.string.now)+ " & " + predictions[1].minutes + " min");
                            }
                            else
                            {
                                holder.txtMinutes1.setText(predictions[0].minutes + " & " + predictions[1].minutes + " min");
                            }
                        }
                        else
                        {
                            if (predictions[0].minutes == 0)
                            {
                                holder.txtMinutes1.setText( mContext.getString(R.string.now));
                            }
                            else
                            {
                                holder.txtMinutes1.setText(predictions[0].minutes + " min");
                            }
                        }
                    }


                    else if (i == 2)
                    {
                        NewSortData destinationGroup = addTODataObj.get(i);
                        ToData[] predictions = destinationGroup.oData.toArray(new ToData[destinationGroup.oData.size()]);
                        holder.three.setVisibility(View.VISIBLE);
                        holder.txtDestination2.requestLayout();
                        holder.txtDestination2.setText(mContext.getString( R.string.direction) + predictions[0].direction.destinationName);
                        if (addTODataObj.get(i).oData.size() >= 2)
                        {
                            if (predictions[0].minutes == 0)
                            {
                                holder.txtMinutes2.setText( mContext.getString(R.string.now)+ " & " + predictions[1].minutes + " min");
                            }
                            else
                            {
                                holder.txtMinutes2.setText(predictions[0].minutes + " & " + predictions[1].minutes + " min");
                            }
                        }
                        else
                        {
                            holder.txtMinutes2.requestLayout();
                            if (predictions[0].minutes == 0)
                            {
                                holder.txtMinutes2.setText( mContext.getString(R.string.now));
                            }
                            else
                            {
                                holder.txtMinutes2.setText(predictions[0].minutes + " min");
                            }
                        }
                    }

                    else if (i == 3)
                    {
                        NewSortData destinationGroup = addTODataObj.get(i);
                        ToData[] predictions = destinationGroup.oData.toArray(new ToData[destinationGroup.oData.size()]);
                        holder.four.setVisibility(View.VISIBLE);
                        holder.txtDestination3.requestLayout();
                        holder.txtDestination3.setText(mContext.getString(R.string.direction) + predictions[0].direction.destinationName);
                        if (addTODataObj.get(i).oData.size() >= 2)
                        {
                            if (predictions[0].minutes == 0)
                            {
                                holder.txtMinutes3.setText( mContext.getString(R.string.now)+ " & " + predictions[1].minutes + " min");
                            }
                            else
                            {
                                holder.txtMinutes3.setText(predictions[0].minutes + " & " + predictions[1].minutes + " min");
                            }
                        }
                        else
                        {
                            if (predictions[0].minutes == 0)
                            {
                                holder.txtMinutes3.setText( mContext.getString(R.string.now));
                            }
                            else
                            {
                                holder.txtMinutes3.setText(predictions[0].minutes + " min");

                            }
                        }
                    }
                }
            }

            else
            {
                // The direction name is used since destinationName is null in this mode; for
                // example minutes 0 and 6 show the now string then " & 6 min".
                holder.txtDestination.setText(mContext.getString(R.string.direction) + data.values[0].direction.name);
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
                else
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
            }

            // Children alternate background by position within their group: even positions use
            // Constant.getColorIN(), odd ones getColorOUT(), both parsed by Color.parseColor.
            if (childPosition % 2 == 0)
            {
                convertView.setBackgroundColor(Color.parseColor(Constant.getColorIN()));
            }

            else
            {
                convertView.setBackgroundColor(Color.parseColor(Constant.getColorOUT()));
            }
        }
        catch (Exception e)
        {
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {

        return true;
    }


    // returns the group for the prediction's destination, creating it if needed
    private NewSortData getValueObj(ToData val)
    {
        // TextUtils.equals treats two nulls as equal, so all predictions without a destination
        // name share one bucket.
        for(NewSortData newGroup : addTODataObj)
        {
            if(TextUtils.equals(newGroup.destinationName, val.direction.destinationName))
            {
                return newGroup;
            }
        }
       NewSortData data = new NewSortData();
        data.destinationName = val.direction.destinationName;
        addTODataObj.add(data);
        return data;
    }

    /**
     * Views of a group row, looked up once per inflated view.
     */
    private class ParentViewHolder
    {
        TextView txtTitle;
        ImageView ivImage;
        ImageView ivIndicator;
    }

    /**
     * Views of a child row: title, stop, and four destination rows (one to four), each with a
     * destination and a minutes text.
     */
    private class ChildViewHolder
    {
        TextView txtTitle,txtDestination,txtDestination1,txtDestination2,txtDestination3;
        TextView txtStop, txtMinutes,txtMinutes1,txtMinutes2,txtMinutes3;
        RelativeLayout one,two,three,four;

    }
}
