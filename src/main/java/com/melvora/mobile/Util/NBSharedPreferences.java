package com.melvora.mobile.Util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.melvora.mobile.Model.NBScheduleAlarmData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's settings and stored alerts, in one private preference file. Alert lists are kept as
 * Gson JSON under the key the caller passes (Constants.getUrl2()).
 */
public class NBSharedPreferences {

    private static final String FILE = "nb_preferences";
    private static final String SHOW_WHATS_NEW = "showWhatsNew";
    private static final String THEME = "theme";
    private static final String REFRESH_TIME = "refreshTime";
    private static final String DISTANCE = "distance";
    private static final String OPEN_TAB = "navigationBarOpenTab";
    private static final String AGENCY = "selectedAgency";
    private static final String ROUTE = "selectedRoute";
    private static final String DIRECTION = "selectedDirection";
    private static final String STOP = "selectedStop";
    private static final String NB2_AGENCY = "nb2Agency_";

    // Refresh interval in seconds and nearby search radius in metres.
    private static final int DEFAULT_REFRESH_TIME = 20;
    private static final int DEFAULT_DISTANCE = 1050;

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private NBSharedPreferences(Context context) {
        preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static NBSharedPreferences getInstance(Context context) {
        return new NBSharedPreferences(context);
    }

    /**
     * True until setShowWhatsNew(false).
     */
    public boolean showWhatsNew() {
        return preferences.getBoolean(SHOW_WHATS_NEW, true);
    }

    public void setShowWhatsNew(boolean show) {
        preferences.edit().putBoolean(SHOW_WHATS_NEW, show).apply();
    }

    /**
     * "light" or "dark"; "light" when unset.
     */
    public String getTheme() {
        return preferences.getString(THEME, "light");
    }

    public void setTheme(String theme) {
        preferences.edit().putString(THEME, theme).apply();
    }

    /**
     * Refresh interval in seconds.
     */
    public int getTime() {
        return preferences.getInt(REFRESH_TIME, DEFAULT_REFRESH_TIME);
    }

    public void setTime(int seconds) {
        preferences.edit().putInt(REFRESH_TIME, seconds).apply();
    }

    /**
     * The same refresh interval in milliseconds.
     */
    public long getUpdateTime() {
        return getTime() * 1000L;
    }

    /**
     * Nearby search radius in metres.
     */
    public int getUpdatedDistance() {
        return preferences.getInt(DISTANCE, DEFAULT_DISTANCE);
    }

    public void setUpdatedDistance(int metres) {
        preferences.edit().putInt(DISTANCE, metres).apply();
    }

    /**
     * The tab Home opens on at its next start, or null.
     */
    public String getNavigationBarOpenTab() {
        return preferences.getString(OPEN_TAB, null);
    }

    public void setNavigationBarOpenTab(String tab) {
        preferences.edit().putString(OPEN_TAB, tab).apply();
    }

    public int getSelectedAgency() {
        return preferences.getInt(AGENCY, 0);
    }

    public void setSelectedAgency(int position) {
        preferences.edit().putInt(AGENCY, position).apply();
    }

    public int getSelectedRoute() {
        return preferences.getInt(ROUTE, 0);
    }

    public void setSelectedRoute(int position) {
        preferences.edit().putInt(ROUTE, position).apply();
    }

    public int getSelectedDir() {
        return preferences.getInt(DIRECTION, 0);
    }

    public void setSelectedDir(int position) {
        preferences.edit().putInt(DIRECTION, position).apply();
    }

    public int getSelectedStop() {
        return preferences.getInt(STOP, 0);
    }

    public void setSelectedStop(int position) {
        preferences.edit().putInt(STOP, position).apply();
    }

    /**
     * The redirect URL saved for the agency id, or null.
     */
    public String getNB2Agency(String agencyId) {
        return preferences.getString(NB2_AGENCY + agencyId, null);
    }

    public void setNB2Agency(String agencyId, String redirectUrl) {
        preferences.edit().putString(NB2_AGENCY + agencyId, redirectUrl).apply();
    }

    public List<NBScheduleAlarmData> getAlarmDataList(String key) {
        return new ArrayList<>(Arrays.asList(gson.fromJson(preferences.getString(key, "[]"), NBScheduleAlarmData[].class)));
    }

    private List<NBScheduleAlarmData> without(NBScheduleAlarmData alert, String key) {
        List<NBScheduleAlarmData> alerts = new ArrayList<>();
        for (NBScheduleAlarmData stored : getAlarmDataList(key)) {
            if (!alert.busUniqueKey.equals(stored.busUniqueKey)) {
                alerts.add(stored);
            }
        }
        return alerts;
    }

    private void saveAlarmDataList(List<NBScheduleAlarmData> alerts, String key) {
        preferences.edit().putString(key, gson.toJson(alerts)).apply();
    }

    /**
     * The stored alert with this busUniqueKey, or null.
     */
    public NBScheduleAlarmData getAlarmData(String busUniqueKey, String key) {
        for (NBScheduleAlarmData alert : getAlarmDataList(key)) {
            if (alert.busUniqueKey != null && alert.busUniqueKey.equals(busUniqueKey)) {
                return alert;
            }
        }
        return null;
    }

    /**
     * Appends the alert, replacing a stored one with the same busUniqueKey.
     */
    public void addScheduleAlarm(NBScheduleAlarmData alert, String key) {
        List<NBScheduleAlarmData> alerts = without(alert, key);
        alerts.add(alert);
        saveAlarmDataList(alerts, key);
    }

    /**
     * Replaces the stored alert with the same busUniqueKey in its place, or appends it.
     */
    public void updateAlarm(NBScheduleAlarmData alert, String key) {
        List<NBScheduleAlarmData> alerts = getAlarmDataList(key);
        int i = 0;
        while (i < alerts.size() && !alert.busUniqueKey.equals(alerts.get(i).busUniqueKey)) {
            i++;
        }
        if (i < alerts.size()) {
            alerts.set(i, alert);
        } else {
            alerts.add(alert);
        }
        saveAlarmDataList(alerts, key);
    }

    public void removeAlarm(NBScheduleAlarmData alert, String key) {
        saveAlarmDataList(without(alert, key), key);
    }

    /**
     * True when an alert with the same busUniqueKey is stored.
     */
    public boolean isScheduled(NBScheduleAlarmData alert, String key) {
        return getAlarmData(alert.busUniqueKey, key) != null;
    }

    /**
     * Removes every setting and stored alert.
     */
    public void Clear() {
        preferences.edit().clear().apply();
    }
}
