/*
 * Connects the activity's annotated view fields and retry handler to views in a layout, and clears
 * them again. The constructor looks up each required view by id and stores it in the target's
 * field. The retry view gets a click listener that calls onViewClicked. unbind nulls those fields,
 * removes the listener and forbids a second call.
 */
package com.dortenex.ontico.ble.upgrade.bleKey;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dortenex.ontico.R;

public class UpgradeDeviceBleActivity_ViewBinding implements Unbinder {
  private UpgradeDeviceBleActivity target;

  private View view2131362370;

  /**
   * Uses the window's decor view as the root, so the content view must already be set, as onCreate
   * does before binding.
   */
  public UpgradeDeviceBleActivity_ViewBinding(UpgradeDeviceBleActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UpgradeDeviceBleActivity_ViewBinding(final UpgradeDeviceBleActivity target, View source) {
    this.target = target;

    View view;
    // A missing view or a view of the wrong type raises an error whose message names the field
    // given here.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mUpgradeLayout = Utils.findRequiredViewAsType(source, R.id.upgrade_layout, "field 'mUpgradeLayout'", LinearLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mProgressTextView = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'mProgressTextView'", TextView.class);
    target.mProcessMsg = Utils.findRequiredViewAsType(source, R.id.process_msg, "field 'mProcessMsg'", TextView.class);
    target.mProcessLeftTime = Utils.findRequiredViewAsType(source, R.id.process_lefttime, "field 'mProcessLeftTime'", TextView.class);
    target.mRetryLayout = Utils.findRequiredViewAsType(source, R.id.retry_layout, "field 'mRetryLayout'", LinearLayout.class);
    target.mRetryErrorMsg = Utils.findRequiredViewAsType(source, R.id.retry_error_msg, "field 'mRetryErrorMsg'", TextView.class);
    // The retry view is kept in a field so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.retry, "method 'onViewClicked'");
    view2131362370 = view;
    // Clicks arriving in quick succession are dropped, so one tap starts one retry.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    UpgradeDeviceBleActivity target = this.target;
    // A second unbind throws, because target was nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mUpgradeLayout = null;
    target.mProgressBar = null;
    target.mProgressTextView = null;
    target.mProcessMsg = null;
    target.mProcessLeftTime = null;
    target.mRetryLayout = null;
    target.mRetryErrorMsg = null;

    // Removing the listener drops the view's reference to the activity.
    view2131362370.setOnClickListener(null);
    view2131362370 = null;
  }
}
