/*
 * Finds the edit-alert screen's views by resource id, stores each in the matching NBEditAlert
 * field, and clears them again on unbind. The constructor does every lookup, so it must run after
 * the activity's layout is set, as NBEditAlert does by calling ButterKnife.bind after
 * setContentView. unbind can run once, because it drops its activity reference before nulling the
 * fields.
 */
package com.melvora.mobile.UI;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.melvora.mobile.R;

public class NBEditAlert_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private NBEditAlert target;

  public NBEditAlert_ViewBinding(NBEditAlert target) {
    // Searching from the decor view covers the whole window content, so the layout must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public NBEditAlert_ViewBinding(NBEditAlert target, View source) {
    this.target = target;

    // Each required lookup throws and names the field from its description string if the id is
    // missing or the view is not of the requested class, so the seven day views must be
    // AlertDayButton instances in the layout.
    target.alertScreen = Utils.findRequiredViewAsType(source, R.id.edit_alert_screen, "field 'alertScreen'", LinearLayout.class);
    target.picker = Utils.findRequiredViewAsType(source, R.id.timePicker, "field 'picker'", TimePicker.class);
    target.alertDayMo = Utils.findRequiredViewAsType(source, R.id.alert_day_mo, "field 'alertDayMo'", AlertDayButton.class);
    target.alertDayTu = Utils.findRequiredViewAsType(source, R.id.alert_day_tu, "field 'alertDayTu'", AlertDayButton.class);
    target.alertDayWe = Utils.findRequiredViewAsType(source, R.id.alert_day_we, "field 'alertDayWe'", AlertDayButton.class);
    target.alertDayTh = Utils.findRequiredViewAsType(source, R.id.alert_day_th, "field 'alertDayTh'", AlertDayButton.class);
    target.alertDayFr = Utils.findRequiredViewAsType(source, R.id.alert_day_fr, "field 'alertDayFr'", AlertDayButton.class);
    target.alertDaySa = Utils.findRequiredViewAsType(source, R.id.alert_day_sa, "field 'alertDaySa'", AlertDayButton.class);
    target.alertDaySu = Utils.findRequiredViewAsType(source, R.id.alert_day_su, "field 'alertDaySu'", AlertDayButton.class);
    target.submitButton = Utils.findRequiredViewAsType(source, R.id.submitButton, "field 'submitButton'", Button.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.alertNameLight = Utils.findRequiredViewAsType(source, R.id.alert_name, "field 'alertNameLight'", EditText.class);
    target.textInputLayout = Utils.findRequiredViewAsType(source, R.id.alert_name_floatlabel, "field 'textInputLayout'", TextInputLayout.class);
    target.alertNameDark = Utils.findRequiredViewAsType(source, R.id.alert_name_dark, "field 'alertNameDark'", EditText.class);
    target.textInputLayoutDark = Utils.findRequiredViewAsType(source, R.id.alert_name_floatlabel_dark, "field 'textInputLayoutDark'", TextInputLayout.class);
  }

  @Override
  public void unbind() {
    NBEditAlert target = this.target;
    // A second call throws IllegalStateException instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point NBEditAlert must not use these fields, including the picker and
    // submitButton that its listeners read.
    target.alertScreen = null;
    target.picker = null;
    target.alertDayMo = null;
    target.alertDayTu = null;
    target.alertDayWe = null;
    target.alertDayTh = null;
    target.alertDayFr = null;
    target.alertDaySa = null;
    target.alertDaySu = null;
    target.submitButton = null;
    target.toolbar = null;
    target.alertNameLight = null;
    target.textInputLayout = null;
    target.alertNameDark = null;
    target.textInputLayoutDark = null;
  }
}
