/*
 * Hosts the firmware upgrade screen for one device and leaves the upgrade work to a presenter.
 * onCreate builds and binds the layout, then creates the presenter, which registers itself through
 * setPresenter and starts the first attempt. The presenter reports progress, connection state,
 * success or failure, and the activity switches between the upgrade, retry and failed layouts. The
 * device is read from the static mBleBaseVo, so that field must be set before onCreate runs.
 */
package com.dortenex.ontico.ble.upgrade.b266;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.belberen.blelibrary.bleb266.BleB266;
import com.dortenex.ontico.R;
import com.dortenex.ontico.ble.util.WorldToast;

public class B266UpgradeFirmwareActivity extends AppCompatActivity implements B266UpgradeFirmwareContract.View {

    private final String LOG_TAG = "B266UpgradeFirmwareActivity";
    public static BleB266 mBleBaseVo;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.upgrade_layout)
    LinearLayout mUpgradeLayout;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.progress_text)
    TextView mProgressTextView;
    @BindView(R.id.retry_layout)
    LinearLayout mRetryLayout;
    @BindView(R.id.failed_layout)
    LinearLayout mFailedLayout;

    private Unbinder mUnbinder;
    private B266UpgradeFirmwareContract.Presenter mPresenter;
    public static final int REQUEST_CODE_UPGRADE_COMPLETE = 120;
    public static String EXTRA_DEVICE = "extra_device";
    private String mComments;

    /**
     * Both the failed and the disconnected retry buttons restart the cycle through attemptConnect,
     * which shows the upgrade layout again and resets the attempt count.
     */
    @OnClick({R.id.retry_failed, R.id.retry_disconnect})
    public void onViewClicked() {
        mPresenter.attemptConnect();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_firmware);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Binding must come before setSupportActionBar, which needs mToolbar, and before the
        // presenter, whose callbacks touch the bound views.
        mUnbinder = ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        new B266UpgradeFirmwarePresenter(this,mBleBaseVo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After unbind the view fields are null, and late callbacks guard against that. The
        // presenter then cancels its timer and drops its queued messages.
        mUnbinder.unbind();
        mPresenter.onDestroy();
    }

    @Override
    public void setPresenter(B266UpgradeFirmwareContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void updateProgress(int progress) {
        // Called on the main thread from the presenter's handler once a second, and the null check
        // skips updates after onDestroy has unbound the views.
        if (mProgressBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mProgressBar.setProgress(progress, true);
            } else {
                mProgressBar.setProgress(progress);
            }
            mProgressTextView.setText(getString(R.string.download_progress, progress));
        }
    }

    @Override
    public void onDeviceConnectStatus(final boolean connected) {
        // Presenter worker threads report disconnects here, so the layout change is posted to the
        // UI thread. Connected shows the upgrade layout and hides the retry layout, and
        // disconnected does the reverse.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mUpgradeLayout != null) {
                    mUpgradeLayout.setVisibility(connected ? View.VISIBLE : View.GONE);
                }
                if (mRetryLayout != null) {
                    mRetryLayout.setVisibility(connected ? View.GONE : View.VISIBLE);
                }

            }
        });
    }

    @Override
    public void onUpgradeComplete(String firmwareVersion) {
        // Reached from the handler's success message on the main thread, after the progress timer
        // has been cancelled.
        WorldToast.getInstance().showToast("Send the Firmware Success!");
        finish();
    }

    @Override
    public void upgradeFailed() {
        // Called from a worker thread once the retry limit is used up, so the change is posted to
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mUpgradeLayout != null) {
                    mUpgradeLayout.setVisibility(View.GONE);
                }
                if (mFailedLayout != null) {
                    mFailedLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first stops the timer and raises the retry count to its limit, so a failure still
        // in flight ends in upgradeFailed instead of a new attempt. It then tells the device to
        // stop, and super handles back as usual.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            mPresenter.stopUpgradeTimer();
            mBleBaseVo.terminalUpgrade();
        }
        return super.onKeyDown(keyCode, event);
    }
}
