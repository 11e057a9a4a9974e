package com.dortenex.ontico.ble.upgrade.bleKey;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The Nordic DFU service that UpgradeDeviceBlePresenter starts. A tap on its notification opens
 * NotificationActivity.
 */
public class DfuService extends DfuBaseService {

	@Override
	protected Class<? extends Activity> getNotificationTarget() {
		return NotificationActivity.class;
	}
}
