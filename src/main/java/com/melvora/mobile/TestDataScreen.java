package com.melvora.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melvora.mobile.common.Constant;
import com.melvora.mobile.tools.FusedLocation;

/**
 * Test screen that overrides the location and key held in Constant, then restarts MainActivity.
 */
public class TestDataScreen extends Activity {

    EditText et0, et1, et2;

    FusedLocation fused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fused = FusedLocation.getInstance(this.getApplicationContext());
        fused.start();
        setContentView(R.layout.test_data_screen);
        et0 = (EditText) findViewById(R.id.editText0);
        et1 = (EditText) findViewById(R.id.editText1);
        et2 = (EditText) findViewById(R.id.editText2);

        // initializing the values for test data
        et0.setText("38.995165");
        et1.setText("-76.937854");
        et2.setText(Constant.getKey());

    }

    public void setValues(View v) {
        // set values
        Constant.setLatlong(et0.getText().toString() + "," + et1.getText().toString());
        Constant.setTestkey(et2.getText().toString());

        if (et0 != null | et1 != null | et2 != null) {
            Intent intent = new Intent(TestDataScreen.this, MainActivity.class);
            // CLEAR_TOP brings an existing MainActivity forward so it can pick up the new values.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            this.finish();

        }
    }
}
