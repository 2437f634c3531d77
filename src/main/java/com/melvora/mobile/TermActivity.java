/*
 * Shows the terms text from TermData and records the user's answer in shared preferences as code 1
 * for accept or 2 for decline. It then finishes, returning to SplashScreen, whose onResume acts on
 * the stored code. The back key counts as declining.
 */
package com.melvora.mobile;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvora.mobile.common.TermData;
import com.melvora.mobile.data.MySharedPref;

public class TermActivity extends FragmentActivity {
    private TermData data;
    private Button decline, _continue;
    private TextView term;
    private MySharedPref pref = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = MySharedPref.getInstance(this);
        setContentView(R.layout.term_activity);

        data = new TermData(this);
        decline = (Button) this.findViewById(R.id.exit_application);
        _continue = (Button) this.findViewById(R.id.continue_app);
        term = (TextView) this.findViewById(R.id.term_and_conditions);
        term.setText(data.getNextBusTerm());

        decline.setOnClickListener(action);
        _continue.setOnClickListener(action);
    }

    @Override
    public void onBackPressed() {
        // Storing 2 makes SplashScreen close the app and reset the code to 0.
        pref.setTerm(2);
        finish();
    }

    private View.OnClickListener action = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves both buttons and tells them apart by view id; clicks from other
            // views do nothing.
            if (v.getId() == decline.getId()) {
                // decline and exit the application.
                pref.setTerm(2);
                finish();

            } else if (v.getId() == _continue.getId()) {
                // considered as accepted and continuing with application
                pref.setTerm(1);
                finish();

            }

        }

    };

}
