/*
 * Pairs the upgrade screen with its presenter. The view receives progress, connection, completion
 * and failure callbacks, and the presenter exposes upgrade, reconnect, teardown and timer-stop
 * actions.
 */
package com.dortenex.ontico.ble.upgrade.b266;

import com.dortenex.ontico.ble.view.BasePresenter;
import com.dortenex.ontico.ble.view.BaseView;

interface B266UpgradeFirmwareContract {

    interface View extends BaseView<B266UpgradeFirmwareContract.Presenter> {

        void updateProgress(int progress);

        void onDeviceConnectStatus(boolean isConnected);

        void onUpgradeComplete(String firmwareVersion);

        void upgradeFailed();
    }

    interface Presenter extends BasePresenter {

        void attemptUpgrade();

        void attemptConnect();

        void onDestroy();

        void stopUpgradeTimer();
    }

}
