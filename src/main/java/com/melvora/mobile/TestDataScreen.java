/*
 * Screen for entering test location and key values. On create it starts FusedLocation and fills
 * the fields with fixed coordinates and the current key. setValues stores the text as a
 * "latitude,longitude" string and a test key in Constant, then reopens MainActivity with CLEAR_TOP
 * and closes this screen.
 */
package com.melvora.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melvora.mobile.common.Constant;
import com.melvora.mobile.tools.FusedLocation;

public class TestDataScreen extends Activity {

    EditText latitude, longitude, key;

    FusedLocation fused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fused = FusedLocation.getInstance(this.getApplicationContext());
        fused.start();
        setContentView(R.layout.test_data_screen);
        latitude = (EditText) findViewById(R.id.editText0);
        longitude = (EditText) findViewById(R.id.editText1);
        key = (EditText) findViewById(R.id.editText2);

        // initializing the values for test data
        latitude.setText("38.995165");
        longitude.setText("-76.937854");
        key.setText(Constant.getKey());

    }

    /**
     * Takes a View so it can serve as a click handler bound from the layout.
     */
    public void setValues(View v) {
        // set values
        Constant.setLatlong(latitude.getText().toString() + "," + longitude.getText().toString());
        Constant.setTestkey(key.getText().toString());

        if (latitude != null | longitude != null | key != null) {
            Intent intent = new Intent(TestDataScreen.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            this.finish();

        }
    }
}
