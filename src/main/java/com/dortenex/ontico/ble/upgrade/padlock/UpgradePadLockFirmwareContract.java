package com.dortenex.ontico.ble.upgrade.padlock;

import com.dortenex.ontico.ble.view.BasePresenter;
import com.dortenex.ontico.ble.view.BaseView;

/**
 * Splits the upgrade screen into a view and a presenter. The presenter hands itself to the view
 * via setPresenter.
 */
interface UpgradePadLockFirmwareContract {

    interface View extends BaseView<Presenter> {
        /**
         * update downloading progress
         * @param precent percentage of downloaded
         */
        void updateProgress(int precent);

        /**
         * Update device connection status
         * @param connected true connected
         */
        void onDeviceConnectStatus(boolean connected);

        /**
         * update upgrade complete
         * @param newVersion new firmware version
         */
        void onUpgradeComplete(String newVersion);

        /**
         * Called from worker threads once retries are used up, so implementations switch to the UI
         * thread themselves.
         */
        void upgradeFailed();
    }


    interface Presenter extends BasePresenter {
        /**
         * attemp to update firmware
         */
        void attemptUpgrade();

        /**
         * try connect device
         */
        void attemptConnect();

        void onDestroy();

        /**
         * Also used on back press so that a pending failure reports instead of retrying.
         */
        void stopUpgradeTimer();
    }

}
