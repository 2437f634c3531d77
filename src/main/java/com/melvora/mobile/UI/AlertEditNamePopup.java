/*
 * Shows an edit box filled with the alert's current text. Save, or the keyboard's done action,
 * trims the entry, reschedules and stores the alarm under it, tells the listener the position and
 * dismisses. Cancel only dismisses and notifies. Each dismissal is passed on to the host activity
 * when that activity listens for dismissals.
 */
package com.melvora.mobile.UI;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.melvora.mobile.DataAdapters.NBAlarmDataAdapter;
import com.melvora.mobile.Model.NBScheduleAlarmData;
import com.melvora.mobile.R;
import com.melvora.mobile.Util.Constants;
import com.melvora.mobile.Util.NBAlarmManager;
import com.melvora.mobile.Util.NBSharedPreferences;

/**
 * Dialog for renaming a scheduled alert. Arguments must hold "editAlarm" as NBScheduleAlarmData
 * JSON. setCloseListener must be called before showing, because save and cancel both call the
 * listener; NBAlertsList calls it again when the system recreates the dialog.
 */
public class AlertEditNamePopup extends DialogFragment {

    private EditText alert_name;
    private NBSharedPreferences sharedPrefrences;
    /**
     * Parsed in onCreate. If the key is absent, it stays null and onCreateView then throws on
     * reading alarmText.
     */
    NBScheduleAlarmData alertData;
    DialogFragmentCloseListener closeListener;
    /**
     * Not kept in saved state; only setCloseListener sets it.
     */
    int position;
    public NBAlarmDataAdapter dataAdapter;

    public void setCloseListener(DialogFragmentCloseListener callee, int position) {
        this.closeListener = callee;
        this.position = position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPrefrences = NBSharedPreferences.getInstance(getActivity());
        final Bundle bundle = this.getArguments();
        // getArguments() must not be null, because containsKey is called on it directly.
        if (bundle.containsKey("editAlarm")) {
            String editAlarm = bundle.getString("editAlarm");
            Gson gson = new Gson();
            alertData = gson.fromJson(editAlarm, NBScheduleAlarmData.class);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.alertname_popup, container, false);
        final TextView title = view.findViewById(R.id.alert_rename_title);
        title.clearFocus();
        final Button alert_save = view.findViewById(R.id.alert_save);
        final Button alert_cancel = view.findViewById(R.id.alert_cancel);
        alert_name = view.findViewById(R.id.alert_name);

        // A null or empty name leaves the field blank.
        if (alertData.alarmText != null && !alertData.alarmText.isEmpty()) {
            alert_name.setText(alertData.alarmText);
        }


        alert_save.setOnClickListener(v -> renameAlert());
        // Dismissal comes before the callback, so the listener runs with the dialog already
        // closing.
        alert_cancel.setOnClickListener(v -> {
            Log.d("EDIT ALERT:", "\t Cancel");
            AlertEditNamePopup.this.dismiss();
            closeListener.cancelNameChange();
        });
        alert_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false lets the editor also carry out its default done handling, such
                // as hiding the keyboard.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    renameAlert();
                }
                return false;
            }
        });
        return view;
    }


    /**
     * The alarm is stored and rescheduled before the listener is called and before dismissal, so
     * the listener already sees the updated stored alarm.
     */
    private void renameAlert() {
        String newName = alert_name.getText().toString();
        renameAlert(alertData, newName);

        closeListener.handleNameChange(position);

        AlertEditNamePopup.this.dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        // The dismissal is passed on only when the host activity implements OnDismissListener;
        // other hosts get nothing.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    public interface DialogFragmentCloseListener {
        void handleNameChange(int position);

        void cancelNameChange();
    }


    /**
     * Changes alertData in place. For example, "  Work  " becomes "Work", and an all-space entry
     * is saved as an empty name. The old schedule is cancelled before the alarm is stored and set
     * again, in that order.
     */
    private void renameAlert(NBScheduleAlarmData alarm, String newName) {
        if (newName != null) {
            newName = newName.trim();
        }
        alarm.alarmText = newName;
        NBAlarmManager.cancelAlarm(getActivity(), alarm);
        sharedPrefrences.updateAlarm(alarm, Constants.getUrl2());
        NBAlarmManager.setAlert(getActivity(), alarm);
    }
}
