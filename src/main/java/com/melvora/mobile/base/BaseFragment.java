/*
 * Posts every view action through a Handler on the main looper, so it doesn't matter which thread
 * calls. One wait dialog per fragment is held in waitDialog between showWait and hideWait. The
 * date and time helpers use the device locale's medium date and short time styles.
 */
package com.melvora.mobile.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melvora.mobile.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * The same helpers as BaseFragmentActivity for the older screens' fragments. Callers use some of
 * them from worker threads, so each one runs its views on the main thread.
 */
public class BaseFragment extends Fragment {
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	/**
	 * At most one dialog: showWait does nothing while one is open, and hideWait clears it so the
	 * next showWait can open another.
	 */
	private ProgressDialog waitDialog;

	public void showToast(final FragmentActivity activity, final String msg) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	public void showToastShort(final FragmentActivity activity, final String msg) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showWait(final String msg) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				FragmentActivity activity = getActivity();
				// Skipped when the fragment is detached or its activity is finishing, since the
				// post may run after either.
				if (waitDialog == null && isAdded() && activity != null && !activity.isFinishing()) {
					waitDialog = ProgressDialog.show(activity, null, msg, true, true);
				}
			}
		});
	}

	public void hideWait() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (waitDialog != null) {
					waitDialog.dismiss();
					waitDialog = null;
				}
			}
		});
	}

	public void showAlerts(FragmentActivity activity) {
		showAlerts(activity, activity.getString(R.string.unable_msg));
	}

	public void showAlerts(final FragmentActivity activity, final String msg) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// No dialog on a finishing activity, as the post can run after it starts
				// finishing.
				if (!activity.isFinishing()) {
					new AlertDialog.Builder(activity).setMessage(msg)
							.setPositiveButton(R.string.ok, null).show();
				}
			}
		});
	}

	public String getDate() {
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date());
	}

	/**
	 * time is in milliseconds since the epoch.
	 */
	public String getTime(long time) {
		return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time));
	}
}
