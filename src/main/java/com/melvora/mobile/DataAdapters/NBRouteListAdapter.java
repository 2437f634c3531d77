/*
 * Feeds an Android list view with one text row per route, showing each route's title in the shared
 * nb_agency_list layout. setRouteList swaps in the caller's list and redraws, and getView reuses
 * recycled rows through a tag-held ViewHolder.
 */
package com.melvora.mobile.DataAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvora.mobile.Model.NBRouteList;
import com.melvora.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class NBRouteListAdapter extends BaseAdapter {

    /**
     * After setRouteList this is the caller's own list, not a copy.
     */
    private List<NBRouteList> routes;
    private LayoutInflater inflater;

    private class ViewHolder {
        TextView tv;
        ViewHolder(View view){
            tv = (TextView) view.findViewById(R.id.new_agency_list_txt);
        }
    }

    public NBRouteListAdapter(Context c){
        routes = new ArrayList<>();
        inflater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        return routes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the route, so callers use the index against their own
        // list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setRouteList(List<NBRouteList> list){
        routes = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int pos, View conView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated once and tagged with its holder, so later recycles skip the
        // findViewById lookup.
        if (conView == null) {
            conView = inflater.inflate(R.layout.nb_agency_list, parent, false);
            holder = new ViewHolder(conView);
            conView.setTag(holder);
        }
        else {
            holder = (ViewHolder) conView.getTag();
        }

        // When there are no routes, the row is returned without its text being set.
        if (routes != null && routes.size() > 0) {
            NBRouteList route = routes.get(pos);
            holder.tv.setText(route.getTitle());
        }
        return conView;
    }
}
