/*
 * Binds the dialog fragment's layout views into its fields and clears them again. The constructor
 * looks up each required view by id under the given root view, checks it against the expected
 * widget type and stores it on the target fragment, and unbind nulls the same fields. The
 * constructor must run after the fragment's view exists, because every lookup is required, and
 * unbind may run only once.
 */
package com.dortenex.ontico.ble.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortenex.ontico.R;

public class UpParamsDialogFragment_ViewBinding implements Unbinder {
  /**
   * Held only so that unbind can reach the fragment; it is set to null on the first unbind and
   * serves as the "already cleared" marker.
   */
  private UpParamsDialogFragment target;

  public UpParamsDialogFragment_ViewBinding(UpParamsDialogFragment target, View source) {
    this.target = target;

    // Each required lookup throws if the id is absent or the view is not of the given class; the
    // quoted text names the field in that error message.
    target.btn_confirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'btn_confirm'", Button.class);
    target.btn_cancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btn_cancel'", Button.class);
    target.key_id_txt = Utils.findRequiredViewAsType(source, R.id.key_id_txt, "field 'key_id_txt'", TextView.class);
    target.spinner_auth_close = Utils.findRequiredViewAsType(source, R.id.spinner_auth_close, "field 'spinner_auth_close'", Spinner.class);
    target.spinner_press_mode = Utils.findRequiredViewAsType(source, R.id.spinner_press_mode, "field 'spinner_press_mode'", Spinner.class);
    target.spinner_rause_method = Utils.findRequiredViewAsType(source, R.id.spinner_rause_method, "field 'spinner_rause_method'", Spinner.class);
    target.spinner_rause_lock_bro = Utils.findRequiredViewAsType(source, R.id.spinner_rause_lock_bro, "field 'spinner_rause_lock_bro'", Spinner.class);
    target.spinner_close_method = Utils.findRequiredViewAsType(source, R.id.spinner_close_method, "field 'spinner_close_method'", Spinner.class);
    target.spinner_open_method = Utils.findRequiredViewAsType(source, R.id.spinner_open_method, "field 'spinner_open_method'", Spinner.class);
    target.spinner_hummer_switch = Utils.findRequiredViewAsType(source, R.id.spinner_hummer_switch, "field 'spinner_hummer_switch'", Spinner.class);
    target.ble_connect_timeout_et = Utils.findRequiredViewAsType(source, R.id.ble_connect_timeout_et, "field 'ble_connect_timeout_et'", EditText.class);
  }

  @Override
  public void unbind() {
    UpParamsDialogFragment target = this.target;
    // Clearing this.target before the fields makes a second unbind fail fast with this exception
    // instead of silently nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_confirm = null;
    target.btn_cancel = null;
    target.key_id_txt = null;
    target.spinner_auth_close = null;
    target.spinner_press_mode = null;
    target.spinner_rause_method = null;
    target.spinner_rause_lock_bro = null;
    target.spinner_close_method = null;
    target.spinner_open_method = null;
    target.spinner_hummer_switch = null;
    target.ble_connect_timeout_et = null;
  }
}
