/*
 * Drives a padlock firmware upgrade for the view and reports back through a Handler. Each attempt
 * runs on an executor thread. An uninitialised lock uses locally generated random bytes as keys;
 * any other lock first asks the server for an upgrade key and check value. A timer samples the
 * package counters once a second to report progress. Failed attempts are retried through the
 * handler until the retry budget runs out, and then the view is told the upgrade failed. onDestroy
 * and stopUpgradeTimer stop the reporting, and after onDestroy every handler message is dropped.
 */
package com.dortenex.ontico.ble.upgrade.padlock;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.belberen.blelibrary.bledev.BleConstant;
import com.belberen.blelibrary.blelock.BleKey;
import com.belberen.blelibrary.blelock.BleLock;
import com.belberen.blelibrary.cryption.SXLTools;
import com.belberen.networklibrary.util.ICallbackListener;
import com.dortenex.ontico.ble.application.DongwuApplication;
import com.dortenex.ontico.ble.ctrl.ServerCtrl;
import com.dortenex.ontico.ble.util.Constant;
import com.dortenex.ontico.ble.util.WorldToast;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.json.JSONTokener;

class UpgradePadLockFirmwarePresenter implements UpgradePadLockFirmwareContract.Presenter {
    private final String LOG_TAG = "UpgradePadLockFirmwarePresenter";

    private boolean mConnected = true;
    private boolean mDestroyed = false;
    private final UpgradePadLockFirmwareContract.View mView;
    private Handler mHandler;
    private Timer upgradeTimer;
    private int tryUpgradeCount = 0;
    /**
     * With the count starting at 0 and a post-increment check in resendMessage, an upgrade gets
     * two retries, so at most three attempts before upgradeFailed.
     */
    private int tryMaxUpgradeCount = 2;
    private BleKey mBleBaseVo;
    private String random;
    String lockid;
    private byte[] ByRandom = new byte[16];
    BleLock mDevLock;

    private String mUpgradPath = DongwuApplication.getBlePadLockUpgradePath();

    private String mVersionName = DongwuApplication.getUpgradeFirmWareVersion();

    private String sdcard;

