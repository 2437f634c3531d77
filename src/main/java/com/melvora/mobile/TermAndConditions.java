/*
 * Lists the app version and offers two buttons, each opening a TermDialog for one set of terms.
 * Which terms to show is passed as the "Message" argument and also used as the fragment tag. The
 * up arrow finishes the screen.
 */
package com.melvora.mobile;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvora.mobile.base.BaseFragmentActivity;
import com.melvora.mobile.common.Constant;
import com.melvora.mobile.fragments.TermDialog;

public class TermAndConditions extends BaseFragmentActivity {
    Button google, nextbus;
    TextView googleTermText, app_name;
    TermDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.term_and_conditions);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        googleTermText = (TextView) this.findViewById(R.id.google_termText);
        app_name = (TextView) this.findViewById(R.id.app_name);
        // The title string is followed by " version " and the value from Constant.getAppVersion().
        app_name.setText(getString(R.string.nextbus_term_title) + " version " + Constant.getAppVersion());
        google = (Button) this.findViewById(R.id.show_googleterm);
        nextbus = (Button) this.findViewById(R.id.show_nextbusterm);

        google.setOnClickListener(action);
        nextbus.setOnClickListener(action);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the screen, and the call still goes on to super.
        if (item.getItemId() == android.R.id.home) {
            this.finish();

        }
        return super.onOptionsItemSelected(item);
    }

    private View.OnClickListener action = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each click builds a new TermDialog, and the "dialog" field keeps only the latest
            // one.
            if (v.getId() == google.getId()) {
                dialog = new TermDialog();
                dialog.show(getSupportFragmentManager(), "Google");
                Bundle b = new Bundle();
                b.putString("Message", "Google");
                dialog.setArguments(b);
            } else if (v.getId() == nextbus.getId()) {

                dialog = new TermDialog();
                dialog.show(getSupportFragmentManager(), "Nextbus");
                Bundle b = new Bundle();
                b.putString("Message", "Nextbus");
                dialog.setArguments(b);

            }

        }

    };
}
