/*
 * Shows a feedback form and sends its text as an email through whatever mail app the user picks in
 * a chooser. The send button leads to sendFeedback. If the message is not empty, it joins the
 * message with a details block from getDeviceinfo. That block holds the sender name, the stop
 * details passed in the launching intent, and the device and app version. After a successful
 * hand-off the activity finishes.
 */
package com.melvora.mobile.UI;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvora.mobile.R;

public class NBFeedBackSelectedStop extends AppCompatActivity {
	private Button btn;
	private EditText name;
	private EditText msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// These ids must exist in R.layout.feedback; the casts assume a Button and two EditTexts
		// there.
		btn = (Button) findViewById(R.id.feedback_button);
		name = (EditText) findViewById(R.id.feedback_name);
		msg = (EditText) findViewById(R.id.feedback_msg);
		
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendFeedback();
			}
		});
	}

	/**
	 * Builds the text appended after the user's message, one "Label: value" per line, with no
	 * trailing newline after the app version.
	 */
	private String getDeviceinfo() {
		StringBuffer strbuff = new StringBuffer();
		String lineSep = "\n";
		// Two leading newlines leave a blank line between the user's message and this block.
		strbuff.append(lineSep);
		strbuff.append(lineSep);
		strbuff.append("Name of Sender: ").append(name.getText()).append(lineSep);
		// The four stop fields come from string extras of the launching intent; a missing extra is
		// appended as the text "null".
		strbuff.append("Agency: ").append(getIntent().getStringExtra("agency")).append(lineSep);
		strbuff.append("Route: ").append(getIntent().getStringExtra("route")).append(lineSep);
		strbuff.append("Stop: ").append(getIntent().getStringExtra("stop")).append(lineSep);
		strbuff.append("Time: ").append(getIntent().getStringExtra("time")).append(lineSep);
		strbuff.append("MODEL: ").append(Build.MODEL).append(lineSep);
		strbuff.append("MANUFACTURER: ").append(Build.MANUFACTURER).append(lineSep);
		// SDK_INT is the numeric API level, so a device on API 33 reports "OS Version: 33", not a
		// release name.
		strbuff.append("OS Version: ").append(String.valueOf(Build.VERSION.SDK_INT)).append(lineSep);
		strbuff.append("App version: ").append(getVersionName());
		return strbuff.toString();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemIdSelected = item.getItemId();
		// The toolbar up arrow closes this screen, and then the event still goes on to the
		// superclass.
		if(itemIdSelected == android.R.id.home){
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void sendFeedback(){
		String strMsg = msg.getText().toString();
		// An empty message is refused with the feedback_error toast, and nothing is sent.
		if(strMsg != null && !strMsg.equals("")){
			Intent intent = new Intent(android.content.Intent.ACTION_SENDTO);
			// A mailto URI with ACTION_SENDTO limits the chooser to apps that handle email
			// addresses.
			intent.setData(Uri.fromParts("mailto", "support@mailhost.example", null));
			intent.putExtra(Intent.EXTRA_SUBJECT, "NextBus Android feedback");
			intent.putExtra(Intent.EXTRA_TEXT,strMsg+getDeviceinfo());
			try {
				// finish runs only after the chooser starts, so when no mail app exists the form
				// stays open with the text kept.
				startActivity(Intent.createChooser(intent, "Sending feedback..."));
				finish();
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
			}
		}
		else{
			showMsg(getString(R.string.feedback_error));
		}
	}
	
	/**
	 * Reads the app's own versionName from the PackageManager for the feedback body.
	 */
	private String getVersionName() {
		PackageInfo appInfo = null;
		try {
			appInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appInfo.versionName;
	}
	
	/**
	 * Uses a long toast so the validation error stays visible longer than the short no-client
	 * toast.
	 */
	private void showMsg(String value) {
		Toast.makeText(this, value, Toast.LENGTH_LONG).show();
	}
}
