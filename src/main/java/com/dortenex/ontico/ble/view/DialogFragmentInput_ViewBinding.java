/*
 * ButterKnife binding that looks up the dialog's three text views in its inflated layout, assigns
 * them to the fields, and clears them on unbind.
 */
package com.dortenex.ontico.ble.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortenex.ontico.R;

public class DialogFragmentInput_ViewBinding implements Unbinder {
  private DialogFragmentInput target;

  @UiThread
  public DialogFragmentInput_ViewBinding(DialogFragmentInput target, View source) {
    this.target = target;

    // Each lookup throws if the layout lacks the id or the view is not a TextView.
    target.mTvResultPay = Utils.findRequiredViewAsType(source, R.id.tv_result_pay, "field 'mTvResultPay'", TextView.class);
    target.mTvCancelPay = Utils.findRequiredViewAsType(source, R.id.tv_cancel_pay, "field 'mTvCancelPay'", TextView.class);
    target.mTvConfirmPay = Utils.findRequiredViewAsType(source, R.id.tv_confirm_pay, "field 'mTvConfirmPay'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogFragmentInput target = this.target;
    // A second unbind throws, because the first call clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvResultPay = null;
    target.mTvCancelPay = null;
    target.mTvConfirmPay = null;
  }
}
