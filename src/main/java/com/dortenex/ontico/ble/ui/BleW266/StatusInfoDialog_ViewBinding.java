/*
 * Fills the StatusInfoDialog TextView fields by looking each one up by its resource ID in a source
 * view, and clears them again on unbind. The fields stay usable only between construction and
 * unbind.
 */
package com.dortenex.ontico.ble.ui.BleW266;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortenex.ontico.R;

public class StatusInfoDialog_ViewBinding implements Unbinder {
  private StatusInfoDialog target;

  public StatusInfoDialog_ViewBinding(StatusInfoDialog target) {
    // With no source given, the lookups search the dialog window's decor view, which has views
    // only once content has been set.
    this(target, target.getWindow().getDecorView());
  }

  public StatusInfoDialog_ViewBinding(StatusInfoDialog target, View source) {
    this.target = target;

    // Each lookup is required: if an ID is missing from the layout or is not a TextView, this
    // throws instead of leaving the field null.
    target.voltage = Utils.findRequiredViewAsType(source, R.id.voltage, "field 'voltage'", TextView.class);
    target.initStatus = Utils.findRequiredViewAsType(source, R.id.init_status, "field 'initStatus'", TextView.class);
    target.LockStatus = Utils.findRequiredViewAsType(source, R.id.Lock_status, "field 'LockStatus'", TextView.class);
    target.deviceId = Utils.findRequiredViewAsType(source, R.id.device_id, "field 'deviceId'", TextView.class);
    target.closeCode = Utils.findRequiredViewAsType(source, R.id.close_code, "field 'closeCode'", TextView.class);
  }

  @Override
  public void unbind() {
    StatusInfoDialog target = this.target;
    // A second unbind throws. The target reference is cleared before the fields, so every later
    // call fails at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.voltage = null;
    target.initStatus = null;
    target.LockStatus = null;
    target.deviceId = null;
    target.closeCode = null;
  }
}
