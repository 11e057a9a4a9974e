/*
 * Shows the progress of a Bluetooth LE firmware update run by the Nordic DFU library, and lets the
 * user retry after a failure. onCreate reads the firmware file path and the device address from
 * the intent and resets the shared progress values. It then registers a DFU progress listener and
 * builds the presenter, which calls setPresenter and starts the transfer at once. The listener is
 * a field initializer, so it already exists when onCreate registers it. Library callbacks drive
 * the progress bar and status text; 100 percent finishes the screen with RESULT_OK, and an error
 * swaps the progress panel for the retry panel.
 */
package com.dortenex.ontico.ble.upgrade.bleKey;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dortenex.ontico.R;
import com.dortenex.ontico.ble.util.Constant;
import com.dortenex.ontico.ble.util.DialogUtil;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * Screen to upgrade hub's firmware...
 * In fact, in this activity, user will not know any detail of upgrade procedure
 * This activity just shows the percent for the whole procedure
 */

public class UpgradeDeviceBleActivity extends AppCompatActivity implements UpgradeDeviceBleContract.View {

	private String LOG_TAG = UpgradeDeviceBleActivity.class.getSimpleName();
	public static final int REQUEST_CODE_UPGRADE_COMPLETE = 120;
	private UpgradeDeviceBleContract.Presenter mPresenter;
	/**
	 * Path of the firmware zip, passed to the presenter, which hands it to
	 * DfuServiceInitiator.setZip.
	 */
	private String mSdcard;
	/**
	 * Address of the target device, used by the presenter as the DFU target.
	 */
	private String mBleMac;

	/**
	 * Returned by ButterKnife.bind and released in onDestroy.
	 */
	private Unbinder mUnbinder;
	@BindView(R.id.toolbar)
	Toolbar mToolbar;
	/**
	 * Only one of this panel and mRetryLayout is visible at a time; onDeviceConnectStatus switches
	 * between them.
	 */
	@BindView(R.id.upgrade_layout)
	LinearLayout mUpgradeLayout;
	@BindView(R.id.progress_bar)
	ProgressBar mProgressBar;
	@BindView(R.id.progress_text)
	TextView mProgressTextView;
	@BindView(R.id.process_msg)
	TextView mProcessMsg;
	@BindView(R.id.process_lefttime)
	TextView mProcessLeftTime;
	@BindView(R.id.retry_layout)
	LinearLayout mRetryLayout;
	@BindView(R.id.retry_error_msg)
	TextView mRetryErrorMsg;