    UpgradePadLockFirmwarePresenter(UpgradePadLockFirmwareContract.View view, BleKey mBleVo, BleLock blelock) {
        lockid = "";
        sdcard = Environment.getExternalStorageDirectory() + "/";
        mView = view;
        BleConstant.Current_Upgrade_Percent = 0;
        this.mDevLock = blelock;
        this.lockid = blelock.getLockNo();
        // Registered before start so the view can already call back into this presenter.
        mView.setPresenter(this);
        mBleBaseVo = mBleVo;
        long RandomNum1 = SXLTools.getRandomLong(Constant.Random_Length);
        long RandomNum2 = SXLTools.getRandomLong(Constant.Random_Length);
        byte[] randomHigh = SXLTools.LongToHex(RandomNum1, Constant.Random_Length);
        // ByRandom gets 8 bytes from each value: the first half from RandomNum1, the second half
        // from RandomNum2.
        System.arraycopy(randomHigh, 0, ByRandom, 0, 8);
        byte[] randomLow = SXLTools.LongToHex(RandomNum2, Constant.Random_Length);
        System.arraycopy(randomLow, 0, ByRandom, 8, 8);
        // Hex text of both byte arrays; this string goes to the server with the lock number when
        // asking for upgrade keys.
        random = SXLTools.BytesToHexString(randomHigh, 0, randomHigh.length) + SXLTools.BytesToHexString(randomLow, 0, randomLow.length);

        // Created on the constructing thread, the UI thread in onCreate, so the view calls below
        // run there. Message 1 means success, 2 a retry and 3 a progress report.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // After onDestroy every message is ignored, including success and retry.
                if (mDestroyed) return;
                switch (msg.what) {
                    case 1: {
                        upgradeTimer.cancel();
                        mView.onUpgradeComplete(mVersionName);
                        break;
                    }
                    case 2: {
                        doRetry();
                        break;
                    }
                    case 3: {
                        int percentage = msg.arg1;
                        mView.updateProgress(percentage);
                        break;
                    }
                }
            }
        };
        start();
    }


    @Override
    public void start() {
        attemptUpgrade();
    }


    @Override
    public synchronized void attemptUpgrade() {
        // Resets the retry budget so a manual reconnect gets a full three attempts again.
        tryUpgradeCount = 0;
        // This runs on the UI thread and only queues work, so handler message 1 cannot be
        // processed before upgradeTimer is assigned below.
        doRetry();
        if (upgradeTimer != null)
            upgradeTimer.cancel();
        upgradeTimer = new Timer();
        upgradeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 3;
                // Multiplying by 1.0 forces floating division: 30 of 120 packages gives 0.25 * 100
                // = 25, where integer division would give 0.
                msg.arg1 = (int) (mBleBaseVo.getCurrentNum() * 1.0 / mBleBaseVo.getPkgNum() * 100);
                mHandler.sendMessage(msg);
            }
        }, 2000, 1000);
    }

    @Override
    public void attemptConnect() {

        mConnected = true;
        mView.onDeviceConnectStatus(true);
        attemptUpgrade();
    }

    private void doRetry() {
        // An init status of "0" means no server round trip; any other status fetches the key and
        // check value first.
        if (mDevLock.getInitStatus().equalsIgnoreCase("0")) {
            // uninitialised lock: the random bytes serve as the upgrade keys
            DongwuApplication.getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    boolean ret = mBleBaseVo.updatePadLock(mUpgradPath, SXLTools.parseByte2HexStr(ByRandom),
                            SXLTools.parseByte2HexStr(ByRandom), ByRandom);
                    if (ret) {
                        Message msg = new Message();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    } else {
                        resendMessage();
                    }
                }
            });
        } else {

            DongwuApplication.getExecutorService().execute(new Runnable() {

                @Override
                public void run() {
                    ServerCtrl.getInstance().StartUpgrade(random, lockid, new ICallbackListener<String>() {
                        @Override
                        public void onRespSuccess(String result) {
                            try {
                                //now get the keys , go to upgrade
                                JSONTokener jsonParser2 = new JSONTokener(result);
                                JSONObject UpKey = (JSONObject) jsonParser2.nextValue();
                                String upgrateKey = UpKey.optString("UpgradeKey");
                                String kcv = UpKey.optString("KCV");
                                // optString returns an empty string for a missing key, so a reply
                                // without UpgradeKey or KCV counts as a failed attempt.
                                if (upgrateKey.isEmpty() || kcv.isEmpty()) {
                                    resendMessage();
                                } else {
                                    boolean ret = mBleBaseVo.updatePadLock(mUpgradPath, upgrateKey,
                                            kcv, ByRandom);
                                    if (ret) {
                                        Message msg = new Message();
                                        msg.what = 1;
                                        mHandler.sendMessage(msg);
                                    } else {
                                        resendMessage();
                                    }
                                }
                            } catch (Exception e) {
                                resendMessage();
                            }
                        }

                        @Override
                        public void onRespFailed(String result) {
                            WorldToast.getInstance().showToast(result);
                            resendMessage();
                        }
                    });
                }
            });
        }
    }

    /**
     * Synchronized like attemptUpgrade and stopUpgradeTimer, which also write the counter. Counts
     * 0 and 1 post a retry; at 2 the view is told the upgrade failed. This runs on worker or
     * callback threads, which is why the view posts that change to the UI thread.
     */
    private synchronized void resendMessage() {//retry time

        if (tryUpgradeCount++ < tryMaxUpgradeCount) {
            Message msg = new Message();
            msg.what = 2;
            mHandler.sendMessage(msg);
        } else {
            mView.upgradeFailed();
        }
    }

    @Override
    public void onDestroy() {
        mDestroyed = true;

        if (upgradeTimer != null)
            upgradeTimer.cancel();

        // Only progress messages are removed; any other queued message is skipped through
        // mDestroyed.
        mHandler.removeMessages(3);
    }

    @Override
    public synchronized void stopUpgradeTimer() {
        if (upgradeTimer != null)
            upgradeTimer.cancel();
        // Setting the count to the maximum makes the next failure report upgradeFailed instead of
        // retrying.
        tryUpgradeCount = tryMaxUpgradeCount;
    }

}
