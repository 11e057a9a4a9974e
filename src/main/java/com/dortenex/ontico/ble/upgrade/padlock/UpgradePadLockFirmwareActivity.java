/*
 * Runs the padlock firmware upgrade screen. It binds its views, then builds a presenter whose
 * constructor starts the upgrade at once. After that it only reacts to presenter callbacks: it
 * moves a progress bar, switches between the upgrade, retry and failure layouts, or closes with a
 * toast on success. The lock arrives as a serialized intent extra and the BLE key object through a
 * static field. The screen stays on throughout.
 */
package com.dortenex.ontico.ble.upgrade.padlock;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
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

import com.belberen.blelibrary.blelock.BleKey;
import com.belberen.blelibrary.blelock.BleLock;
import com.dortenex.ontico.R;
import com.dortenex.ontico.ble.util.WorldToast;

public class UpgradePadLockFirmwareActivity extends AppCompatActivity implements UpgradePadLockFirmwareContract.View {

    private final String LOG_TAG = UpgradePadLockFirmwareActivity.class
            .getSimpleName();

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
    private UpgradePadLockFirmwareContract.Presenter mPresenter;
    public static String EXTRA_DEVICE = "extra_device";

    private String mComments;
    /**
     * Read in onCreate and handed to the presenter, which calls methods on it for both progress
     * and the upgrade, so it has to be set before this activity starts.
     */
    public static BleKey mBleBaseVo;
    private Unbinder mUnbinder;
    public static final int REQUEST_CODE_UPGRADE_COMPLETE = 120;

    /**
     * Both retry buttons restart through the presenter, which shows the upgrade layout again and
     * resets the retry count.
     */
    @OnClick({R.id.retry_disconnect, R.id.retry_failed})
    public void onViewClicked() {
        mPresenter.attemptConnect();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_firmware);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must come before setSupportActionBar, as mToolbar stays null until the views are bound.
        mUnbinder = ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        BleLock bleLock = (BleLock) this.getIntent().getSerializableExtra("LOCKID");
        // The constructor registers itself through setPresenter and starts the upgrade, so
        // mPresenter is assigned inside this call and no other reference is needed.
        new UpgradePadLockFirmwarePresenter(this, mBleBaseVo, bleLock);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUnbinder.unbind();
        mPresenter.onDestroy();
    }

    @Override
    public void setPresenter(UpgradePadLockFirmwareContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void updateProgress(int progress) {
        // Views are cleared by unbind; this guards a progress update that arrives after that.
        if (mProgressBar == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mProgressBar.setProgress(progress, true);

        } else {
            mProgressBar.setProgress(progress);
        }

        mProgressTextView.setText(getString(R.string.download_progress, progress));
    }

    @Override
    public void onDeviceConnectStatus(final boolean connected) {
        // The presenter can report from a worker or network callback thread, so the layout changes
        // are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mUpgradeLayout.setVisibility(connected ? android.view.View.VISIBLE : android.view.View.GONE);
                mRetryLayout.setVisibility(connected ? android.view.View.GONE : android.view.View.VISIBLE);
            }
        });
    }

    @Override
    public void onUpgradeComplete(String newVersion) {

        WorldToast.getInstance().showToast("Send the Firmware Success!");
        finish();
    }

    @Override
    public void upgradeFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mUpgradeLayout != null)
                    mUpgradeLayout.setVisibility(android.view.View.GONE);

                if (mFailedLayout != null)
                    mFailedLayout.setVisibility(android.view.View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Stops progress reports and uses up the remaining retries, so an attempt still in
            // flight cannot start another one after leaving.
            mPresenter.stopUpgradeTimer();
        }
        return super.onKeyDown(keyCode, event);
    }
}
