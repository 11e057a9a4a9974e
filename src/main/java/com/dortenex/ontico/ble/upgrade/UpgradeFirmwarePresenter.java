/*
 * Runs a firmware upgrade for the BleW266 device on the application's executor and reports to the
 * view through a main-thread Handler. The constructor resets the shared progress percentage,
 * registers with the view and starts at once. attemptUpgrade resets the retry count, launches one
 * attempt and starts a timer that posts the current percentage every second. Each attempt
 * reconnects before every device step, asks upgradeAddr for a version pair and calls doUpgrade.
 * Success posts message 1 to finish, and failures go through resendMessage, which posts message 2
 * to retry until the budget is spent and then reports failure.
 */
package com.dortenex.ontico.ble.upgrade;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.belberen.blelibrary.bledev.BleConstant;
import com.belberen.blelibrary.blew266.BleW266;
import com.dortenex.ontico.ble.application.DongwuApplication;
import com.dortenex.ontico.ble.util.WorldToast;

import java.util.Timer;
import java.util.TimerTask;

class UpgradeFirmwarePresenter implements UpgradeFirmwareContract.Presenter {

    private final UpgradeFirmwareContract.View mView;

    private final String LOG_TAG = UpgradeFirmwarePresenter.class.getSimpleName();
    private boolean mConnected = true;
    private Timer upgradeTimer;
    private String mVersionName;

    private BleW266 mBleBaseVo;

    /**
     * Shared by executor threads and the main thread; reads and writes go through the synchronized
     * methods attemptUpgrade, resendMessage and stopUpgradeTimer.
     */
    private int tryUpgradeCount=0;
    private int tryMaxUpgradeCount = 15;

    private Handler mHandler;

   /**
    * Read once at construction; only the version-pair branch of doRetry uses it, while the null
    * branch reads the path again.
    */
   private String mUpgradPath= DongwuApplication.getUpgradePath();


    private String sdcard = Environment.getExternalStorageDirectory() + "/";

