package com.dortenex.ontico.ble.upgrade.bleKey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from the DFU notification. It shows nothing and always finishes in onCreate, either
 * bringing back the running task or starting a new one.
 */
public class NotificationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//If this activity is the root activity of the task, the app is not running
		if (isTaskRoot()) {
			// Start the app before finishing
			Intent intent = new Intent(this, UpgradeDeviceBleActivity.class);
			// With no task left there is nothing to return to, so the upgrade screen is launched
			// in a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent); // Open the main Activity if the app was not running
		}

		//Now finish, which will drop the user in to the activity that was at the top
		//of the task stack
		finish();
	}
}
