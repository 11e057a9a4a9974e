/*
 * Drives a firmware upgrade over Bluetooth on a background executor, retries failed attempts up to
 * a limit, and reports to the view through a main-thread Handler. Each attempt connects if needed,
 * reads the device version, asks upgradeAddr, and calls doUpgrade with either code 0 or the code
 * parsed from the reply. Success posts message 1, and a failed attempt posts message 2 to run
 * another. A Timer posts message 3 every second with the shared upgrade percent. Synchronized
 * methods guard tryUpgradeCount across threads, and mDestroyed stops all handling after teardown.
 */
package com.dortenex.ontico.ble.upgrade.b266;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.belberen.blelibrary.bleb266.BleB266;
import com.belberen.blelibrary.bledev.BleConstant;
import com.dortenex.ontico.ble.application.DongwuApplication;
import com.dortenex.ontico.ble.util.WorldToast;

import java.util.Timer;
import java.util.TimerTask;

class B266UpgradeFirmwarePresenter implements B266UpgradeFirmwareContract.Presenter {
    private final B266UpgradeFirmwareContract.View mView;
    private final String LOG_TAG = B266UpgradeFirmwarePresenter.class.getSimpleName();
    private BleB266 mBleBaseVo;
    private boolean mConnected = true;
    private String mUpgradPath;
    private String mVersionName;
    private Handler mHandler;
    private Timer upgradeTimer;
    private boolean mDestroyed = false;

    private int tryUpgradeCount = 0;
    private int tryMaxUpgradeCount = 15;
    private String sdcard;

