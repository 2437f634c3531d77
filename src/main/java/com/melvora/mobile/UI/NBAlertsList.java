package com.melvora.mobile.UI;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.swipe.util.Attributes;
import com.melvora.mobile.DataAdapters.NBAlarmDataAdapter;
import com.melvora.mobile.R;

/**
 * Lists the stored alerts. Rows swipe open to rename or delete an alert, and a tap opens it in
 * NBEditAlert. The list is read again on every resume, so edits made there show on return.
 */
public class NBAlertsList extends BaseActivity implements NBAlarmDataAdapter.AlertsListChanges {
    @BindView(R.id.no_data)
    LinearLayout noDataScreen;
    @BindView(R.id.recycler_view_alerts)
    RecyclerView alertsListV;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private NBAlarmDataAdapter alertsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nb_alerts_list);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.more_alerts);

        alertsAdapter = new NBAlarmDataAdapter(this);
        alertsAdapter.setMode(Attributes.Mode.Single);
        alertsAdapter.alertsListener = this;
        alertsListV.setLayoutManager(new LinearLayoutManager(this));
        alertsListV.addItemDecoration(new VerticalDividerItemDecoration(this));
        alertsListV.setAdapter(alertsAdapter);
        // A rename popup recreated with this screen reports to the new adapter.
        Fragment popup = getSupportFragmentManager().findFragmentByTag("dialog");
        if (popup instanceof AlertEditNamePopup) {
            ((AlertEditNamePopup) popup).setCloseListener(alertsAdapter.popupCloseListener, ((AlertEditNamePopup) popup).position);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        alertsAdapter.refreshAlertsData();
        alertsAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the adapter each time it reloads the alerts.
     */
    @Override
    public void alertsListChanges() {
        if (alertsAdapter.getItemCount() == 0) {
            noDataScreen.setVisibility(View.VISIBLE);
        } else {
            noDataScreen.setVisibility(View.GONE);
        }
    }
}
