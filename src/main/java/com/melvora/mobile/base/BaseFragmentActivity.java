package com.melvora.mobile.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvora.mobile.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import java.text.DateFormat;
import java.util.Date;

/**
 * Helpers shared by the older screens: toasts, the wait dialog, an error alert and date/time text.
 * Callers use some of them from worker threads, so each one runs its views on the UI thread.
 */
public class BaseFragmentActivity extends AppCompatActivity {
	private static boolean picassoReady = false;
	private ProgressDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Picasso 2.5.2 takes its OkHttp 2 downloader whenever com.squareup.okhttp is on the class
		// path, but that OkHttp is 1.6.0 here (HttpCalls needs it): the screens' Picasso loads over
		// the platform's HttpURLConnection instead.
		if (!picassoReady) {
			Picasso.setSingletonInstance(new Picasso.Builder(getApplicationContext())
					.downloader(new UrlConnectionDownloader(getApplicationContext())).build());
			picassoReady = true;
		}
	}

	public void showToast(final Context context, final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	public void showToastShort(final Context context, final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showWait() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (waitDialog == null && !isFinishing()) {
					waitDialog = ProgressDialog.show(BaseFragmentActivity.this, null, getString(R.string.pls_wait), true, true);
				}
			}
		});
	}

	public void hideWait() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (waitDialog != null) {
					waitDialog.dismiss();
					waitDialog = null;
				}
			}
		});
	}

	public void showAlerts(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!activity.isFinishing()) {
					new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.unable_msg))
							.setPositiveButton(R.string.ok, null).show();
				}
			}
		});
	}

	public String getDate() {
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date());
	}

	public String getTime(long time) {
		return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time));
	}
}
