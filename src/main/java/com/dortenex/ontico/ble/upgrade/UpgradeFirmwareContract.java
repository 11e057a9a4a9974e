/*
 * Pairs the upgrade screen with its presenter. The presenter exposes the start, reconnect,
 * timer-stop and teardown calls the activity makes, and the view exposes the callbacks the
 * presenter uses to report progress, connection state, completion and failure.
 */
package com.dortenex.ontico.ble.upgrade;

import com.dortenex.ontico.ble.view.BasePresenter;
import com.dortenex.ontico.ble.view.BaseView;

interface UpgradeFirmwareContract {

    interface Presenter extends BasePresenter {
        void attemptUpgrade();

        void attemptConnect();

        void onDestroy();

        void stopUpgradeTimer();
    }

    interface View extends BaseView<Presenter> {
        void updateProgress(int percent);

        void onDeviceConnectStatus(boolean isConnected);

        void onUpgradeComplete(String comment);

        void upgradeFailed();
    }


}
