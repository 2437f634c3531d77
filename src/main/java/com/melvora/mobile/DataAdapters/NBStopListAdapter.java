/*
 * Shows one text row per stop name, using the same nb_agency_list layout and tag-held holder
 * pattern as the route list. setStopList swaps in the caller's list, clear empties it, and each
 * change triggers a redraw.
 */
package com.melvora.mobile.DataAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvora.mobile.Model.Stop;
import com.melvora.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class NBStopListAdapter extends BaseAdapter {

    /**
     * After setStopList this is the caller's own list, so clear empties that list too.
     */
    private List<Stop> stops;
    private LayoutInflater inflater;

    private class ViewHolder {
        TextView tv;
        ViewHolder(View view){
            tv = (TextView) view.findViewById(R.id.new_agency_list_txt);
        }
    }

    public NBStopListAdapter(Context c){
        stops = new ArrayList<>();
        inflater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        return stops.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the Stop, so callers index their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setStopList(ArrayList<Stop> list){
        stops = list;
        notifyDataSetChanged();
    }

    public void clear(){
        stops.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int pos, View conView, ViewGroup parent) {
        ViewHolder holder;
        // Inflate once per new row and keep the holder in the tag, so recycled rows reuse the
        // TextView already found.
        if (conView == null) {
            conView = inflater.inflate(R.layout.nb_agency_list, parent, false);
            holder = new ViewHolder(conView);
            conView.setTag(holder);
        }
        else {
            holder = (ViewHolder) conView.getTag();
        }

        // pos stays below getCount, which is the size of this same list.
        final Stop stop = stops.get(pos);
        holder.tv.setText(stop.getName());

        return conView;
    }
}
