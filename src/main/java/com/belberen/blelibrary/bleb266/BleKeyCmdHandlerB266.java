/*
 * Handles commands the B266 lock pushes to the phone. RunCmd looks up the lock for the client's
 * MAC and records whether it uses a pre-set code, then on a cached thread pool waits a second,
 * posts an empty acknowledgement, waits another second and dispatches on the command byte: 'p' for
 * a random number, 'q' for a close code and 's' for factory-reset success. Each parser slices the
 * payload and reports through BleB266Mgr.sendEventCallBack, with return code 1 on failure. Other
 * command bytes get only the acknowledgement.
 */
package com.belberen.blelibrary.bleb266;

import com.belberen.blelibrary.bledev.BleClient;
import com.belberen.blelibrary.bledev.BleConstant;
import com.belberen.blelibrary.bledev.DevCmdPackageB266;
import com.belberen.blelibrary.bledev.IDevCmdHandler;
import com.belberen.blelibrary.bledev.IDevCmdPackage;
import com.belberen.blelibrary.cryption.SXLTools;
import com.belberen.blelibrary.log.LogEx;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BleKeyCmdHandlerB266 implements IDevCmdHandler {
    private final String LOG_TAG = "BleKeyCmdHandlerB266";
    private BleB266 mBleB266;
    /**
     * Both fields are rewritten by each RunCmd call and shared with later calls.
     */
    private boolean isPreCode=false;
    @Override
    public short ThreadWay() {
        return 0;
    }

    @Override
    public IDevCmdPackage RunCmd(IDevCmdPackage req, Object client) {
        // Casting null succeeds, so a null request returns null below; any other package type
        // throws ClassCastException here.
        final DevCmdPackageB266 pkg = (DevCmdPackageB266) req;
        if (pkg == null)
            return null;
        // With a null client both fields keep the values from the previous call.
        final BleClient mBleClient = (BleClient) client;
        if (mBleClient != null) {
            LogEx.i(LOG_TAG, "mBleClient!=null " + mBleClient.getMacAddr());
            // When no lock matches the MAC, mBleB266 is null and isPreCode is cleared.
            // The pool thread uses copies of these fields taken before it is started.
            mBleB266 = BleB266Mgr.getInstance().getLockByMac(mBleClient.getMacAddr());
            isPreCode = false;
            if (mBleB266 != null) {
                LogEx.i(LOG_TAG, "mBleB266!=null " + mBleB266.getPreCode());
                if (mBleB266.getPreCode()) {
                    isPreCode = true;
                } else {
                    isPreCode = false;
                }
            }
        }

        // The pool thread uses these copies, so a later RunCmd that overwrites the fields cannot
        // change what this command sees.
        final boolean preCode = isPreCode;
        final BleB266 bleB266 = mBleB266;
        // The work runs off the caller's thread and RunCmd returns null at once, without a reply
        // package.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                byte CMD = pkg.getCMD();
                LogEx.i(LOG_TAG, " HandelMsg CMD = " + pkg.getCMD());

                try {
                    // If the sleep is interrupted or the acknowledgement throws, the error is
                    // printed and the command is still dispatched.
                    Thread.sleep(1000);
                    doEmptyReply(mBleClient, pkg.getCMD());
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                switch (CMD) {
                    case 'p'://上报随机数
                        LogEx.d(LOG_TAG, preCode + " 上报随机数　recv cys " + SXLTools.BytesToHexString(pkg.getData(), 0, pkg.getData().length));
                        // With a pre-set code the random number is not reported; the lock object
                        // sends its stored OTC code instead, and if no lock was found only a log
                        // line results.
                        if (!preCode) {
                            upLoadRandomRun(pkg, mBleClient);
                        }else{
                            if(bleB266!=null){
                                LogEx.e(LOG_TAG, "mBleB266 is not null");
                                bleB266.sendPreOTCCode();
                            }else{
                                LogEx.e(LOG_TAG, "mBleB266 is null");
                            }
                        }
                        break;
                    case 'q'://锁闭码post
                        LogEx.d(LOG_TAG, "上报闭锁码　recv cys " + SXLTools.BytesToHexString(pkg.getData(), 0, pkg.getData().length));
                        upLoadCloseCodeRun(pkg, mBleClient);
                        break;

                    case 's'://恢复出厂成功
                        LogEx.d(LOG_TAG, "恢复出厂成功　recv cys " + SXLTools.BytesToHexString(pkg.getData(), 0, pkg.getData().length));
                        upRecoverySuccess(pkg, mBleClient);
                        break;


                }
            }
        });
        return null;
    }


    /**
     * A cached pool starts threads as needed, so commands arriving together are handled in
     * parallel, each with its own two-second delay.
     */
    private ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * Payload bytes 0 to 7 are the random number and 8 to 11 the version, both read as UTF-8 text;
     * for example "12345678" and "0101" are reported as "12345678|0101", and data shorter than 12
     * bytes makes arraycopy throw, which this catch does not handle.
     */
    public void upLoadRandomRun(IDevCmdPackage cmdPackage, BleClient mBleClient) {
        try {
            LogEx.d(LOG_TAG, "upLoadRandomRun　req");
            byte[] bleData = cmdPackage.getData();
            LogEx.d(LOG_TAG, cmdPackage.getData().toString());

            byte[] randomByte = new byte[8];
            System.arraycopy(bleData, 0, randomByte, 0, 8);
            String random = new String(randomByte, "utf-8");
            LogEx.d(LOG_TAG, "random = " + random);
            byte[] versionByte = new byte[4];
            System.arraycopy(bleData, 8, versionByte, 0, 4);
            String version = new String(versionByte, "utf-8");
            LogEx.d(LOG_TAG, "ver = " + version);
            String postDate = random + "|" + version;
            LogEx.d(LOG_TAG, "upString = " + postDate);
            BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_APPLY_OTC, 0x00, postDate, mBleClient.getMacAddr());

        } catch (UnsupportedEncodingException e) {
            // Reports return code 1, with the ENCOUNTER_EXCEPTION constant as text in place of the
            // data.
            LogEx.d(LOG_TAG, "upLoadRandomRun = " + e.toString());
            BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_APPLY_OTC, 0x01, String.valueOf(BleConstant.ENCOUNTER_EXCEPTION), mBleClient.getMacAddr());
        }

    }

    //"上报锁闭码"方法指令
    public void upLoadCloseCodeRun(IDevCmdPackage cmdPackage, BleClient mBleClient) {
        LogEx.d(LOG_TAG, "upLoadCloseCodeRun　req");

        try {
            byte[] bleData = cmdPackage.getData();
            LogEx.d(LOG_TAG, cmdPackage.getData().toString());

            byte[] mByte = new byte[8];
            System.arraycopy(bleData, 1, mByte, 0, 8);
            String closeCode = new String(mByte, "utf-8");

            LogEx.d(LOG_TAG, SXLTools.byteToInt(new byte[]{bleData[0]}) + "     ---    ");

            mBleClient.getBleBrocast().setVoltage(bleData[0]);
            LogEx.d(LOG_TAG, "closeCode = " + closeCode);
            // Text that is not a number makes Long.valueOf throw NumberFormatException, which is
            // not caught here.
            long cyscode = Long.valueOf(closeCode);
            mBleClient.getBleBrocast().setCloseCode(SXLTools.LongToHex(cyscode, 4));
            BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_REPLY_CLOSECODE, 0x00, closeCode, mBleClient.getMacAddr());
        } catch (UnsupportedEncodingException e) {
            BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_REPLY_CLOSECODE, 0x01, String.valueOf(BleConstant.ENCOUNTER_EXCEPTION), mBleClient.getMacAddr());
        }

    }

    //收到指令后的空回应
    public void doEmptyReply(BleClient mBleClient, int cmd) {
        IDevCmdPackage cmdPackage = new DevCmdPackageB266()

                .setProtocolHead(cmd, 0L, mBleClient.getLockId());
        byte[] data = new byte[2];

        cmdPackage.setDataLen(30);
        cmdPackage.setData(data);

        mBleClient.PostCmdPackage(cmdPackage);
    }

    /**
     * Same layout as the close-code report: byte 0 is the voltage and bytes 1 to 8 are the
     * recovery code text; because any Exception is caught, short data also yields
     * BLE_REPLY_RECOVERYCODE with return code 1, and the exception is saved through LogEx.
     */
    public void upRecoverySuccess(IDevCmdPackage cmdPackage, BleClient mBleClient) {
        try {
            LogEx.d(LOG_TAG, "upRecoverySuccess　req");
            byte[] bleData = cmdPackage.getData();
            LogEx.d(LOG_TAG, cmdPackage.getData().toString());

            LogEx.d(LOG_TAG, SXLTools.byteToInt(new byte[]{bleData[0]}) + "     ---    ");

            mBleClient.getBleBrocast().setVoltage(bleData[0]);

            byte[] mByte = new byte[8];
            System.arraycopy(bleData, 1, mByte, 0, 8);
            String recoveryCode = new String(mByte, "utf-8");

            LogEx.d(LOG_TAG, "recoveryCode = " + recoveryCode);
            BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_REPLY_RECOVERYCODE, 0x00, recoveryCode, mBleClient.getMacAddr());

        } catch (Exception e) {
            BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_REPLY_RECOVERYCODE, 0x01, String.valueOf(BleConstant.ENCOUNTER_EXCEPTION), mBleClient.getMacAddr());
            LogEx.saveExceptions(e);
            LogEx.d(LOG_TAG, e.toString());
            e.printStackTrace();
        }
    }

}
