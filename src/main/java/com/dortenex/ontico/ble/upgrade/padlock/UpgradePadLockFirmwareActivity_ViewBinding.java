/*
 * Connects the activity's annotated fields and click handler to the views in its layout. The
 * constructor looks up six required views and assigns them to the activity's fields. It then
 * attaches a debouncing listener to each of the two retry buttons, both of which call
 * onViewClicked. unbind reverses all of this exactly once.
 */
package com.dortenex.ontico.ble.upgrade.padlock;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dortenex.ontico.R;

public class UpgradePadLockFirmwareActivity_ViewBinding implements Unbinder {
    private UpgradePadLockFirmwareActivity target;

    private View retryFailedView;
    private View retryDisconnectView;

    public UpgradePadLockFirmwareActivity_ViewBinding(UpgradePadLockFirmwareActivity target) {
        // Uses the window's decor view as the root for every lookup.
        this(target, target.getWindow().getDecorView());
    }

    public UpgradePadLockFirmwareActivity_ViewBinding(final UpgradePadLockFirmwareActivity target, View source) {
        this.target = target;

        // Each required lookup throws if the id is missing or the view has another type, so the
        // layout must hold all six views.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mUpgradeLayout = Utils.findRequiredViewAsType(source, R.id.upgrade_layout, "field 'mUpgradeLayout'", LinearLayout.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
        target.mProgressTextView = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'mProgressTextView'", TextView.class);
        target.mRetryLayout = Utils.findRequiredViewAsType(source, R.id.retry_layout, "field 'mRetryLayout'", LinearLayout.class);
        target.mFailedLayout = Utils.findRequiredViewAsType(source, R.id.failed_layout, "field 'mFailedLayout'", LinearLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.retry_failed, "method 'onViewClicked'");
        // Kept so unbind can detach this listener later.
        retryFailedView = view;
        // The debouncing listener drops a tap that follows right after another, so a quick double
        // tap starts one reconnect, not two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.retry_disconnect, "method 'onViewClicked'");
        retryDisconnectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        UpgradePadLockFirmwareActivity target = this.target;
        // A second unbind throws, because the first call clears the target.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mUpgradeLayout = null;
        target.mProgressBar = null;
        target.mProgressTextView = null;
        target.mRetryLayout = null;
        target.mFailedLayout = null;

        // Detaching the listeners stops the buttons from calling back into the destroyed activity.
        retryFailedView.setOnClickListener(null);
        retryFailedView = null;
        retryDisconnectView.setOnClickListener(null);
        retryDisconnectView = null;
    }
}
