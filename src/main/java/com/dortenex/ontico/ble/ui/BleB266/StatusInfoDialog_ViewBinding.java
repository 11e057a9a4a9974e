/*
 * Connects StatusInfoDialog's five TextView fields to views in its layout and later clears them.
 * ButterKnife.bind(dialog) creates it through the one-argument constructor, which searches the
 * dialog's window decor view; unbind releases the references and may be called only once.
 */
package com.dortenex.ontico.ble.ui.BleB266;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortenex.ontico.R;

public class StatusInfoDialog_ViewBinding implements Unbinder {
  private StatusInfoDialog target;

  @UiThread
  public StatusInfoDialog_ViewBinding(StatusInfoDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StatusInfoDialog_ViewBinding(StatusInfoDialog target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException, with the quoted field description in its message,
    // if the id is absent or the view is not a TextView.
    target.voltage = Utils.findRequiredViewAsType(source, R.id.voltage, "field 'voltage'", TextView.class);
    target.initStatus = Utils.findRequiredViewAsType(source, R.id.init_status, "field 'initStatus'", TextView.class);
    target.LockStatus = Utils.findRequiredViewAsType(source, R.id.Lock_status, "field 'LockStatus'", TextView.class);
    target.deviceId = Utils.findRequiredViewAsType(source, R.id.device_id, "field 'deviceId'", TextView.class);
    target.closeCode = Utils.findRequiredViewAsType(source, R.id.close_code, "field 'closeCode'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusInfoDialog target = this.target;
    // Clearing target first makes a second unbind fail here instead of touching the dialog again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.voltage = null;
    target.initStatus = null;
    target.LockStatus = null;
    target.deviceId = null;
    target.closeCode = null;
  }
}
