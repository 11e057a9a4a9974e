/*
 * Wraps one BLE lock that was found through its advertisement (BleBroadcast) and drives it over
 * the client provided by BleDevBase. Simple getters read values straight from the broadcast. Most
 * commands are delegated to the BleLockB266Ctrl singleton, and the outcome is reported through
 * BleB266Mgr.sendEventCallBack as status 0 or 1, a detail string and the lock's MAC; an exception
 * in most commands drops the link instead of sending an event. A pre-issued code is sent in two
 * calls: sendPreOTC stores it and starts the unlock, and sendPreOTCCode later sends it and clears
 * it. Firmware upgrade builds DevCmdPackageB266 packets directly and streams them in chunks,
 * publishing progress in BleConstant static fields; terminalUpgrade can stop the loop between
 * chunks.
 */
package com.belberen.blelibrary.bleb266;

import com.belberen.blelibrary.bledev.BleBroadcast;
import com.belberen.blelibrary.bledev.BleConstant;
import com.belberen.blelibrary.bledev.BleDevBase;
import com.belberen.blelibrary.bledev.DevCmdPackageB266;
import com.belberen.blelibrary.bledev.IDevCmdPackage;
import com.belberen.blelibrary.cryption.AES;
import com.belberen.blelibrary.cryption.Hash;
import com.belberen.blelibrary.cryption.SXLTools;
import com.belberen.blelibrary.log.LogEx;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Per-lock state: cached broadcast values, the pre-issued code and its flag, the released flag
 * consumed by connectLock, and the upgrade-stop flag polled by the chunk loops.
 */
public class BleB266 extends BleDevBase {
    private final String LOG_TAG = "BleB266";
    /**
     * The advertisement this lock was created from; every broadcast-backed getter reads it on each
     * call, so the values are only as fresh as this object.
     */
    private BleBroadcast mBleBrocast;
    private String fireVer;
    private long mDeviceId;
    private String mInitStatus;
    private String mMacAddr;
    private String mTime;
    /**
     * Set to true by sendPreOTC before anything else happens, and set back to false only at the
     * normal end of sendPreOTCCode.
     */
    private boolean isPreCode = false;         // 预处理验证码
    /**
     * The volatile modifier makes a write from terminalUpgrade on another thread visible to a
     * running send loop when it checks the flag before its next chunk.
     */
    private volatile boolean mTerminalUpgrade = false; // 终止蓝牙升级过程中

    /**
     * The same broadcast object goes to the base class and into mBleBrocast, so the base class and
     * these getters describe the same device.
     */
    public BleB266(BleBroadcast bleBrocast) {

        super(bleBrocast);
        mBleBrocast = bleBrocast;
    }

    /**
     * Returns the broadcast date directly; mTime is not written here.
     */
    public String getTime() {

        return mBleBrocast.getDate();
    }

    public String getInitStatus() {

        // The init status is the broadcast command value written as a decimal string.
        mInitStatus = String.valueOf(mBleBrocast.getCmd());

        return mInitStatus;
    }

    public String getDeviceID() {
        mDeviceId = mBleBrocast.getEkeyId();
        // The %08d pattern pads the ekey id with leading zeros to at least eight digits, so 1234
        // becomes "00001234"; longer ids are kept whole, not cut.
        return String.format("%08d", mDeviceId);
    }

    @Override
    public String getMacAddress() {
        mMacAddr = mBleBrocast.getDeviceMac();

        return mMacAddr;
    }

