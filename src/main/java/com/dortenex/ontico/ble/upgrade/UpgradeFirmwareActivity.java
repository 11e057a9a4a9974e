/*
 * Shows the progress of a firmware upgrade sent to a BLE device held in the static mBleBaseVo,
 * which must be assigned before the activity is created. onCreate binds the views and builds the
 * presenter, which registers itself through setPresenter and starts the upgrade at once. The
 * presenter then drives the screen through the View callbacks: periodic progress, connection
 * status switching between the upgrade and retry layouts, a failure layout, and completion, which
 * closes the activity. Both retry buttons restart the connection and upgrade, and the back key
 * stops the timer and ends the upgrade on the device.
 */
package com.dortenex.ontico.ble.upgrade;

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

import com.belberen.blelibrary.blew266.BleW266;
import com.dortenex.ontico.R;
import com.dortenex.ontico.ble.util.WorldToast;

public class UpgradeFirmwareActivity extends AppCompatActivity implements UpgradeFirmwareContract.View{


    /**
     * Static device handle shared with the presenter; onCreate passes it on and onKeyDown calls it
     * directly, so it must not be null while this screen is open.
     */
    public static BleW266 mBleBaseVo;

    private final String LOG_TAG = UpgradeFirmwareActivity.class.getSimpleName();
    private Unbinder mUnbinder;
    private UpgradeFirmwareContract.Presenter mPresenter;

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

    public static final int REQUEST_CODE_UPGRADE_COMPLETE = 120;

    private String mComments;

    public static String EXTRA_DEVICE = "extra_device";

    @OnClick({R.id.retry_failed, R.id.retry_disconnect})
    public void onViewClicked() {
        // Goes through attemptUpgrade, so a manual retry resets the retry counter and gets the
        // full retry budget again.
        mPresenter.attemptConnect();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_firmware);

        // 增加屏幕常亮属性
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Binding must come before setSupportActionBar, since mToolbar stays null until the
        // binding assigns it.
        mUnbinder = ButterKnife.bind(this);
        setSupportActionBar(mToolbar);

        // The instance is not kept here; its constructor calls setPresenter, so mPresenter is
        // assigned before this line returns, and the first upgrade attempt is already queued.
        new UpgradeFirmwarePresenter(this, mBleBaseVo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After unbind the view fields are null, which is why the callbacks below check for null;
        // the presenter then cancels its timer and drops queued handler messages.
        mUnbinder.unbind();
        mPresenter.onDestroy();
    }

    @Override
    public void setPresenter(UpgradeFirmwareContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void updateProgress(int percent) {
        // Progress arrives once per second from the presenter's handler on the main thread,
        // carrying the percentage it sampled; the check skips updates that land after unbind.
        if (mProgressBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mProgressBar.setProgress(percent, true);
            } else {
                mProgressBar.setProgress(percent);
            }
            mProgressTextView.setText(getString(R.string.download_progress, percent));
        }
    }

    /**
     * Called from the presenter's worker thread as well as the UI thread. A lost connection shows
     * the retry layout.
     */
    @Override
    public void onDeviceConnectStatus(final boolean isConnected) {
        // Posted to the UI thread because the presenter's background task calls this directly when
        // a reconnect fails.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only mUpgradeLayout is checked, relying on all bound views being assigned and
                // cleared together.
                if (mUpgradeLayout != null) {
                    mUpgradeLayout.setVisibility(isConnected ? View.VISIBLE : View.GONE);
                    mRetryLayout.setVisibility(isConnected ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onUpgradeComplete(String comment) {
        // Reached through the presenter's handler on the main thread after the device reports a
        // successful upgrade.
        WorldToast.getInstance().showToast("Send the Firmware Success!");
        finish();
    }

    @Override
    public void upgradeFailed() {
        // resendMessage can call this from the executor thread once the retry budget is used up,
        // so the layout change is posted to the UI thread.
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

    /**
     * 按返回键时停止升级计时并终止固件升级
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns super's result, so the back key still behaves normally after the upgrade is
        // stopped. Stopping the timer also exhausts the presenter's retry budget, so a later
        // failure goes straight to the failure path.
        if (((event.getKeyCode() == KeyEvent.KEYCODE_BACK))) {
            mPresenter.stopUpgradeTimer();
            mBleBaseVo.terminalUpgrade();
        }
        return super.onKeyDown(keyCode, event);
    }


}