    B266UpgradeFirmwarePresenter(B266UpgradeFirmwareContract.View view,BleB266 mBleBaseVo) {
        mUpgradPath = DongwuApplication.getUpgradePath();
        mVersionName = DongwuApplication.getUpgradeFirmWareVersion();
        sdcard = Environment.getExternalStorageDirectory() + "/";
        mView = view;
        // Reset so the first progress tick does not show a percent left over from an earlier
        // upgrade.
        BleConstant.Current_Upgrade_Percent = 0;
        mView.setPresenter(this);
        this.mBleBaseVo = mBleBaseVo;
        // A Handler built without a Looper binds to the creating thread, which is the main thread
        // in onCreate, so each view call in handleMessage runs on the UI thread.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (mDestroyed) {
                    return;
                }
                switch (msg.what) {
                    case 1: {
                        // Success stops the progress timer before the view finishes the activity.
                        upgradeTimer.cancel();
                        mView.onUpgradeComplete(mVersionName);
                        break;
                    }
                    case 2: {
                        // Unlike attemptUpgrade, this keeps tryUpgradeCount, so these retries use
                        // up the limit.
                        doRetry();
                        break;
                    }
                    case 3:{
                        // arg1 holds the percent the timer read from BleConstant.
                        int percent = msg.arg1;
                        mView.updateProgress(percent);
                    }
                    default: {
                    }
                }
            }
        };
        // Creating the presenter is enough to start the first upgrade attempt.
        start();
    }

    @Override
    public void start() {
        attemptUpgrade();
    }

    @Override
    public synchronized void attemptUpgrade() {
        // Resetting the count gives a fresh run its full set of retries, and any earlier timer is
        // cancelled so only one timer posts progress.
        tryUpgradeCount = 0;
        doRetry();
        if (upgradeTimer != null) {
            upgradeTimer.cancel();
        }
        upgradeTimer = new Timer();
        // Ticks start after 2000 ms and repeat every 1000 ms on the Timer's own thread, so the
        // percent goes through mHandler to reach the view.
        upgradeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 3;
                message.arg1 = BleConstant.Current_Upgrade_Percent;
                mHandler.sendMessage(message);
            }
        },2000,1000);
    }

    @Override
    public void attemptConnect() {
        // Shows the upgrade layout before reconnecting. A new disconnect during the attempt
        // switches back to the retry layout.
        mConnected = true;
        mView.onDeviceConnectStatus(true);
        attemptUpgrade();
    }

    /**
     * Each device step checks the connection first and, if it is down, tries synchronizeConnect
     * within BleConstant.BLE_Connect_TimeOut. If that fails, the attempt shows the retry layout
     * and returns without resendMessage, so no automatic retry follows until the user taps retry.
     */
    private void doRetry() {
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mBleBaseVo.getConnected()) {
                        mBleBaseVo.getCurrentVersion();
                    } else {
                        boolean Deviceconnected = mBleBaseVo.synchronizeConnect(BleConstant.BLE_Connect_TimeOut);
                        if (Deviceconnected) {
                            mBleBaseVo.getCurrentVersion();
                        } else {
                            WorldToast.getInstance().showToast("bluetooth is disconnect!");
                            mView.onDeviceConnectStatus(false);
                            return;
                        }
                    }

                    String addrinfo = null;
                    // The upgradeAddr reply picks the branch. Null sends the file at code 0, an
                    // empty string counts as a failed attempt, and anything else is parsed for its
                    // code.
                    if (mBleBaseVo.getConnected()) {
                        addrinfo = mBleBaseVo.upgradeAddr();
                    } else {
                        boolean Deviceconnected = mBleBaseVo.synchronizeConnect(BleConstant.BLE_Connect_TimeOut);
                        if (Deviceconnected) {
                            addrinfo = mBleBaseVo.upgradeAddr();
                        } else {
                            WorldToast.getInstance().showToast("bluetooth is disconnect!");
                            mView.onDeviceConnectStatus(false);
                            return;
                        }
                    }
                    if (addrinfo == null) {
                        boolean result_send = false;
                        if (mBleBaseVo.getConnected()) {
                            // Unlike the other branch, this one reads the upgrade path again from
                            // DongwuApplication instead of using mUpgradPath.
                            String binPath_send = DongwuApplication.getUpgradePath();
                            result_send = mBleBaseVo.doUpgrade(binPath_send, 0, mVersionName);
                        } else {
                            boolean Deviceconnected = mBleBaseVo.synchronizeConnect(BleConstant.BLE_Connect_TimeOut);
                            if (Deviceconnected) {
                                String binPath_send = DongwuApplication.getUpgradePath();
                                result_send = mBleBaseVo.doUpgrade(binPath_send, 0, mVersionName);
                            } else {
                                WorldToast.getInstance().showToast("bluetooth is disconnect!");
                                mView.onDeviceConnectStatus(false);
                                return;
                            }
                        }
                        if (result_send) {
                            Message message = new Message();
                            message.what = 1;
                            mHandler.sendMessage(message);
                        } else {
                            resendMessage();
                        }
                    } else {
                        if (addrinfo.equals("")) {
                            WorldToast.getInstance().showToast("Version is empty");
                            resendMessage();
                            return;
                        } else {
                            // The reply must look like "name,code" with a numeric code. Anything
                            // else throws, and the catch below counts it as a failed attempt.
                            String name = addrinfo.split(",")[0].trim();
                            // For a reply of "a, 12", name is "a" and code is "12", so doUpgrade
                            // gets 12.
                            String code = addrinfo.split(",")[1].trim();
                            Thread.sleep(500);
                            boolean result_send = false;
                            if (mBleBaseVo.getConnected()) {
                                result_send = mBleBaseVo.doUpgrade(mUpgradPath, Integer.parseInt(code), mVersionName);
                            } else {
                                boolean Deviceconnected = mBleBaseVo.synchronizeConnect(BleConstant.BLE_Connect_TimeOut);
                                if (Deviceconnected) {
                                    result_send = mBleBaseVo.doUpgrade(mUpgradPath, Integer.parseInt(code), mVersionName);
                                } else {
                                    WorldToast.getInstance().showToast("bluetooth is disconnect!");
                                    mView.onDeviceConnectStatus(false);
                                    return;
                                }
                            }
                            if (result_send) {
                                Message message = new Message();
                                message.what = 1;
                                mHandler.sendMessage(message);
                            } else {
                                resendMessage();
                            }
                        }
                    }
                } catch (Exception ex) {
                    // errors during the upgrade attempt count as a failed attempt
                    resendMessage();
                }
            }
        });
    }

    private synchronized void resendMessage() {
        // With a limit of 15 and a post-increment, failures at counts 0 to 14 each post a retry.
        // One run therefore makes up to 16 attempts, and the 16th failure calls upgradeFailed.
        if (tryUpgradeCount++ < tryMaxUpgradeCount) {//  重连十五次
            Message message = new Message();
            message.what = 2;
            mHandler.sendMessage(message);
        } else {
            // This runs on the executor thread, which is why the view posts the layout change.
            mView.upgradeFailed();
        }
    }

    @Override
    public void onDestroy() {
        if (upgradeTimer != null){
            upgradeTimer.cancel();
        }
        // All queued messages are dropped and any posted later are ignored.
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public synchronized void stopUpgradeTimer() {
        if (upgradeTimer != null){
            upgradeTimer.cancel();
        }
        tryUpgradeCount = tryMaxUpgradeCount;
    }
}