    /**
     * A pending release from releaseKey takes priority: the client is released, the flag is
     * cleared and false is returned without trying to connect or sending an event, so only the
     * next call really connects.
     */
    public boolean connectLock(short timeout) {
        if (isReleased) {
            if (getBleClient() != null)
                getBleClient().releaseClient();
            isReleased = false;
            return false;

        } else {
            // The boolean from the base class's synchronizeConnect picks the BLE_CONNECT event:
            // status 0 with detail "0" when it is true, status 1 with detail "1" when it is false.
            if (synchronizeConnect(timeout)) {
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_CONNECT, 0, "0", getMacAddress());
                return true;
            } else {
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_CONNECT, 1, "1", getMacAddress());
                return false;
            }
        }
    }

    /**
     * The client is told to disconnect only when it reports a live link, but the connected flag is
     * cleared in every case, including when there is no client.
     */
    public void disconnectLock() {
        if (getBleClient() != null && getBleClient().getIsConnected())
            getBleClient().disconnect();
        setConnected(false);
    }

    public String getFirwareVer() {
        // Returns the firmware version carried in the broadcast, not one read from the lock;
        // getCurrentVersion asks the lock itself.
        fireVer = mBleBrocast.getFireVer();

        return fireVer;
    }

    /**
     * Every command method below uses the same reply rule: a null package sends status 1 with
     * RetCode_NULL, a return code of 0 with a non-empty payload sends status 0, and anything else
     * sends status 1 with the lock's return code.
     */
    public void setLockID(long lockId) {
        LogEx.d(LOG_TAG, "setLockId " + lockId);
        try {
            IDevCmdPackage pkgRet = BleLockB266Ctrl.getInstance().doSetLockID(lockId, getBleClient());
            if (pkgRet == null)
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_SETLOCKID_REPLY, 1, String.valueOf(BleConstant.RetCode_NULL), getMacAddress());
            else if (pkgRet.getCMDRetCode() == 0 && pkgRet.getData().length > 0) {
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_SETLOCKID_REPLY, 0, String.valueOf(pkgRet.getCMDRetCode()), getMacAddress());
            } else {
                LogEx.e(LOG_TAG, "pkgRet.getCMDRetCode() = " + pkgRet.getCMDRetCode());
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_SETLOCKID_REPLY, 1, String.valueOf(pkgRet.getCMDRetCode()), getMacAddress());
            }

        } catch (Exception e) {
            e.printStackTrace();
            BleB266Mgr.getInstance().disConnectBle(getBleClient().getMacAddr());
        }
    }

    /**
     * The input is a JSON object; only PublicKeyC goes to the lock, while LockID is only logged.
     * With org.json, optString returns an empty string for a missing key, so a missing key sends
     * an empty value and does not fail.
     */
    public void applyPublicKey(String data) {
        LogEx.d(LOG_TAG, " applyPublicKey　" + data);
        String lockid = "";
        String lockPublicKey = "";
        try {
            JSONTokener jsonParser = new JSONTokener(data);
            // If the text parses to something other than a JSON object, the cast throws and
            // control goes to the catch block, which disconnects.
            JSONObject nodejson = (JSONObject) jsonParser.nextValue();
            lockid = nodejson.optString("LockID");
            lockPublicKey = nodejson.optString("PublicKeyC");
            LogEx.d(LOG_TAG, lockid + "   = lockid " + lockPublicKey + "  = lockPublicKey");

            IDevCmdPackage pkgRet = BleLockB266Ctrl.getInstance().applyPublicKey(lockPublicKey, getBleClient());
            if (pkgRet == null) {
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_APPLYPUBLICKEY_REPLY, 1, String.valueOf(BleConstant.RetCode_NULL), getMacAddress());
                return;
            } else if (pkgRet.getCMDRetCode() == 0 && pkgRet.getData().length > 0) {
                byte[] buff = pkgRet.getData();
                byte[] publickey = new byte[8];
                // This copy needs at least eight payload bytes; a shorter payload throws here and
                // reaches the catch block, so the caller sees a disconnect, not a failure event.
                System.arraycopy(buff, 0, publickey, 0, 8);
                // The whole reply payload, not just the first eight bytes, is hex-encoded and sent
                // as the success detail.
                String result = SXLTools.parseByte2HexStr(buff);
                LogEx.d(LOG_TAG, "return publickey is " + result);
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_APPLYPUBLICKEY_REPLY, 0, result, getMacAddress());
            } else {
                LogEx.e(LOG_TAG, "pkgRet.getCMDRetCode() = " + pkgRet.getCMDRetCode());
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_APPLYPUBLICKEY_REPLY, 1, String.valueOf(pkgRet.getCMDRetCode()), getMacAddress());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogEx.d(LOG_TAG, "exception = " + e.toString());
            BleB266Mgr.getInstance().disConnectBle(getBleClient().getMacAddr());
        }


    }

    /**
     * Reads CommKey, KCV, KCVOld and PriSigniture from the JSON and passes them in that order;
     * LockID is only logged. A missing key becomes an empty string.
     */
    public void setCommKey(String data) {
        LogEx.d(LOG_TAG, " setCommKey　");
        String lockid = "";
        String commKey = "";
        String KCV = "";
        String OldKCV = "";
        String PriSigniture = "";
        try {
            JSONTokener jsonParser = new JSONTokener(data);
            JSONObject nodejson = (JSONObject) jsonParser.nextValue();
            lockid = nodejson.optString("LockID");
            commKey = nodejson.optString("CommKey");
            KCV = nodejson.optString("KCV");
            OldKCV = nodejson.optString("KCVOld");
            PriSigniture = nodejson.optString("PriSigniture");
            LogEx.d(LOG_TAG, lockid + "   = lockid " + KCV + " =kcv");
            LogEx.d(LOG_TAG, OldKCV + "   = kcvOld " + PriSigniture + "  = priSigniture");

            IDevCmdPackage pkgRet = BleLockB266Ctrl.getInstance().setCommeyKey(commKey, KCV, OldKCV, PriSigniture, getBleClient());
            if (pkgRet == null) {
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_SETCOMMKEY_REPLY, 1, String.valueOf(BleConstant.RetCode_NULL), getMacAddress());
                return;
            } else if (pkgRet.getCMDRetCode() == 0 && pkgRet.getData().length > 0) {
                // Success here reports an empty detail string instead of the return code.
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_SETCOMMKEY_REPLY, 0, "", getMacAddress());
            } else {
                LogEx.e(LOG_TAG, "pkgRet.getCMDRetCode() = " + pkgRet.getCMDRetCode());
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_SETCOMMKEY_REPLY, 1, String.valueOf(pkgRet.getCMDRetCode()), getMacAddress());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogEx.d(LOG_TAG, "exception = " + e.toString());
            BleB266Mgr.getInstance().disConnectBle(getBleClient().getMacAddr());
        }


    }

    /**
     * Reads OTCKey, KCV and KeyVer from the JSON and hands them to the controller; LockID is only
     * logged. Success again carries an empty detail.
     */
    public void setOTCKey(String data) {
        LogEx.d(LOG_TAG, " setOTCKey　");
        String lockid = "";
        String otcKey = "";
        String KCV = "";
        String keyVer = "";
        try {
            JSONTokener jsonParser = new JSONTokener(data);
            JSONObject nodejson = (JSONObject) jsonParser.nextValue();
            lockid = nodejson.optString("LockID");
            otcKey = nodejson.optString("OTCKey");
            KCV = nodejson.optString("KCV");
            keyVer = nodejson.optString("KeyVer");
            LogEx.d(LOG_TAG, lockid + "   = lockid " + KCV + " =kcv");
            LogEx.d(LOG_TAG, keyVer + "   = keyVer " );

            IDevCmdPackage pkgRet = BleLockB266Ctrl.getInstance().setOTCKey(otcKey, KCV, keyVer, getBleClient());
            if (pkgRet == null) {
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_SETOTCKEY_REPLY, 1, String.valueOf(BleConstant.RetCode_NULL), getMacAddress());
                return;
            } else if (pkgRet.getCMDRetCode() == 0 && pkgRet.getData().length > 0) {
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_SETOTCKEY_REPLY, 0, "", getMacAddress());
            } else {
                LogEx.e(LOG_TAG, "pkgRet.getCMDRetCode() = " + pkgRet.getCMDRetCode());
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_SETOTCKEY_REPLY, 1, String.valueOf(pkgRet.getCMDRetCode()), getMacAddress());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogEx.d(LOG_TAG, "exception = " + e.toString());
            BleB266Mgr.getInstance().disConnectBle(getBleClient().getMacAddr());
        }


    }

    /**
     * Only TmpUserID and countDown reach the lock; LockID and OpenLogID are parsed for the log
     * line alone.
     */
    public void startUnLock(String data, int countDown) {
        LogEx.d(LOG_TAG, " setOTCKey　" + data);
        String lockid;
        String tmpUsrId;
        String openLogID;
        try {
            JSONTokener jsonParser = new JSONTokener(data);
            JSONObject nodejson = (JSONObject) jsonParser.nextValue();
            lockid = nodejson.optString("LockID");
            tmpUsrId = nodejson.optString("TmpUserID");
            openLogID = nodejson.optString("OpenLogID");
            LogEx.d(LOG_TAG, lockid + "   = lockid " + tmpUsrId + "  = tmpUsrid  " + openLogID + " =openLogID");

            IDevCmdPackage pkgRet = BleLockB266Ctrl.getInstance().startUnLock(tmpUsrId, countDown, getBleClient());
            if (pkgRet == null) {
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_STARTUNLOCK_REPLY, 1, String.valueOf(BleConstant.RetCode_NULL), getMacAddress());
                return;
            } else if (pkgRet.getCMDRetCode() == 0 && pkgRet.getData().length > 0) {
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_STARTUNLOCK_REPLY, 0, String.valueOf(pkgRet.getCMDRetCode()), getMacAddress());
            } else {
                LogEx.e(LOG_TAG, "pkgRet.getCMDRetCode() = " + pkgRet.getCMDRetCode());
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_STARTUNLOCK_REPLY, 1, String.valueOf(pkgRet.getCMDRetCode()), getMacAddress());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogEx.d(LOG_TAG, "exception = " + e.toString());
            BleB266Mgr.getInstance().disConnectBle(getBleClient().getMacAddr());
        }


    }

    /**
     * Sends the OTCCode value from the JSON; the reply is reported as BLE_SENDOTC_REPLY, the same
     * event sendPreOTC and sendPreOTCCode use.
     */
    public void sendOTC(String data) {
        LogEx.d(LOG_TAG, " sendOTC　");
        String lockid = "";
        String otcCode = "";
        try {
            JSONTokener jsonParser = new JSONTokener(data);
            JSONObject nodejson = (JSONObject) jsonParser.nextValue();
            lockid = nodejson.optString("LockID");
            otcCode = nodejson.optString("OTCCode");
            LogEx.d(LOG_TAG, lockid + "   = lockid ");

            IDevCmdPackage pkgRet = BleLockB266Ctrl.getInstance().sendOTC(otcCode, getBleClient());
            if (pkgRet == null) {
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_SENDOTC_REPLY, 1, String.valueOf(BleConstant.RetCode_NULL), getMacAddress());
                return;
            } else if (pkgRet.getCMDRetCode() == 0 && pkgRet.getData().length > 0) {
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_SENDOTC_REPLY, 0, String.valueOf(pkgRet.getCMDRetCode()), getMacAddress());
            } else {
                LogEx.e(LOG_TAG, "pkgRet.getCMDRetCode() = " + pkgRet.getCMDRetCode());
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_SENDOTC_REPLY, 1, String.valueOf(pkgRet.getCMDRetCode()), getMacAddress());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogEx.d(LOG_TAG, "exception = " + e.toString());
            BleB266Mgr.getInstance().disConnectBle(getBleClient().getMacAddr());
        }


    }


    /**
     * Passes the four values as given, with no parsing or checks here, and reports SET_PARAM_REPLY
     * under the shared reply rule.
     */
    public void setParam(String doorsNum, String bLeBroAdMode, String multLOCKMode, String multLOCKGap) {


        try {
            IDevCmdPackage pkgRet = BleLockB266Ctrl.getInstance().setParam(doorsNum, bLeBroAdMode, multLOCKMode, multLOCKGap, getBleClient());
            if (pkgRet == null) {
                LogEx.d(LOG_TAG, "---   NULL POINTER");
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.SET_PARAM_REPLY, 1, String.valueOf(BleConstant.RetCode_NULL), getMacAddress());
                return;
            } else if (pkgRet.getCMDRetCode() == 0 && pkgRet.getData().length > 0) {

                LogEx.d(LOG_TAG, "---   success");
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.SET_PARAM_REPLY, 0, String.valueOf(pkgRet.getCMDRetCode()), getMacAddress());
            } else {
                LogEx.e(LOG_TAG, "pkgRet.getCMDRetCode() = " + pkgRet.getCMDRetCode());
                LogEx.d(LOG_TAG, "---   failed " + pkgRet.getCMDRetCode());
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.SET_PARAM_REPLY, 1, String.valueOf(pkgRet.getCMDRetCode()), getMacAddress());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogEx.d(LOG_TAG, "exception = " + e.toString());
            BleB266Mgr.getInstance().disConnectBle(getBleClient().getMacAddr());
        }


    }

    /**
     * Same as the four-value form, plus fixedDisable, through the controller's six-argument
     * setParam.
     */
    public void setParam(String doorsNum, String bLeBroAdMode, String multLOCKMode, String multLOCKGap, String fixedDisable) {


        try {
            IDevCmdPackage pkgRet = BleLockB266Ctrl.getInstance().setParam(doorsNum, bLeBroAdMode, multLOCKMode, multLOCKGap, fixedDisable, getBleClient());
            if (pkgRet == null) {
                LogEx.d(LOG_TAG, "---   NULL POINTER");
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.SET_PARAM_REPLY, 1, String.valueOf(BleConstant.RetCode_NULL), getMacAddress());
                return;
            } else if (pkgRet.getCMDRetCode() == 0 && pkgRet.getData().length > 0) {

                LogEx.d(LOG_TAG, "---   success");
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.SET_PARAM_REPLY, 0, String.valueOf(pkgRet.getCMDRetCode()), getMacAddress());
            } else {
                LogEx.e(LOG_TAG, "pkgRet.getCMDRetCode() = " + pkgRet.getCMDRetCode());
                LogEx.d(LOG_TAG, "---   failed " + pkgRet.getCMDRetCode());
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.SET_PARAM_REPLY, 1, String.valueOf(pkgRet.getCMDRetCode()), getMacAddress());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogEx.d(LOG_TAG, "exception = " + e.toString());
            BleB266Mgr.getInstance().disConnectBle(getBleClient().getMacAddr());
        }


    }
    /**
     * Takes the five values from the Para_ keys of a JSON object and always uses the form with
     * fixedDisable; a missing key is sent as an empty string.
     */
    public void setParam(String data) {

        String doorsNum;
        String bLeBroAdMode;
        String multLOCKMode;
        String multLOCKGap;
        String fixedDisable;

        try {
            JSONTokener jsonParser = new JSONTokener(data);
            JSONObject nodejson = (JSONObject) jsonParser.nextValue();
            doorsNum = nodejson.optString("Para_DoorsNum");
            bLeBroAdMode = nodejson.optString("Para_BLE_BRO_MODE");
            multLOCKMode = nodejson.optString("Para_MultLOCK_MODE");
            multLOCKGap = nodejson.optString("Para_MultLOCK_GAP");
            fixedDisable = nodejson.optString("Para_Fixed_Disable");


            IDevCmdPackage pkgRet = BleLockB266Ctrl.getInstance().setParam(doorsNum, bLeBroAdMode, multLOCKMode, multLOCKGap, fixedDisable, getBleClient());
            if (pkgRet == null) {
                LogEx.d(LOG_TAG, "---   NULL POINTER");
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.SET_PARAM_REPLY, 1, String.valueOf(BleConstant.RetCode_NULL), getMacAddress());
                return;
            } else if (pkgRet.getCMDRetCode() == 0 && pkgRet.getData().length > 0) {

                LogEx.d(LOG_TAG, "---   success");
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.SET_PARAM_REPLY, 0, String.valueOf(pkgRet.getCMDRetCode()), getMacAddress());
            } else {
                LogEx.e(LOG_TAG, "pkgRet.getCMDRetCode() = " + pkgRet.getCMDRetCode());
                LogEx.d(LOG_TAG, "---   failed " + pkgRet.getCMDRetCode());
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.SET_PARAM_REPLY, 1, String.valueOf(pkgRet.getCMDRetCode()), getMacAddress());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogEx.d(LOG_TAG, "exception = " + e.toString());
            BleB266Mgr.getInstance().disConnectBle(getBleClient().getMacAddr());
        }


    }

    /**
     * The pre-code flag is set before parsing, so it stays true even when parsing or sending then
     * fails.
     */
    public void sendPreOTC(String data, int countDown) {
        LogEx.d(LOG_TAG, " sendPreOTC　");
        setPreCode(true);
        String lockid = "";
        String tmpUsrId = "";
        try {
            JSONTokener jsonParser = new JSONTokener(data);
            JSONObject nodejson = (JSONObject) jsonParser.nextValue();
            lockid = nodejson.optString("LockID");
            // The code is stored on the object, not sent now; sendPreOTCCode sends it later over
            // the same client.
            preIssueCode = nodejson.optString("PreIssueCode");
            tmpUsrId = nodejson.optString("TmpUserID");
            LogEx.d(LOG_TAG, lockid + "   = lockid " + tmpUsrId + " tmpUsrId");


            // The unlock is started with the same controller call as startUnLock, using the
            // TmpUserID from this JSON.
            IDevCmdPackage pkgRet = BleLockB266Ctrl.getInstance().startUnLock(tmpUsrId, countDown, getBleClient());

            if (pkgRet == null) {
                LogEx.d(LOG_TAG, lockid + "retPkg == null");
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_SENDOTC_REPLY, 1, String.valueOf(BleConstant.RetCode_NULL), getMacAddress());
                return;
            } else {
                LogEx.d(LOG_TAG, lockid);
                // This is the reverse of the usual success test. Only failures send a
                // BLE_SENDOTC_REPLY here; success stays silent because the event for it comes from
                // sendPreOTCCode.
                if (pkgRet.getCMDRetCode() != 0 || pkgRet.getData().length <= 0) {
                    LogEx.e(LOG_TAG, "pkgRet.getCMDRetCode() = " + pkgRet.getCMDRetCode());
                    BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_SENDOTC_REPLY, 1, String.valueOf(pkgRet.getCMDRetCode()), getMacAddress());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogEx.d(LOG_TAG, "exception = " + e.toString());
            BleB266Mgr.getInstance().disConnectBle(getBleClient().getMacAddr());
        }


    }

    /**
     * The input must hold at least twelve characters read as six two-character fields, in order
     * year, month, day, hour, minute and second; characters after the twelfth are ignored.
     */
    public void setTime(String data) {
        LogEx.d(LOG_TAG, " setmTime　" + data);
        String year = "";
        String month = "";
        String day = "";
        String hour = "";
        String min = "";
        String sec = "";

        try {
            // A shorter string throws StringIndexOutOfBoundsException and a non-numeric pair
            // throws NumberFormatException; both end in the catch block, which disconnects and
            // sends no SETTIME event.
            year = data.substring(0, 2);
            month = data.substring(2, 4);
            day = data.substring(4, 6);
            hour = data.substring(6, 8);
            min = data.substring(8, 10);
            sec = data.substring(10, 12);
            LogEx.d(LOG_TAG, year + "   " + month + "   " + day);

            // Integer.valueOf drops leading zeros, so the pair "05" is passed as 5.
            IDevCmdPackage pkgRet = BleLockB266Ctrl.getInstance().setTime(Integer.valueOf(year),
                    Integer.valueOf(month),
                    Integer.valueOf(day),
                    Integer.valueOf(hour),
                    Integer.valueOf(min),
                    Integer.valueOf(sec), getBleClient());


            if (pkgRet == null) {
                LogEx.d(LOG_TAG, "retPkg == null");
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_SETTIME_REPLY, 1, String.valueOf(BleConstant.RetCode_NULL), getMacAddress());
                return;
            } else {
                LogEx.d(LOG_TAG, data);
                if (pkgRet.getCMDRetCode() == 0 && pkgRet.getData().length > 0) {
                    BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_SETTIME_REPLY, 0, String.valueOf(pkgRet.getCMDRetCode()), getMacAddress());
                } else {
                    LogEx.e(LOG_TAG, "pkgRet.getCMDRetCode() = " + pkgRet.getCMDRetCode());
                    BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_SETTIME_REPLY, 1, String.valueOf(pkgRet.getCMDRetCode()), getMacAddress());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogEx.d(LOG_TAG, "exception = " + e.toString());
            BleB266Mgr.getInstance().disConnectBle(getBleClient().getMacAddr());
        }


    }

    public String getLockName() {

        return mBleBrocast.getDeviceName();

    }

    /**
     * Marks the object released and disconnects the client if one exists; the flag takes effect on
     * the next connectLock call, which releases the client and returns false.
     */
    public void releaseKey() {
        isReleased = true;

        if(getBleClient()!=null) {

            getBleClient().disconnect();
        }
    }

    public void setPreCode(boolean flag) {
        LogEx.d(LOG_TAG, "boolean precode = " + flag + "  mac = " + getMacAddress());
        isPreCode = flag;
    }

    /**
     * The value read here is the flag set by sendPreOTC; the call also logs it with the MAC.
     */
    public boolean getPreCode() {

        LogEx.d(LOG_TAG, " get boolean precode = " + isPreCode + "  mac = " + getMacAddress());
        return isPreCode;

    }

    /**
     * Holds the PreIssueCode from the last sendPreOTC until sendPreOTCCode sends it and resets it
     * to an empty string.
     */
    private String preIssueCode = "";
    /**
     * Set by releaseKey and cleared by connectLock when that call gives up on connecting.
     */
    private boolean isReleased = false;

    /**
     * The code is sent half a second after the call starts. An InterruptedException from the sleep
     * goes to the same catch block as a send failure and drops the link.
     */
    public void sendPreOTCCode() {

        LogEx.d(LOG_TAG, " sendPreOTCCode ");
        try {
            Thread.sleep(500);
            IDevCmdPackage pkgRet = BleLockB266Ctrl.getInstance().sendOTC(preIssueCode, getBleClient());
            if (pkgRet == null) {
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_SENDOTC_REPLY, 1, String.valueOf(BleConstant.RetCode_NULL), getMacAddress());
                // This return on a null reply skips the reset at the end of the method, so the
                // stored code and the pre-code flag stay set; every other path, the catch block
                // included, reaches the reset.
                return;
            } else if (pkgRet.getCMDRetCode() == 0 && pkgRet.getData().length > 0) {
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_SENDOTC_REPLY, 0, String.valueOf(pkgRet.getCMDRetCode()), getMacAddress());
            } else {
                LogEx.e(LOG_TAG, "pkgRet.getCMDRetCode() = " + pkgRet.getCMDRetCode());
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_SENDOTC_REPLY, 1, String.valueOf(pkgRet.getCMDRetCode()), getMacAddress());
            }
        } catch (Exception e) {
            e.printStackTrace();
            BleB266Mgr.getInstance().disConnectBle(getBleClient().getMacAddr());
        }
        preIssueCode = "";
        setPreCode(false);
    }

    /**
     * Builds a CMD_UpdateAddrSECTOR packet by hand, addressed to device type 99 at the broadcast's
     * ekey id. It carries a fresh random value and a one-byte payload padded by AES.AesBuWei, and
     * its signature is generated after the payload is set.
     */
    public String upgradeAddr() throws Exception {

        LogEx.d(LOG_TAG, "do updateAddr");

        DevCmdPackageB266 pkg = new DevCmdPackageB266();
        pkg.setCMD((byte) (BleConstant.CMD_UpdateAddrSECTOR));
        pkg.setCMDRetCode(-1);
        pkg.setDDevType((byte) (99));
        pkg.setDDevSubType((byte) (0));

        pkg.setDDevAddr(getBleClient().getBleBrocast().getEkeyId());

        pkg.setSDevType((byte) (0));
        pkg.setDDevSubType((byte) (0));

        long n = SXLTools.getRandomLong(BleConstant.Random_Length);
        pkg.setRandom(n);

        byte[] tmp = new byte[1];
        tmp = AES.AesBuWei(tmp);

        // The declared length is the padded payload size plus 28, the same rule every hand-built
        // packet in this class uses.
        pkg.setDataLen(28 + tmp.length);
        pkg.setData(tmp);
        pkg.genSigen();
        DevCmdPackageB266 pkgRet = null;
        try {
            // A send exception disconnects but does not stop the method; pkgRet stays null and
            // null is returned below.
            pkgRet = (DevCmdPackageB266) getBleClient().SendCmdPackage(pkg, BleConstant.BLE_Send_TimeOut);
        } catch (Exception e) {
            e.printStackTrace();
            BleB266Mgr.getInstance().disConnectBle(getBleClient().getMacAddr());
        }
        LogEx.d(LOG_TAG, "do updateAddr");
        String ret = null;
        if (pkgRet == null) {
            LogEx.d(LOG_TAG, "  return null ");
            return ret;
        } else {
            LogEx.d(LOG_TAG, "do updateAddr " + pkgRet.toString());
            if (pkgRet.getCMDRetCode() == 0) {
                LogEx.d(LOG_TAG, " pkgRet.getCMDRetCode() == 0");
                try {
                    // The result is the first 13 payload bytes as text, a comma, then payload byte
                    // 16 as a signed int, so 0xFF gives -1. A payload too short for these reads
                    // throws, is caught, and leaves the result null.
                    int upgrade = (int) pkgRet.getData()[16];
                    String devType = new String(pkgRet.getData(), 0, 13);
                    ret = devType + "," + upgrade;
                    LogEx.d(LOG_TAG, ret);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Null is returned for a missing reply, a non-zero return code or a parse failure,
                // so callers only need to test for null.
                return ret;
            } else {
                return ret;
            }

        }
    }

    /**
     * 执行升级
     */
    public boolean doUpgrade(String filePath, int execAddr, String devInfo) throws Exception {
        // The file is padded with zeros to whole 4096-byte blocks, and one extra block is always
        // added. A 10000-byte file gives 2 + 1 = 3 blocks (12288 bytes), and an exact 8192-byte
        // file also gives 3 blocks.
        LogEx.d(LOG_TAG, "doUpgrade " + filePath + "   " + execAddr);

        File file = new File(filePath);

        byte[] tmp = SXLTools.getBytesFromFile(file);
        int mNeedAdd = tmp.length / 4096;
        LogEx.d(LOG_TAG, "mNeedAdd = " + mNeedAdd);

        int blcCount = mNeedAdd + 1;

        int fileLen = blcCount * 4096;

        byte[] byFirwareFile = new byte[fileLen];
        System.arraycopy(tmp, 0, byFirwareFile, 0, tmp.length);
        for (int i = tmp.length; i < fileLen; i++) {
            byFirwareFile[i] = 0x00;
        }

        LogEx.d(LOG_TAG, "doUpgrade fileLen = " + fileLen);

        byte[] byHeader = null;
        // A positive execAddr other than 30 resumes from block execAddr with no header. For
        // example, execAddr 2 gives startLen 8192, so bytes 8192 up to fileLen are sent and
        // progress starts at 8192. Zero, negative values and 30 take the full upload with a
        // header. A startLen past fileLen makes a negative array size, which is thrown to the
        // caller.
        if (execAddr > 0 && execAddr != 30) {
            // 从指定的 4K 块开始续传剩余固件
            int startLen = 4 * execAddr * 1024;
            byte[] byAddFirwareFile = new byte[fileLen - startLen];
            System.arraycopy(byFirwareFile, startLen, byAddFirwareFile, 0, byAddFirwareFile.length);
            byFirwareFile = byAddFirwareFile;
            // filetotalLen is the padded firmware length, and currentLen starts at the resume
            // offset, so the percentage counts what was already sent before.
            return sendUpgradeByte25(byFirwareFile, fileLen, startLen);
        } else {

            // 64 字节头：长度、类型、哈希、设备信息
            byHeader = new byte[64];

            // The four bytes from LongToHex are stored in reverse order in header bytes 0 to 3.
            byte[] len = SXLTools.LongToHex(fileLen, 4);
            byHeader[0] = len[3];
            byHeader[1] = len[2];
            byHeader[2] = len[1];
            byHeader[3] = len[0];

            byHeader[4] = 99; //固件类型标识
            // Bytes 5 to 7 are the fixed values 0, 1 and 0, and 99 matches the device type every
            // upgrade packet is addressed to.
            byHeader[5] = 0;
            byHeader[6] = 1;
            byHeader[7] = 0;

            // The APHash covers the padded firmware including the zero fill, not the header, and
            // is stored in reverse byte order in bytes 8 to 11.
            long hash = Hash.APHash(byFirwareFile);
            LogEx.d(LOG_TAG, hash + " check  ") ;
            byte[] btemp = SXLTools.LongToHex(hash, 4);
            byHeader[8] = btemp[3];
            byHeader[9] = btemp[2];
            byHeader[10] = btemp[1];
            byHeader[11] = btemp[0];
            // The device info text goes from byte 12 in the platform's default charset, and unused
            // header bytes stay zero. Text longer than 52 bytes runs past the 64-byte header and
            // throws to the caller.
            byte txt[] = devInfo.getBytes();
            for (int i = 12; i - 12 < txt.length; i++) {
                byHeader[i] = txt[i - 12];
            }

            byte[] byDownLoadBytes = new byte[64 + fileLen];

            System.arraycopy(byHeader, 0, byDownLoadBytes, 0, 64);
            System.arraycopy(byFirwareFile, 0, byDownLoadBytes, 64, fileLen);
            // Starting currentLen at -64 means the header bytes do not count toward progress, so
            // 100 percent is reached when the header plus fileLen bytes have all been sent.
            return sendUpgradeByte23(byDownLoadBytes, fileLen, -64);
        }
    }

    /**
     * Each chunk from subPackForUpgrade goes out as one CMD_UpdatePara_GO packet with a new random
     * value and signature. The loop stops with false on the first null reply or non-zero return
     * code and makes no retry; a send exception disconnects first and then also returns false.
     * Clearing the stop flag on entry means a terminalUpgrade call made before this method starts
     * has no effect.
     */
    public boolean sendUpgradeByte25(byte[] addFirmwareFile, final double filetotalLen, double currentLen) throws InterruptedException {
        // addFirmwareFile  待补发的固件数据    filetotalLen  固件总长度   currentLen  已经升级包含在固件中的固件总长度
        mTerminalUpgrade = false;
        List<byte[]> list = SXLTools.subPackForUpgrade(addFirmwareFile);

        for (int i = 0; i < list.size(); i++) {
            // The flag is checked only between chunks, so a chunk already in flight finishes
            // before the loop stops.
            if (mTerminalUpgrade) return false; // 终止升级过程
            long start = System.currentTimeMillis();
            byte[] data = list.get(i);

            DevCmdPackageB266 pkgSend = new DevCmdPackageB266();
            pkgSend.setDataLen(28 + data.length);

            pkgSend.setCMD((byte) (BleConstant.CMD_UpdatePara_GO));
            pkgSend.setCMDRetCode(-1);

            pkgSend.setDDevType((byte) (99));
            pkgSend.setDDevSubType((byte) (0));

            pkgSend.setSDevType((byte) (0));
            pkgSend.setDDevSubType((byte) (0));

            long n = SXLTools.getRandomLong(BleConstant.Random_Length);
            pkgSend.setRandom(n);

            pkgSend.setData(data);

            pkgSend.genSigen();
            DevCmdPackageB266 pkgRet = null;

            try {
                pkgRet = (DevCmdPackageB266) getBleClient().SendCmdPackage(pkgSend, BleConstant.BLE_Send_TimeOut);

            } catch (Exception e) {
                e.printStackTrace();
                BleB266Mgr.getInstance().disConnectBle(getBleClient().getMacAddr());
            }

            if (pkgRet == null) {
                return false;
            } else if (pkgRet.getCMDRetCode() != 0) {
                return false;
            } else {

                currentLen += data.length;
                // The percentage is truncated, not rounded: currentLen 8704 of 12288 gives 70.8,
                // which becomes 70.
                BleConstant.Current_Upgrade_Percent = (int) (currentLen / filetotalLen * 100);
                // The elapsed milliseconds of this chunk, per byte of the chunk, times the
                // remaining bytes estimate the remaining milliseconds.
                BleConstant.Current_Upgrade_LeftTime = (System.currentTimeMillis() - start) * (filetotalLen - currentLen) / data.length;
                // The longer Upgrade_4k pause happens only when the running total lands exactly on
                // a multiple of 4096; the Upgrade_512 pause after it follows every chunk.
                if (currentLen % 4096 == 0) {
                    Thread.sleep(BleConstant.Upgrade_4k);
                }
            }
            Thread.sleep(BleConstant.Upgrade_512);
        }
        return true;
    }

    /**
     * Works like sendUpgradeByte25 but sends CMD_UpdatePara packets with SID 0, and a non-zero
     * return code gets one retry. A null reply or a send exception is not retried.
     */
    public boolean sendUpgradeByte23(byte[] byDownLoadBytes, final double filetotalLen, double currentLen) throws InterruptedException {
        LogEx.d(LOG_TAG, "sendUpgradeByte24  ENTER");
        mTerminalUpgrade = false;
        List<byte[]> list = SXLTools.subPackForUpgrade(byDownLoadBytes);

        for (int i = 0; i < list.size(); i++) {
            if (mTerminalUpgrade) return false; // 终止升级过程
            long start = System.currentTimeMillis();
            byte[] data = list.get(i);
            DevCmdPackageB266 pkgSend = new DevCmdPackageB266();
            pkgSend.setDataLen(28 + data.length);
            pkgSend.setSID((byte) 0);
            pkgSend.setCMD((byte) (BleConstant.CMD_UpdatePara));
            pkgSend.setCMDRetCode(-1);

            pkgSend.setDDevType((byte) (99));
            pkgSend.setDDevSubType((byte) (0));

            pkgSend.setSDevType((byte) (0));
            pkgSend.setDDevSubType((byte) (0));

            long n = SXLTools.getRandomLong(BleConstant.Random_Length);
            pkgSend.setRandom(n);

            pkgSend.setData(data);

            pkgSend.genSigen();
            DevCmdPackageB266 pkgRet = null;

            try {
                pkgRet = (DevCmdPackageB266) getBleClient().SendCmdPackage(pkgSend, BleConstant.BLE_Send_TimeOut);

            } catch (Exception e) {
                e.printStackTrace();
                BleB266Mgr.getInstance().disConnectBle(getBleClient().getMacAddr());
            }

            if (pkgRet == null) {
                LogEx.d(LOG_TAG, "sendUpgradeByte24  return null");
                return false;
            } else {
                LogEx.d(LOG_TAG, "sendUpgradeByte24 pkgRet.getCMDRetCode() != 0  =" + pkgRet.getCMDRetCode());
                // The retry sends the same package object again, with the same random value and
                // signature; a second non-zero code, a null reply or an exception ends the upgrade
                // with false.
                if (pkgRet.getCMDRetCode() != 0) {
                    // 失败时重发一次
                    try {
                        pkgRet = (DevCmdPackageB266) getBleClient().SendCmdPackage(pkgSend, BleConstant.BLE_Send_TimeOut);
                    } catch (Exception e) {
                        BleB266Mgr.getInstance().disConnectBle(getBleClient().getMacAddr());
                        e.printStackTrace();
                        pkgRet = null;
                    }

                    if (pkgRet == null) {
                        LogEx.d(LOG_TAG, "sendUpgradeByte24 return null");
                        return false;
                    } else {


                        LogEx.d(LOG_TAG, "sendUpgradeByte24 return pkgRet2.getCMDRetCode() = " + pkgRet.getCMDRetCode());
                        if (pkgRet.getCMDRetCode() != 0) {
                            LogEx.d(LOG_TAG, "sendUpgradeByte24 return null");
                            return false;
                        } else {
                            LogEx.d(LOG_TAG, "sendUpgradeByte24 ok " + i);

                            currentLen += data.length;
                            BleConstant.Current_Upgrade_Percent = (int) (currentLen / filetotalLen * 100);
                            BleConstant.Current_Upgrade_LeftTime = (System.currentTimeMillis() - start) * (filetotalLen - currentLen) / data.length;
                            // The longer pause comes at currentLen 4544 and then every 4096 bytes
                            // after it (8640, 12736 and so on). Because doUpgrade starts
                            // currentLen at -64, 4544 is reached after 4608 bytes of the download
                            // buffer have gone out.
                            if ((int) currentLen == 4544) {
                                Thread.sleep(BleConstant.Upgrade_4k);
                            } else if (((int) currentLen) > 4544) {
                                if (((int) currentLen - 4544) % 4096 == 0) {
                                    Thread.sleep(BleConstant.Upgrade_4k);
                                }
                            }
                        }


                    }
                } else {

                    LogEx.d(LOG_TAG, "sendUpgradeByte24 ok " + i);

                    // The path with no retry updates progress and pauses by the same rule as the
                    // retry path above; both must be changed together to keep the timing the same.
                    currentLen += data.length;
                    BleConstant.Current_Upgrade_Percent = (int) (currentLen / filetotalLen * 100);
                    BleConstant.Current_Upgrade_LeftTime = (System.currentTimeMillis() - start) * (filetotalLen - currentLen) / data.length;
                    LogEx.d(LOG_TAG, "BleConstant.Current_Upgrade_Percent =  " + BleConstant.Current_Upgrade_Percent);
                    LogEx.d(LOG_TAG, "BleConstant.Current_Upgrade_LeftTime =  " + BleConstant.Current_Upgrade_LeftTime + " currentLen =  " + currentLen);
                    if ((int) currentLen == 4544) {
                        Thread.sleep(BleConstant.Upgrade_4k);
                    } else if (((int) currentLen) > 4544) {
                        if (((int) currentLen - 4544) % 4096 == 0) {
                            Thread.sleep(BleConstant.Upgrade_4k);
                        }
                    }
                }
            }

            Thread.sleep(BleConstant.Upgrade_512);
        }
        return true;
    }

    /**
     * Uses the same hand-built request as upgradeAddr but sends CMD_GetVersionFree with a fixed
     * timeout of 5 instead of BLE_Send_TimeOut.
     */
    public String getCurrentVersion() {
        DevCmdPackageB266 pkg = new DevCmdPackageB266();
        pkg.setCMD((byte) (BleConstant.CMD_GetVersionFree));
        pkg.setCMDRetCode(-1);
        pkg.setDDevType((byte) (99));
        pkg.setDDevSubType((byte) (0));

        pkg.setDDevAddr(getBleClient().getBleBrocast().getEkeyId());

        pkg.setSDevType((byte) (0));
        pkg.setDDevSubType((byte) (0));

        long n = SXLTools.getRandomLong(BleConstant.Random_Length);
        pkg.setRandom(n);

        byte[] tmp = new byte[1];
        tmp = AES.AesBuWei(tmp);

        pkg.setDataLen(28 + tmp.length);
        pkg.setData(tmp);
        pkg.genSigen();
        DevCmdPackageB266 pkgRet = null;
        try {
            pkgRet = (DevCmdPackageB266) getBleClient().SendCmdPackage(pkg, 5);
        } catch (Exception e) {
            e.printStackTrace();
            BleB266Mgr.getInstance().disConnectBle(getBleClient().getMacAddr());
        }
        LogEx.d(LOG_TAG, "do updateAddr");
        String ret = null;
        if (pkgRet == null) {
            LogEx.d(LOG_TAG, "  return null ");
            return ret;
        } else {
            LogEx.d(LOG_TAG, "do updateAddr " + pkgRet.toString());
            if (pkgRet.getCMDRetCode() == 0) {
                LogEx.d(LOG_TAG, " pkgRet.getCMDRetCode() == 0");
                try {
                    // The version is the first 11 payload bytes decoded with the default charset.
                    // A shorter payload throws, the exception is caught and null is returned.
                    ret = new String(pkgRet.getData(), 0, 11);
                    LogEx.d(LOG_TAG, ret);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return ret;
            }
        }

        return ret;
    }

    /**
     * Only sets the flag; an upgrade loop sees it before its next chunk, and each send method
     * clears it on entry, so the flag does not carry over into a new upgrade.
     */
    public void terminalUpgrade() {
        mTerminalUpgrade = true; // 终止蓝牙升级过程中
    }

    public double getVoltage() {
        // The broadcast voltage is in tenths, so a raw value of 37 gives 3.7.
        return mBleBrocast.getVoltage() * 1.00 / 10.00;
    }

    /**
     * Unlike the other hand-built queries, this one always sends BLE_GETSTATUS_REPLY. A send
     * exception disconnects and is then also reported as status 1 with RetCode_NULL, because
     * pkgRet is still null.
     */
    public void getStatus() {
        DevCmdPackageB266 pkg = new DevCmdPackageB266();
        pkg.setCMD((byte) (BleConstant.CMD_GetStatus));
        pkg.setCMDRetCode(-1);
        pkg.setDDevType((byte) (99));
        pkg.setDDevSubType((byte) (0));

        pkg.setDDevAddr(getBleClient().getBleBrocast().getEkeyId());

        pkg.setSDevType((byte) (0));
        pkg.setDDevSubType((byte) (0));

        long n = SXLTools.getRandomLong(BleConstant.Random_Length);
        pkg.setRandom(n);

        byte[] tmp = new byte[1];
        tmp = AES.AesBuWei(tmp);

        pkg.setDataLen(28 + tmp.length);
        pkg.setData(tmp);
        pkg.genSigen();
        DevCmdPackageB266 pkgRet = null;
        try {
            pkgRet = (DevCmdPackageB266) getBleClient().SendCmdPackage(pkg, 5);
        } catch (Exception e) {
            e.printStackTrace();
            BleB266Mgr.getInstance().disConnectBle(getBleClient().getMacAddr());
        }
        LogEx.d(LOG_TAG, "do updateAddr");
        if (pkgRet == null) {
            LogEx.d(LOG_TAG, "  return null ");
            BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_GETSTATUS_REPLY, 1, String.valueOf(BleConstant.RetCode_NULL), getMacAddress());
        } else {
            LogEx.d(LOG_TAG, "do updateAddr " + pkgRet.toString());
            if (pkgRet.getCMDRetCode() == 0) {
                LogEx.d(LOG_TAG, " pkgRet.getCMDRetCode() == 0");
                try {

                    // The payload must hold at least 15 bytes. Byte 0 is the voltage in tenths,
                    // byte 1 is the init status in hex, byte 2 is the lock status, bytes 3 to 10
                    // are an 8-byte UTF-8 close code and bytes 11 to 14 are the device id.
                    byte[] b = pkgRet.getData();
                    JSONObject jsonObject = new JSONObject();
                    byte[] b1 = new byte[8];
                    System.arraycopy(b, 3, b1, 0, 8);
                    byte[] b2 = new byte[4];
                    System.arraycopy(b, 11, b2, 0, 4);
                    // The voltage is turned into text, so a byte of 36 becomes "3.6", matching
                    // getVoltage's scale.
                    jsonObject.put("voltage", SXLTools.byteToInt(b[0]) * 1.00 / 10.00 + "");
                    jsonObject.put("initStatus", SXLTools.byteToHexString(b[1]));
                    jsonObject.put("lockStatus", SXLTools.byteToInt(b[2]) + "");
                    jsonObject.put("closeCode", new String(b1, "utf-8"));
                    String s = String.valueOf(SXLTools.byteToInt(b2));
                    // The id is zero-padded to eight digits like getDeviceID, so 1234 becomes
                    // "00001234".
                    if (s.length() < 8) {
                        s = String.format("%08d", SXLTools.byteToInt(b2));
                    }
                    jsonObject.put("deviceId", s + "");
                    // The success detail is the JSONObject itself, not a string as in the other
                    // events.
                    BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_GETSTATUS_REPLY, 0, jsonObject, getMacAddress());
                } catch (Exception e) {
                    // A payload too short to parse is reported as a failure with the return code,
                    // which is 0 on this path, so the detail is "0".
                    BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_GETSTATUS_REPLY, 1, String.valueOf(pkgRet.getCMDRetCode()), getMacAddress());
                    e.printStackTrace();
                }

            } else {
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_GETSTATUS_REPLY, 1, String.valueOf(pkgRet.getCMDRetCode()), getMacAddress());
            }
        }
    }

    /**
     * Mirrors startUnLock but calls the controller's startRecovery and reports
     * BLE_STARTRECOVERY_REPLY. Only TmpUserID and countDown reach the lock, and a parse or send
     * exception drops the link without sending an event.
     */
    public void startRecovery(String data, int countDown) {
        LogEx.d(LOG_TAG, " startRecovery　" + data);
        String lockid;
        String tmpUsrId ;
        String openLogID;
        try {
            JSONTokener jsonParser = new JSONTokener(data);
            JSONObject nodejson = (JSONObject) jsonParser.nextValue();
            lockid = nodejson.optString("LockID");
            tmpUsrId = nodejson.optString("TmpUserID");
            openLogID = nodejson.optString("OpenLogID");
            LogEx.d(LOG_TAG, lockid + "   = lockid " + tmpUsrId + "  = tmpUsrid  " + openLogID + " =openLogID");

            IDevCmdPackage pkgRet = BleLockB266Ctrl.getInstance().startRecovery(tmpUsrId, countDown, getBleClient());
            if (pkgRet == null) {
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_STARTRECOVERY_REPLY, 1, String.valueOf(BleConstant.RetCode_NULL), getMacAddress());
                return;
            } else if (pkgRet.getCMDRetCode() == 0 && pkgRet.getData().length > 0) {
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_STARTRECOVERY_REPLY, 0, String.valueOf(pkgRet.getCMDRetCode()), getMacAddress());
            } else {
                LogEx.e(LOG_TAG, "pkgRet.getCMDRetCode() = " + pkgRet.getCMDRetCode());
                BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_STARTRECOVERY_REPLY, 1, String.valueOf(pkgRet.getCMDRetCode()), getMacAddress());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogEx.d(LOG_TAG, "exception = " + e.toString());
            BleB266Mgr.getInstance().disConnectBle(getBleClient().getMacAddr());
        }
    }
}