	/**
	 * Intent extra keys read in onCreate; a caller must put both for the upgrade to have a file
	 * and a target.
	 */
	public static String EXTRA_SDCARD = "extra_sdcard";
	public static String EXTRA_HUB_BLE_MAC = "extra_ble_mac";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade_firmware1);

		// Binding must come before setSupportActionBar and updateProgress, which both use bound
		// views.
		mUnbinder = ButterKnife.bind(this);
		setSupportActionBar(mToolbar);

		mSdcard = getIntent().getStringExtra(EXTRA_SDCARD);
		mBleMac = getIntent().getStringExtra(EXTRA_HUB_BLE_MAC);

		// Static progress values in Constant are zeroed before showing 0 percent; with 0,
		// updateProgress does not trigger completion.
		Constant.Current_Upgrade_Percent = 0;
		Constant.Current_Upgrade_LeftTime = 0;
		updateProgress(Constant.Current_Upgrade_Percent);

		// Register for DFU progress events
		DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);

		// Create the presenter; it registers itself through setPresenter
		new UpgradeDeviceBlePresenter(this, this, mSdcard, mBleMac);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered before unbind so no library callback reaches the views after their fields
		// are nulled.
		DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
		mUnbinder.unbind();
	}


	@Override
	public void setPresenter(UpgradeDeviceBleContract.Presenter presenter) {
		// Called from the presenter constructor before it starts the upgrade, so mPresenter is set
		// before the retry button can be used.
		mPresenter = presenter;
	}


	/**
	 * Switch to DFU mode and retry the upgrade.
	 */
	@OnClick(R.id.retry)
	public void onViewClicked() {
		// The presenter shows a waiting dialog and then reruns the upgrade with the stored
		// address.
		mPresenter.enableDFU();
	}


	@Override
	public void updateProgress(int percent) {
		// Animated setProgress exists only from API 24 (N); older versions set the value directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			mProgressBar.setProgress(percent, true);
		} else {
			mProgressBar.setProgress(percent);
		}
		mProgressTextView.setText(getString(R.string.download_progress, percent));

		// Only exactly 100 counts as done; the result carries an empty string as the "version"
		// extra.
		if (percent == 100) {
			onUpgradeComplete("");
		}
	}

	@Override
	public void onDeviceConnectStatus(boolean isConnected, String msg) {
		// Callbacks can still arrive after finish(), so a closing screen keeps its layout
		// unchanged.
		if (isFinishing()) {
			return;
		}

		mRetryErrorMsg.setText(msg);
		// true shows the progress panel and hides the retry panel; false does the reverse, with
		// msg shown as the error.
		mUpgradeLayout.setVisibility(isConnected ? android.view.View.VISIBLE : android.view.View.GONE);
		mRetryLayout.setVisibility(isConnected ? android.view.View.GONE : android.view.View.VISIBLE);
	}

	/**
	 * Finish this activity..
	 * Sets RESULT_OK with the given version to mean the update is complete.
	 */
	@Override
	public void onUpgradeComplete(String hubMac) {
		Intent intent = new Intent();
		intent.putExtra("version", hubMac);
		// RESULT_OK with the intent tells the caller that the upgrade finished.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void updateProcessMsg(String msg) {
		mProcessMsg.setText(msg);
	}

	@Override
	public void showToast(int messageId) {
		Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
	}

	// listener for the DFU service, updates the progress and status text
	private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
		@Override
		public void onDeviceConnecting(final String deviceAddress) {
			// Phases without a percentage show an indeterminate bar; onProgressChanged turns it
			// back to determinate.
			mProgressBar.setIndeterminate(true);
			mProcessMsg.setText(R.string.dfu_status_connecting);
		}

		@Override
		public void onDfuProcessStarting(final String deviceAddress) {
			mProgressBar.setIndeterminate(true);
			mProcessMsg.setText(R.string.dfu_status_starting);
		}

		@Override
		public void onEnablingDfuMode(final String deviceAddress) {
			mProgressBar.setIndeterminate(true);
			mProcessMsg.setText(R.string.dfu_status_switching_to_dfu);
		}

		@Override
		public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
			mProgressBar.setIndeterminate(false);
			updateProgress(percent);
		}

		@Override
		public void onFirmwareValidating(final String deviceAddress) {
			mProgressBar.setIndeterminate(true);
			mProcessMsg.setText(R.string.dfu_status_validating);
		}

		@Override
		public void onDeviceDisconnecting(final String deviceAddress) {
			mProgressBar.setIndeterminate(true);
			mProcessMsg.setText(R.string.dfu_status_disconnecting);
		}

		@Override
		public void onDfuCompleted(final String deviceAddress) {
			// Only the text changes here; the screen is closed by updateProgress when the percent
			// reaches 100.
			mProcessMsg.setText(R.string.dfu_status_completed);
		}

		@Override
		public void onDfuAborted(final String deviceAddress) {
			// nothing to do
		}

		@Override
		public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
			// Any DFU error shows the retry panel with the library's message.
			onDeviceConnectStatus(false, message);
		}
	};


	/**
	 * Created on first use by showProgress and reused afterwards.
	 */
	AppCompatDialog progressDialog;

	@Override
	public void showProgress(boolean isshowing) {
		if (progressDialog == null) {
			progressDialog = DialogUtil.makeWaitingDialog(this);
			// Not cancelable, so only showProgress(false) removes it.
			progressDialog.setCancelable(false);
		}

		// Shows or dismisses only when the state differs, so repeated calls with the same flag do
		// nothing.
		if (isshowing) {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		} else {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reads the code from the event itself, not from keyCode.
		int key = event.getKeyCode();
		switch (key) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				break;
		}
		//do not remap this keycode
		return super.onKeyDown(keyCode, event);
	}

}