    UpgradeFirmwarePresenter(UpgradeFirmwareContract.View view, BleW266 lock) {
        mView = view;
        // Reset so the first timer ticks do not show a percentage left from an earlier upgrade.
        BleConstant.Current_Upgrade_Percent =0;
        // Registering before start lets the activity's retry and back-key handlers reach this
        // object while the first attempt runs.
        mView.setPresenter(this);
        mBleBaseVo = lock;

        mVersionName=DongwuApplication.getUpgradeFirmWareVersion();

        // The no-argument Handler binds to the constructing thread's Looper, which is the main
        // thread because the activity builds this object in onCreate, so all three cases run on
        // the UI thread.
        mHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1:
                        // Stops the progress ticks so none overwrites the screen after completion.
                        upgradeTimer.cancel();
                        mView.onUpgradeComplete(mVersionName);
                        break;
                    case 2:
                        // A queued retry does not reset tryUpgradeCount, unlike attemptUpgrade.
                        doRetry();
                        break;

                    case 3:
                        int percent = msg.arg1;
                        mView.updateProgress(percent);
                        break;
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
        // Restores the full budget, including after stopUpgradeTimer has exhausted it.
        tryUpgradeCount = 0;
        doRetry();

        // Cancelling the earlier timer keeps repeated retry taps from stacking several progress
        // tick sources.
        if (upgradeTimer != null) {
            upgradeTimer.cancel();
        }
        upgradeTimer = new Timer();
        // First tick after 2000 ms, then every 1000 ms; each tick runs on the Timer's own thread,
        // so the percentage is passed to the handler rather than applied to views here.
        upgradeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message obtain = new Message();
                obtain.what = 3;
                obtain.arg1 = BleConstant.Current_Upgrade_Percent;
                mHandler.sendMessage(obtain);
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

        // Device calls run on the shared executor instead of the main thread.
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isConnected = false;

                    // The connection is rechecked before each device step. A failed reconnect
                    // shows the retry layout and ends the attempt without calling resendMessage,
                    // so it uses no retry and waits for the user.
                    if (mBleBaseVo.getConnected()) {
                        isConnected=true;
                    } else {  //没有连接
                        isConnected=mBleBaseVo.synchronizeConnect(BleConstant.BLE_Connect_TimeOut);

                        if(!isConnected){
                            WorldToast.getInstance().showToast("bluetooth is disconnect!");
                            mView.onDeviceConnectStatus(false);
                            return;
                        }
                    }

                    mBleBaseVo.getCurrentVersion();

                    String strNewVersion=null;
                    boolean isConnected1 = false;

                    if (mBleBaseVo.getConnected()) {
                        isConnected1=true;
                    } else {  //没有连接
                        isConnected1=mBleBaseVo.synchronizeConnect(BleConstant.BLE_Connect_TimeOut);

                        if(!isConnected1){
                            WorldToast.getInstance().showToast("bluetooth is disconnect!");
                            mView.onDeviceConnectStatus(false);
                            return;
                        }
                    }

                    // Three outcomes: null upgrades directly with version 0, an empty string
                    // counts as a failed attempt, and anything else is split as a comma-separated
                    // pair.
                    strNewVersion=mBleBaseVo.upgradeAddr();
                    if(strNewVersion==null){
                        /**
                         * 直接执行upgrade步骤
                         */
                        boolean isConnected2 = false;

                        if (mBleBaseVo.getConnected()) {
                            isConnected2=true;
                        } else {  //没有连接
                            isConnected2=mBleBaseVo.synchronizeConnect(BleConstant.BLE_Connect_TimeOut);

                            if(!isConnected2){
                                WorldToast.getInstance().showToast("bluetooth is disconnect!");
                                mView.onDeviceConnectStatus(false);
                                return;
                            }
                        }

                        String upgradePath = DongwuApplication.getUpgradePath();
                        boolean isCompleteStepOne = mBleBaseVo.doUpgrade(upgradePath,0, mVersionName);

                        if(isCompleteStepOne){
                            Message message = new Message();
                            message.what =1;
                            mHandler.sendMessage(message);
                        }
                        else{  //这里要重新尝试
                            resendMessage();
                        }

                        return;
                    }
                    else if(strNewVersion.equals("")){
                        WorldToast.getInstance().showToast("Version is empty");
                        resendMessage();
                        return;
                    }

                    // For "12, 13", oldVersion is "12" and newVersion is "13". Without a comma,
                    // index 1 throws, and that exception, like a non-numeric newVersion, lands in
                    // the catch below as a failed attempt.
                    String oldVersion=strNewVersion.split(",")[0].trim();
                    String newVersion=strNewVersion.split(",")[1].trim();

                    // An interrupt during this pause also ends in the catch and uses a retry.
                    Thread.sleep(500);
                    boolean isConnected3 = false;

                    if (mBleBaseVo.getConnected()) {
                        isConnected3=true;
                    } else {  //没有连接
                        isConnected3=mBleBaseVo.synchronizeConnect(BleConstant.BLE_Connect_TimeOut);

                        if(!isConnected3){
                            WorldToast.getInstance().showToast("bluetooth is disconnect!");
                            mView.onDeviceConnectStatus(false);
                            return;
                        }
                    }

                    // Uses the path captured at construction and the new version parsed as an int.
                    boolean isCompleteStepOne = mBleBaseVo.doUpgrade(mUpgradPath,Integer.parseInt(newVersion), mVersionName);
                    if(isCompleteStepOne){
                        Message message = new Message();
                        message.what =1;
                        mHandler.sendMessage(message);
                    }
                    else{  //这里重新尝试几次
                        resendMessage();
                    }

                }catch (Exception e){
                    // Any exception from device calls, splitting, parsing or sleeping counts as
                    // one failed attempt.
                    resendMessage();
                }
            }
        });
    }

    /**
     * Compares before incrementing. The failure at count 0 posts a retry, and so does each one up
     * to count 14, which leaves the count at 15. The next failure fails 15 < 15 and reports
     * failure, so there are 16 attempts in all.
     */
    private synchronized void resendMessage() {
        if (tryUpgradeCount++ <tryMaxUpgradeCount) {
            Message message = new Message();
            message.what = 2;
            mHandler.sendMessage(message);
        } else {
            // Runs on the calling executor thread; the activity posts its layout change to the UI
            // thread itself.
            mView.upgradeFailed();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the progress ticks; the timer may still be null if onDestroy runs before any
        // attempt started.
        if (upgradeTimer != null) {
            upgradeTimer.cancel();
        }
        // Drops pending messages so they do not reach a destroyed view.
        mHandler.removeCallbacksAndMessages(null);
    }



    @Override
    public synchronized void stopUpgradeTimer() {
        if (upgradeTimer != null) {
            upgradeTimer.cancel();
        }
        // Setting the count to the maximum makes the next failure call upgradeFailed instead of
        // posting a retry; an attempt already running on the executor is not interrupted here.
        tryUpgradeCount = tryMaxUpgradeCount;
    }


}
