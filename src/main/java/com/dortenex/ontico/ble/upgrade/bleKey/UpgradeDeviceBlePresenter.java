/*
 * Runs the firmware upgrade for the upgrade screen. The constructor stores the view, context, file
 * path and device address, registers itself through setPresenter, creates a Handler and calls
 * start. start begins the DFU transfer at once. attemptUpgrade configures a DfuServiceInitiator
 * and starts DfuService; progress then comes back through the activity's listener. enableDFU shows
 * a waiting dialog and posts message 2; its handler hides the dialog and reruns attemptUpgrade, or
 * shows a toast when the address is null.
 */
package com.dortenex.ontico.ble.upgrade.bleKey;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dortenex.ontico.R;

import no.nordicsemi.android.dfu.DfuServiceInitiator;

public class UpgradeDeviceBlePresenter implements UpgradeDeviceBleContract.Presenter {

    private Handler mHandler;
    private Context mContext;
    private final UpgradeDeviceBleContract.View mView;

    private String mHubBleMac;
    private String mSdcard;
    private String LOG_TAG = UpgradeDeviceBlePresenter.class.getSimpleName();

    UpgradeDeviceBlePresenter(UpgradeDeviceBleContract.View upgradeView, Context context, String sdcard, String mac) {
        this.mContext = context;
        this.mSdcard = sdcard;
        this.mHubBleMac = mac;
        mView = upgradeView;
        mView.setPresenter(this);

        // The no-argument Handler uses the looper of the constructing thread, the main thread when
        // built from onCreate, so the view calls here run on the UI thread.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 101:
                        mView.showProgress(false);
                        mView.showToast(R.string.error_msg_sign_error);
                        break;
                    case 100:
                        mView.showProgress(false);
                        mView.showToast(R.string.error_msg_network_error);
                        break;
                    case 2:
                        mView.showProgress(false);
                        // mac is the constructor argument captured by this handler, so a retry
                        // reuses the address given at creation.
                        if (mac == null) {
                            mView.showToast(R.string.error_msg_wrong_hub_ble_mac);
                        } else {
                            mHubBleMac = mac;
                            attemptUpgrade();
                        }
                        break;
                    case 501:
                        mView.showProgress(false);
                        mView.showToast(R.string.error_msg_unknown);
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

    /**
     * Starting and init a service with DFU
     * this function gets call for the service.
     */
    @Override
    public void attemptUpgrade() {
        // Each attempt first shows the progress panel and hides any retry panel.
        mView.onDeviceConnectStatus(true, "");

        int packetsNumber = 12;
        try{
            packetsNumber = Integer.parseInt("12");
        }
        catch (NumberFormatException e){

        }

        // The device sends a receipt notification after every packetsNumber packets (12 here),
        // bonding is not kept, and the buttonless secure DFU path is allowed.
        final DfuServiceInitiator starter = new DfuServiceInitiator(mHubBleMac)
                .setDeviceName(null)
                .setKeepBond(false)
                .setForceDfu(false)
                .setPacketsReceiptNotificationsEnabled(true)
                .setPacketsReceiptNotificationsValue(packetsNumber)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
        // A null Uri makes the initiator read the firmware from the file path in mSdcard.
        starter.setZip(null, mSdcard);

        // start the DFU service
        starter.start(mContext, DfuService.class);
    }


    /**
     * Switch to DFU mode and retry the upgrade.
     */
    @Override
    public void enableDFU() {
        // The dialog shown here is dismissed by the handler's case 2 before the retry.
        mView.showProgress(true);

        Message hubMsg = new Message();
        hubMsg.what = 2;
        mHandler.sendMessage(hubMsg);
    }

    @Override
    public void updateHubInfo(String hubBleMac, String serialno){

    }
}
