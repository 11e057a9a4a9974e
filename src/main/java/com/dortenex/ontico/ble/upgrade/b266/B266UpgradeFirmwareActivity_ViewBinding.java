/*
 * Connects the activity's annotated view fields to views in its layout and routes clicks on both
 * retry buttons to onViewClicked. unbind undoes all of it and can run only once.
 */
package com.dortenex.ontico.ble.upgrade.b266;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dortenex.ontico.R;

public class B266UpgradeFirmwareActivity_ViewBinding implements Unbinder {
  private B266UpgradeFirmwareActivity target;

  private View retryFailedView;
  private View retryDisconnectView;

  public B266UpgradeFirmwareActivity_ViewBinding(B266UpgradeFirmwareActivity target) {
    // With only the activity given, views are looked up under its window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public B266UpgradeFirmwareActivity_ViewBinding(final B266UpgradeFirmwareActivity target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and the quoted text
    // names the field in that error.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mUpgradeLayout = Utils.findRequiredViewAsType(source, R.id.upgrade_layout, "field 'mUpgradeLayout'", LinearLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mProgressTextView = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'mProgressTextView'", TextView.class);
    target.mRetryLayout = Utils.findRequiredViewAsType(source, R.id.retry_layout, "field 'mRetryLayout'", LinearLayout.class);
    target.mFailedLayout = Utils.findRequiredViewAsType(source, R.id.failed_layout, "field 'mFailedLayout'", LinearLayout.class);
    retryFailedView = Utils.findRequiredView(source, R.id.retry_failed, "method 'onViewClicked'");
    // The debouncing listener drops a click that follows another too quickly, so a double tap does
    // not start two reconnects.
    retryFailedView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
    retryDisconnectView = Utils.findRequiredView(source, R.id.retry_disconnect, "method 'onViewClicked'");
    retryDisconnectView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    B266UpgradeFirmwareActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's null checks rely on these fields being null after unbind.
    target.mToolbar = null;
    target.mUpgradeLayout = null;
    target.mProgressBar = null;
    target.mProgressTextView = null;
    target.mRetryLayout = null;
    target.mFailedLayout = null;

    // Removing the listeners stops the views from calling back into the destroyed activity.
    retryFailedView.setOnClickListener(null);
    retryFailedView = null;
    retryDisconnectView.setOnClickListener(null);
    retryDisconnectView = null;
  }
}
