/*
 * Lets the user create or edit a scheduled alert for one route, stop and direction by picking a
 * time, weekdays and a name. onCreate binds the views and shows the light or dark name field by
 * theme. The first onResume builds the alert from JSON in the "editAlarm" extra or from route and
 * stop extras plus the current time, and setupScreen copies it onto the time picker and seven day
 * buttons. The day string is a comma list of button indexes, 0 being Monday. Submit cancels the
 * old alarm, copies the screen back into the alert, stores it through NBSharedPreferences and
 * schedules it through NBAlarmManager.
 */
package com.melvora.mobile.UI;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.melvora.mobile.Model.NBScheduleAlarmData;
import com.melvora.mobile.R;
import com.melvora.mobile.Util.Constants;
import com.melvora.mobile.Util.NBAlarmManager;
import com.melvora.mobile.Util.NBSharedPreferences;

import java.lang.reflect.Field;
import java.util.Calendar;

public class NBEditAlert extends BaseActivity {
    /**
     * Created in onCreate and used by onResume to parse the "editAlarm" extra.
     */
    private Gson gson;
    // Declare Variables
    private NBSharedPreferences sharedPreferences;
    private static final String TAG = "NBEditAlert";
    @BindView(R.id.timePicker)
    TimePicker picker;
    /**
     * True when onResume built a fresh alert, so setAlert adds it to the stored alarms instead of
     * updating an existing one.
     */
    private boolean newAlert = false;
    @BindView(R.id.submitButton)
    Button submitButton;
    @BindView(R.id.alert_day_mo)
    AlertDayButton alertDayMo;
    @BindView(R.id.alert_day_tu)
    AlertDayButton alertDayTu;
    @BindView(R.id.alert_day_we)
    AlertDayButton alertDayWe;
    @BindView(R.id.alert_day_th)
    AlertDayButton alertDayTh;
    @BindView(R.id.alert_day_fr)
    AlertDayButton alertDayFr;
    @BindView(R.id.alert_day_sa)
    AlertDayButton alertDaySa;
    @BindView(R.id.alert_day_su)
    AlertDayButton alertDaySu;
    @BindView(R.id.edit_alert_screen)
    LinearLayout alertScreen;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.alert_name)
    EditText alertNameLight;
    @BindView(R.id.alert_name_floatlabel)
    TextInputLayout textInputLayout;
    @BindView(R.id.alert_name_dark)
    EditText alertNameDark;
    @BindView(R.id.alert_name_floatlabel_dark)
    TextInputLayout textInputLayoutDark;

    /**
     * Whichever of the light or dark name fields onCreate left visible; every later read and write
     * of the alert name goes through it.
     */
    private EditText selectedAlertName;

    private Bundle bundle;
    /**
     * Null until the first onResume; once it is set, later resumes skip rebuilding it.
     */
    private NBScheduleAlarmData alert;
    /**
     * The index is the day number written to alert.day, 0 for Monday through 6 for Sunday, filled
     * by setupButtons.
     */
    private AlertDayButton[] dayButtons = new AlertDayButton[7];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        gson = new Gson();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nb_alerts);
        // Binding must follow setContentView, since every @BindView id is looked up in the
        // inflated layout and a missing one throws.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Retrieve route preferences
        sharedPreferences = NBSharedPreferences.getInstance(this);

        // Style
        if("light".equals(preferences.getTheme())){
            // Only the exact theme "light" reaches here; any other value, null included, shows the
            // dark field instead.
            textInputLayoutDark.setVisibility(View.GONE);
            textInputLayout.setVisibility(View.VISIBLE);
            selectedAlertName = alertNameLight;
        }
        else {
            textInputLayout.setVisibility(View.GONE);
            textInputLayoutDark.setVisibility(View.VISIBLE);
            selectedAlertName = alertNameDark;
        }

        // Returning false after hiding the keyboard leaves the default Done handling in place.
        selectedAlertName.setOnEditorActionListener((v, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard(selectedAlertName);
            }
            return false;
        });
    }

    /** **\
     *      Activity Lifecycle
     */
    @Override
    protected void onResume() {
        // The alert is built from the intent on the first resume only, so a later resume keeps
        // the unsaved edits on screen.
        super.onResume();
        if (alert != null) {
            return;
        }
        //retrieving all necessary data from intent
        bundle = getIntent().getExtras();
        // Editing existing alarm
        if(bundle.containsKey("editAlarm")) {
            getSupportActionBar().setTitle(R.string.editalert);
            newAlert = false;
            // The extra is a JSON copy of NBScheduleAlarmData, so the restored alert keeps the
            // stored time, days and name that setupScreen then shows.
            alert = gson.fromJson(getIntent().getStringExtra("editAlarm"), NBScheduleAlarmData.class);
        } else { // Creating new alarm
            newAlert=true;
            getSupportActionBar().setTitle(R.string.newalert);
            String routeId = bundle.getString("routeId");
            String routeName = bundle.getString("routeName");
            String stopId = bundle.getString("stopId");
            String stopName = bundle.getString("stopName");
            alert = new NBScheduleAlarmData();
            // Initialize alert time to current time
            Calendar calendar = Calendar.getInstance();
            alert.hours = calendar.get(Calendar.HOUR_OF_DAY);
            alert.mins = calendar.get(Calendar.MINUTE);
            // Calendar numbers Sunday as 1 through Saturday as 7; dayToNBDay converts that to this
            // screen's day numbering before it is stored as a one-day string.
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            alert.day = String.valueOf(NBAlarmManager.dayToNBDay(day));
            // Transferring ids from intent to alert
            alert.setAgencyId(bundle.getString("agencyId"));
            alert.setAgencyName(bundle.getString("agencyName"));
            alert.setRouteId(routeId);
            alert.setRouteName(routeName);
            alert.setStopId(stopId);
            alert.setStopName(stopName);
            alert.setDirectionId(bundle.getString("directionId"));
            alert.setDirectionName(bundle.getString("directionName"));
            // Joins the three ids with commas: route "12", stop "345" and direction "1" give
            // "12,345,1". A missing extra appears as "null" in its slot.
            alert.busUniqueKey = alert.getRouteId() + "," + alert.getStopId() + "," + alert.getDirectionId();
        }
        setupScreen();
    }

    /**
     *      Setup Methods
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so all menu selections count as handled; only Up acts,
        // closing the screen without saving.
        int itemId = item.getItemId();
        if(itemId == android.R.id.home){
            finish();
        }
        return true;
    }

    // Setup button listeners and booleans
    private void setupScreen() {
        // Fills the name field from the alert, where null gives an empty field, and clears focus
        // so the field does not start focused.
        selectedAlertName.setText(alert.alarmText);
        selectedAlertName.clearFocus();

        styleTimePicker();

        // initialize alert time
        setTime(alert);
        // initialize alert days
        setSelectedDays(alert);

        // Hide the keyboard if they click out.
        alertScreen.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    hideKeyboard(v);
                }
            }
        });

        // Submit saves and closes at once; its enabled state changes only through
        // refreshSubmitState when a day button is tapped.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAlert();
            }
        });

    }

    private void styleTimePicker() {
        NumberPicker hourPicker;
        NumberPicker minPicker;
        NumberPicker amPmPicker;

        // Style Time Picker
        int hourId = Resources.getSystem().getIdentifier("hour", "id", "android");
        // The hour, minute and AM/PM spinners are platform-internal views found by their system id
        // names; getIdentifier returns 0 for a name the platform lacks, and findViewById then
        // gives null.
        hourPicker = picker.findViewById(hourId);
        int minId = Resources.getSystem().getIdentifier("minute", "id", "android");
        minPicker = picker.findViewById(minId);
        int amPmId = Resources.getSystem().getIdentifier("amPm", "id", "android");
        amPmPicker = picker.findViewById(amPmId);

        // Each spinner is passed on without a null check, so this relies on the platform
        // TimePicker layout containing all three ids.
        stylePickerColor(hourPicker);
        stylePickerColor(minPicker);
        stylePickerColor(amPmPicker);
    }

    // Change number picker color
    private void stylePickerColor(NumberPicker picker) {
        int count = picker.getChildCount();
        for(int i = 0; i < count; i++) {
            try {
                // mSelectionDivider is a private NumberPicker field reached by reflection;
                // getDeclaredField searches only the picker's exact class, so a subclass or a
                // platform without that field throws NoSuchFieldException.
                Field f = picker.getClass().getDeclaredField("mSelectionDivider");
                f.setAccessible(true);
                f.set(picker, new ColorDrawable(getResources().getColor(R.color.nbColorHighlight)));
            } catch (NoSuchFieldException e) {
                // Each failure is only logged, which leaves the default divider and lets the
                // screen open normally.
                Log.w("DAY PICKER:", "Can't set picker divider color: " + e.getLocalizedMessage());
            }
            catch (IllegalAccessException e) {
                Log.w("DAY PICKER:", "Can't set picker divider color: " + e.getLocalizedMessage());
            }
            catch (IllegalArgumentException e) {
                Log.w("DAY PICKER:", "Can't set picker divider color: " + e.getLocalizedMessage());
            }
        }
    }

    // Sets the time on the time picker
    private void setTime(NBScheduleAlarmData alertTime) {
        // API 23 added setHour and setMinute; older releases have only setCurrentHour and
        // setCurrentMinute, which take the same 0 to 23 hour values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            picker.setHour(alertTime.hours);
            picker.setMinute(alertTime.mins);
        } else {
            picker.setCurrentHour(alertTime.hours);
            picker.setCurrentMinute(alertTime.mins);
        }
    }

    // Initialize selected days based on alarm
    private void setSelectedDays(NBScheduleAlarmData alarm) {
        // Clears every button and reattaches its listener first, so only the days listed in
        // alarm.day end up selected.
        setupButtons();

        // Everyday or Multiple
        if(alarm.day.equals("Everyday")) {
            // The word "Everyday" is rewritten to all seven indexes, so the alert saved later
            // carries the comma form.
            alarm.day = "0,1,2,3,4,5,6";
            alertDayMo.setSelected(true);
            alertDayTu.setSelected(true);
            alertDayWe.setSelected(true);
            alertDayTh.setSelected(true);
            alertDayFr.setSelected(true);
            alertDaySa.setSelected(true);
            alertDaySu.setSelected(true);
        }
        // Each comma-separated entry that is a single digit from 0 to 6 selects the button at that
        // index; entries such as "7", " 2" or an empty string are ignored. For "0,4", Monday and
        // Friday are selected.
        for(String s : alarm.day.split("\\,")) {
            if(s.matches("[0-6]")){
                dayButtons[Integer.parseInt(s)].setSelected(true);
            }
        }
    }

    // Build the selected days in alarm format
    private String getSelectedDays() {
        String selectedDays= "";
        int val = 0;
        for(AlertDayButton b : dayButtons) {
            // Adds a comma before each selected index, then strips the leading comma: Monday and
            // Wednesday give ",0,2" and then "0,2". With no day selected the result is an empty
            // string.
            selectedDays = selectedDays.concat((b.isSelected() ? ("," + String.valueOf(val)) : ""));
            val ++;
        }
        return selectedDays.replaceAll("^,", "").replaceAll(",$", "");
    }

    // Initialize days of week buttons
    private void setupButtons() {
        // setup day of the week buttons
        dayButtons[0] = alertDayMo;
        dayButtons[1] = alertDayTu;
        dayButtons[2] = alertDayWe;
        dayButtons[3] = alertDayTh;
        dayButtons[4] = alertDayFr;
        dayButtons[5] = alertDaySa;
        dayButtons[6] = alertDaySu;

        int i = 0;
        for(AlertDayButton button : dayButtons) {
            setDayButtonListener(button, i);
            // Every button starts unselected; the caller then selects days from the alert's day
            // string.
            button.setSelected(false);
            i++;
        }
    }

    private void setDayButtonListener(final Button button, int day){
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears focus from the name field and time picker, flips this day, then re-checks
                // whether submit can be pressed.
                selectedAlertName.clearFocus();
                picker.clearFocus();
                button.setSelected(!button.isSelected());
                refreshSubmitState();
            }
        });
    }

    private void refreshSubmitState() {
        // Disables submit first, then enables it on the first selected day found, so submit is
        // enabled exactly when at least one day is selected.
        submitButton.setEnabled(false);
        for(AlertDayButton button : dayButtons) {
            if(button.isSelected()) {
                submitButton.setEnabled(true);
            break;
            }
        }
    }

    void setAlert() {
        Log.d("EDIT ALERT", "\t setAlert");

        // Cancels while the alert still holds its previous time, days and pending intent id,
        // before any of them are overwritten below.
        NBAlarmManager.cancelAlarm(this, alert);
        // Get time from time picker
        int hour,minute;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hour = picker.getHour();
            minute = picker.getMinute();
        } else {
            hour = picker.getCurrentHour();
            minute = picker.getCurrentMinute();
        }

        // Update alert time
        alert.hours = hour;
        alert.mins = minute;
        // A comma list of selected indexes, for example "0,2" for Monday and Wednesday.
        alert.day = getSelectedDays();
        alert.alarmText = selectedAlertName.getText().toString().trim();

        // Casting the millisecond clock to int keeps only its low 32 bits, so the id can be
        // negative. A new id is taken on every save, after the old one was used for cancelling.
        alert.mPendingIntentId = (int)System.currentTimeMillis();

        // Save new alarm to shared preferences and schedule new alarm
        if(newAlert) {
            // newAlert decides between adding and updating the stored alarm; the alarm is
            // scheduled in both cases.
            sharedPreferences.addScheduleAlarm(alert, Constants.getUrl2());
        } else {
            sharedPreferences.updateAlarm(alert, Constants.getUrl2());
        }
        NBAlarmManager.setAlert(this, alert);
        Log.d("NBAlarmMngr:\t"," setting alrm to  nbDay:" + alert.day + " hour:" + alert.hours + " minutes:" + alert.mins);
        // Return to stop detail screen
        finish();
    }

    public void hideKeyboard(View v){
        Log.d("EDITALERT", "\t hide keyboard");
        // Uses the given view's window token, so v must be attached to a window for the keyboard
        // to be hidden.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
