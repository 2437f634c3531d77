/*
 * Shows Direction names as single-line rows in a list view. getView reuses recycled rows through a
 * holder stored in each row's tag. setDirectionList swaps in a new list and clear() empties the
 * current one, and each then triggers a redraw.
 */
package com.melvora.mobile.DataAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvora.mobile.Model.Direction;
import com.melvora.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class NBDirectionListDataAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Direction> directions = new ArrayList<Direction>();

    public NBDirectionListDataAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A new row is inflated only when none is recycled, and its holder goes into the tag so
        // findViewById runs once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.nb_agency_list, parent,
                    false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Direction data = directions.get(position);
        holder.tv.setText(data.getName());

        return convertView;
    }

    private class ViewHolder {
        TextView tv;

        ViewHolder(View view) {
            tv = view.findViewById(R.id.new_agency_list_txt);
        }

    }

    @Override
    public int getCount() {
        return directions.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Direction at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setDirectionList(ArrayList<Direction> directions) {
        // Keeps the caller's list reference, so clear() later empties that same list object for
        // the caller too.
        this.directions = directions;
        notifyDataSetChanged();
    }

    public void clear() {
        this.directions.clear();
        notifyDataSetChanged();
    }
}
