/*
 * Wires the upgrade activity's views and its two retry buttons. The constructor finds each
 * required view under the source, by default the window's decor view, and stores the widgets on
 * the activity's fields. It attaches debouncing click listeners to retry_failed and
 * retry_disconnect, both calling onViewClicked. The button views are kept here so unbind can
 * detach their listeners, and unbind may run only once.
 */
package com.dortenex.ontico.ble.upgrade;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dortenex.ontico.R;

public class UpgradeFirmwareActivity_ViewBinding implements Unbinder {
  private UpgradeFirmwareActivity target;

  /**
   * Kept only so unbind can remove the click listener that captures the activity.
   */
  private View retryFailedView;

  private View retryDisconnectView;

  public UpgradeFirmwareActivity_ViewBinding(UpgradeFirmwareActivity target) {
    // Form used by ButterKnife.bind(activity), searching the activity's whole window.
    this(target, target.getWindow().getDecorView());
  }

  public UpgradeFirmwareActivity_ViewBinding(final UpgradeFirmwareActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mUpgradeLayout = Utils.findRequiredViewAsType(source, R.id.upgrade_layout, "field 'mUpgradeLayout'", LinearLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mProgressTextView = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'mProgressTextView'", TextView.class);
    target.mRetryLayout = Utils.findRequiredViewAsType(source, R.id.retry_layout, "field 'mRetryLayout'", LinearLayout.class);
    target.mFailedLayout = Utils.findRequiredViewAsType(source, R.id.failed_layout, "field 'mFailedLayout'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.retry_failed, "method 'onViewClicked'");
    retryFailedView = view;
    // The debouncing listener suppresses rapid repeat clicks, so a double tap does not start two
    // reconnect and upgrade rounds at once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.retry_disconnect, "method 'onViewClicked'");
    retryDisconnectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    UpgradeFirmwareActivity target = this.target;
    // A second unbind throws here, because this.target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mUpgradeLayout = null;
    target.mProgressBar = null;
    target.mProgressTextView = null;
    target.mRetryLayout = null;
    target.mFailedLayout = null;

    // Removing the listeners drops their references to the activity, which is being destroyed.
    retryFailedView.setOnClickListener(null);
    retryFailedView = null;
    retryDisconnectView.setOnClickListener(null);
    retryDisconnectView = null;
  }
}
