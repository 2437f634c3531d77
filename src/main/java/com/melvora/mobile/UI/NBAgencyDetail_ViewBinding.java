/*
 * Implements the ButterKnife Unbinder for NBAgencyDetail: the constructor looks up each of the
 * activity's thirteen bound views by id in a source view tree and assigns it to the matching
 * field, and unbind sets all of them back to null. Views declared as plain View use
 * findRequiredView, and the rest are cast to their declared type by findRequiredViewAsType.
 */
package com.melvora.mobile.UI;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvora.mobile.R;

public class NBAgencyDetail_ViewBinding implements Unbinder {
  private NBAgencyDetail target;

  public NBAgencyDetail_ViewBinding(NBAgencyDetail target) {
    // Defaults the source to the window's decor view, so binding must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public NBAgencyDetail_ViewBinding(NBAgencyDetail target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or wrong view type throws, and the quoted field name
    // is used in the error message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.agencyName = Utils.findRequiredViewAsType(source, R.id.agency_name, "field 'agencyName'", TextView.class);
    target.agencyAddress = Utils.findRequiredViewAsType(source, R.id.agency_address, "field 'agencyAddress'", TextView.class);
    target.agencyCall = Utils.findRequiredViewAsType(source, R.id.agency_call, "field 'agencyCall'", TextView.class);
    target.agencyStopNo = Utils.findRequiredViewAsType(source, R.id.agency_stop_no, "field 'agencyStopNo'", TextView.class);
    target.agencyText = Utils.findRequiredViewAsType(source, R.id.agency_text, "field 'agencyText'", TextView.class);
    target.agencyTextMsg = Utils.findRequiredViewAsType(source, R.id.agency_text_msg, "field 'agencyTextMsg'", TextView.class);
    target.schedule = Utils.findRequiredViewAsType(source, R.id.schedule, "field 'schedule'", Button.class);
    target.website = Utils.findRequiredViewAsType(source, R.id.website, "field 'website'", Button.class);
    // makePhoneCall and sendText are declared as View, so no cast is needed; the activity only
    // sets click listeners on them and enables or disables them.
    target.makePhoneCall = Utils.findRequiredView(source, R.id.make_phone_call, "field 'makePhoneCall'");
    target.sendText = Utils.findRequiredView(source, R.id.send_text, "field 'sendText'");
    target.textImage = Utils.findRequiredViewAsType(source, R.id.text, "field 'textImage'", ImageView.class);
    target.callImage = Utils.findRequiredViewAsType(source, R.id.call, "field 'callImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    NBAgencyDetail target = this.target;
    // Unbinding twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the view references the activity holds.
    target.toolbar = null;
    target.agencyName = null;
    target.agencyAddress = null;
    target.agencyCall = null;
    target.agencyStopNo = null;
    target.agencyText = null;
    target.agencyTextMsg = null;
    target.schedule = null;
    target.website = null;
    target.makePhoneCall = null;
    target.sendText = null;
    target.textImage = null;
    target.callImage = null;
  }
}
