/*
 * Pairs the upgrade screen with its presenter: the view takes progress, status, result and dialog
 * updates, and the presenter starts or restarts the DFU transfer.
 */
package com.dortenex.ontico.ble.upgrade.bleKey;

import com.dortenex.ontico.ble.view.BasePresenter;
import com.dortenex.ontico.ble.view.BaseView;

public interface UpgradeDeviceBleContract {

	interface View extends BaseView<Presenter> {

		void updateProgress(int percent);

		void onDeviceConnectStatus(boolean isConnected, String msg);

		void onUpgradeComplete(String hubMac);

		void updateProcessMsg(String msg);

		void showToast(int messageId);

		void showProgress(boolean visible);

	}

	interface Presenter extends BasePresenter {
		void updateHubInfo(String sdcard, String blemac);

		void attemptUpgrade();

		void enableDFU();
	}

}
