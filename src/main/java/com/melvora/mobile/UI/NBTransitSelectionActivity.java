/*
 * Shows one of four lists passed in the intent, marks the row whose name matches the passed value,
 * and returns the tapped row's position. The extras are tested in the order agency, route,
 * direction, stop, so only the first list present is shown. The names collected from each list
 * serve only to find the current row. The rows themselves come from each list's own adapter, or
 * for agencies from a plain ArrayAdapter over the names. The result is an index, so the caller
 * must read it against the same list it sent.
 */
package com.melvora.mobile.UI;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.melvora.mobile.DataAdapters.NBDirectionListDataAdapter;
import com.melvora.mobile.DataAdapters.NBRouteListAdapter;
import com.melvora.mobile.DataAdapters.NBStopListAdapter;
import com.melvora.mobile.Model.AgencyList;
import com.melvora.mobile.Model.Direction;
import com.melvora.mobile.Model.NBRouteList;
import com.melvora.mobile.Model.Stop;
import com.melvora.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker for the Transit tab. The intent carries one of the lists "agency_list", "route_list",
 * "direction_list" or "stop_list" and the current choice's name as "value"; the tapped row's index
 * goes back in the result extra "result".
 */
public class NBTransitSelectionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nb_transit_selection);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView list = findViewById(R.id.selection_list);
        Intent intent = getIntent();
        String value = intent.getStringExtra("value");
        List<String> names = new ArrayList<>();

        if (intent.hasExtra("agency_list")) {
            getSupportActionBar().setTitle(R.string.transit_agency);
            // The unchecked cast relies on the caller having put an ArrayList of this type under
            // the key.
            ArrayList<AgencyList> agencies = (ArrayList<AgencyList>) intent.getSerializableExtra("agency_list");
            for (AgencyList agency : agencies) {
                names.add(agency.getName());
            }
            // Agencies have no custom adapter; each name fills the text view of the row layout.
            list.setAdapter(new ArrayAdapter<>(this, R.layout.nb_agency_list, R.id.new_agency_list_txt, names));
        } else if (intent.hasExtra("route_list")) {
            getSupportActionBar().setTitle(R.string.transit_route);
            ArrayList<NBRouteList> routes = (ArrayList<NBRouteList>) intent.getSerializableExtra("route_list");
            for (NBRouteList route : routes) {
                names.add(route.getTitle());
            }
            NBRouteListAdapter adapter = new NBRouteListAdapter(this);
            adapter.setRouteList(routes);
            list.setAdapter(adapter);
        } else if (intent.hasExtra("direction_list")) {
            getSupportActionBar().setTitle(R.string.transit_direction);
            ArrayList<Direction> directions = (ArrayList<Direction>) intent.getSerializableExtra("direction_list");
            for (Direction direction : directions) {
                names.add(direction.getName());
            }
            NBDirectionListDataAdapter adapter = new NBDirectionListDataAdapter(this);
            adapter.setDirectionList(directions);
            list.setAdapter(adapter);
        } else if (intent.hasExtra("stop_list")) {
            getSupportActionBar().setTitle(R.string.transit_stop);
            ArrayList<Stop> stops = (ArrayList<Stop>) intent.getSerializableExtra("stop_list");
            for (Stop stop : stops) {
                names.add(stop.getName());
            }
            NBStopListAdapter adapter = new NBStopListAdapter(this);
            adapter.setStopList(stops);
            list.setAdapter(adapter);
        }

        // Marks the current choice and scrolls to it.
        int current = names.indexOf(value);
        // The name is looked up with indexOf. A missing or unmatched value gives -1 and no row is
        // marked; with none of the four extras, names stays empty and the same happens. When two
        // rows share a name, the first one is marked.
        if (current >= 0) {
            list.setItemChecked(current, true);
            // setSelection scrolls the list so the marked row is in view.
            list.setSelection(current);
        }

        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent result = new Intent();
            // position is the row's index in the adapter. For example, tapping the third stop
            // returns 2.
            result.putExtra("result", position);
            setResult(RESULT_OK, result);
            finish();
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the screen without setting a result.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
