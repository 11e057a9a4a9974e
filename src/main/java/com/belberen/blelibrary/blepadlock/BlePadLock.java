/*
 * Drives one BLE key device, identified by the broadcast it was built from, through connecting,
 * setting the clock, key and lock initialization and recovery, one-time codes and offline
 * passwords. Most command methods parse a JSON string with org.json. They use the client if it is
 * already connected, or try one blocking reconnect with BleConstant.BLE_Connect_TimeOut. They then
 * hand the work to the BlePadLockCtrl singleton and report through BlePadLockMgr.sendEventCallBack
 * with an event code, a success or failure flag, a payload and the MAC address. Between calls the
 * instance keeps a temporary random, a decrypted communication key, an init status and a release
 * flag.
 */
package com.belberen.blelibrary.blepadlock;

import com.belberen.blelibrary.bledev.BleBroadcast;
import com.belberen.blelibrary.bledev.BleConstant;
import com.belberen.blelibrary.bledev.BleDevBase;
import com.belberen.blelibrary.bledev.DevCmdPackagePadLock;
import com.belberen.blelibrary.bledev.DevLock;
import com.belberen.blelibrary.cryption.AES;
import com.belberen.blelibrary.cryption.SXLTools;
import com.belberen.blelibrary.log.LogEx;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Extends BleDevBase, which supplies getBleClient, synchronizeConnect, getMacAddress and
 * setConnected. The broadcast passed in is also kept here, for the name, eKey id, firmware
 * version, command value and starting random.
 */
public class BlePadLock extends BleDevBase {
    private final String LOG_TAG = "BlePadLock";
    /**
     * Assigned only in the constructor. Read later for the device name, eKey id, firmware version,
     * command value and the broadcast random that getTmpRandom logs beside its fresh value.
     */
    private BleBroadcast mBleBrocast;
    /**
     * Decimal string holding the temporary random. It is seeded from the broadcast in the
     * constructor, then overwritten by setTmpCommKeyRandom or by a successful getTmpRandom.
     */
    private String mTmpCommKeyRandom;
    /**
     * Hex string of the decrypted communication key. It stays null until setTmpCommKey succeeds.
     */
    private String mTmpCommKey;
    /**
     * Set by releaseKey. The next connectKey consumes it: it releases the client again, clears the
     * flag and returns false without connecting.
     */
    private boolean isReleased = false;
    /**
     * Filled lazily from the broadcast command by getInitStatus. Set to Key_Have_Used or
     * Key_Need_Init by the results of key init and key recovery.
     */
    private String mInitStatus;

    public BlePadLock(BleBroadcast bleBrocast) {
        super(bleBrocast);
        mBleBrocast = bleBrocast;
        // Starting from the broadcast value means getTmpCommKeyRandom has something to return
        // before any getTmpRandom round trip.
        mTmpCommKeyRandom = bleBrocast.getTmpCommKeyRandom();
    }

    /**
     * Replaces whatever the broadcast or getTmpRandom supplied; no format check is made on the
     * string.
     */
    public void setTmpCommKeyRandom(String mTmpCommKeyRandom) {
        this.mTmpCommKeyRandom = mTmpCommKeyRandom;
    }

    public String getTmpCommKey() {
        return this.mTmpCommKey;
    }

    /**
     * Reads CommKey_EKey from the JSON object text, turns the hex into bytes, and AES-decrypts
     * them with the bytes of BleConstant.FixKey_For_Key. The plaintext is stored re-encoded as
     * hex. Parse, hex or decryption errors are thrown to the caller rather than reported by
     * callback, and because the assignment comes last, mTmpCommKey then keeps its previous value.
     */
    public boolean setTmpCommKey(String data) throws Exception {
        JSONTokener jsonParser = new JSONTokener(data);
        JSONObject json = (JSONObject) jsonParser.nextValue();
        String cmEkey = json.optString("CommKey_EKey");
        byte[] fixedKey = BleConstant.FixKey_For_Key.getBytes();
        byte[] temp = AES.Decrypt(SXLTools.hexStringToBytes(cmEkey), fixedKey);
        mTmpCommKey = SXLTools.BytesToHexString(temp, 0, temp.length);
        // True when decryption and hex encoding finished without throwing and produced a non-null
        // string.
        return mTmpCommKey != null;
    }

    /**
     * The first read takes the broadcast's command value when nothing is stored yet. Values stored
     * by setInitStatus or by the init and recovery paths are what this returns afterwards.
     */
    public String getInitStatus() {
        if (mInitStatus == null) {
            mInitStatus = String.valueOf(mBleBrocast.getCmd());
        }
        return mInitStatus;
    }

    /**
     * The next getInitStatus returns this value. Passing null makes the next read fall back to the
     * broadcast command again.
     */
    public void setInitStatus(String mInitStatus) {
        this.mInitStatus = mInitStatus;
    }

    public String getTmpCommKeyRandom() {
        // Every read leaves a debug log line with the current value.
        LogEx.d(LOG_TAG, "mTmpCommKeyRandom  == " + mTmpCommKeyRandom);
        return mTmpCommKeyRandom;
    }

    /**
     * 连接钥匙
     *
     * @return 连接成功返回true，否则返回false
     */
    public boolean connectKey(short timeout) {
        // A pending release wins over connecting. The client is released again, the flag is
        // cleared, and false is returned with no BLE_CONNECT event, so only a second connectKey
        // call actually connects.
        if (isReleased) {
            LogEx.d(LOG_TAG, "-----  ENTER");
            if (getBleClient() != null) {
                LogEx.d(LOG_TAG, "-----  ENTER");
                getBleClient().releaseClient();
            }
            isReleased = false;
            return false;
        } else {
            // 连接钥匙
            if (synchronizeConnect(timeout)) {
                LogEx.d(LOG_TAG, "-----  ENTER");
                // Success reports BLE_CONNECT with flag 0 and an empty payload; the failure branch
                // reports flag 1 with the payload "-1".
                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_CONNECT, 0, "", getMacAddress());
                return true;
            } else {
                LogEx.d(LOG_TAG, "-----  ENTER");
                BlePadLockMgr
                        .getInstance()
                        .sendEventCallBack(BlePadLockEventHandler.BLE_CONNECT, 1, "-1",
                                getMacAddress());
                return false;
            }
        }
    }

    /**
     * 设置时间
     */
    public void setupTime() {
        try {
            // Formats the phone's current time in the default time zone as a 14-digit
            // yyyyMMddHHmmss string: four-digit year, then two digits each for month, day, hour,
            // minute and second. The string goes to BlePadLockCtrl.setupTime together with this
            // object.
            String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
            int ret = BlePadLockCtrl.getInstance().setupTime(time, this);
            LogEx.d(LOG_TAG, "setup time success  retCode = " + ret);
            // A return of 0 is reported as success with payload "0". Any other code is reported as
            // failure with that code as the payload, for example 7 gives "7".
            if (ret == 0) {
                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_SETTIME_REPLY, 0, String.valueOf(ret),
                        getMacAddress());
            } else {
                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_SETTIME_REPLY, 1, String.valueOf(ret),
                        getMacAddress());
            }
        } catch (Exception e) {
            // Any exception, including one thrown from BlePadLockCtrl, ends as a BLE_SETTIME_REPLY
            // failure carrying ENCOUNTER_EXCEPTION.
            e.toString();
            BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_SETTIME_REPLY, 1,
                    String.valueOf(BleConstant.ENCOUNTER_EXCEPTION), getMacAddress());
        }
    }

    /**
     * @return 锁相关信息
     * @brief 从当前钥匙上获取锁信息
     */
    public BleLock linkedLock() {
        // Null is returned on connection failure and on any exception. A null coming back from
        // getLockInfo itself is still returned and reported with flag 0.
        BleLock Lock = null;
        try {
            LogEx.i(LOG_TAG, "getLockInfoFromKey Begin");
            // The eKey id is parsed before the client is touched. A non-numeric id throws
            // NumberFormatException, which the catch reports as ENCOUNTER_EXCEPTION.
            long ekeyID = Long.valueOf(this.getEkeyID());
            // Reuses a live connection or tries one blocking reconnect. A null client fails here
            // with NullPointerException and goes to the catch.
            if (this.getBleClient().getIsConnected()) {
                Lock = BlePadLockCtrl.getInstance().getLockInfo(this);
            } else if (this.getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)) {
                Lock = BlePadLockCtrl.getInstance().getLockInfo(this);
            } else {
                LogEx.e(LOG_TAG, "lost connection!!");
                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_LINKED_LOCK, 1, BleConstant.Init_Err,
                        getMacAddress());
                return Lock;
            }
            // The success event carries the BleLock object itself as payload, not a string code.
            BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_LINKED_LOCK, 0, Lock, getMacAddress());
        } catch (Exception e) {
            e.printStackTrace();
            BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_LINKED_LOCK, 1,
                    String.valueOf(BleConstant.ENCOUNTER_EXCEPTION), getMacAddress());
        }

        return Lock;
    }

    /**
     * @param data 钥匙要初始化的数据
     * @brief 把通讯密钥和数据传输密钥发给钥匙
     */
    public void initEKey(String data) {
        LogEx.i(LOG_TAG, " InitEKey Begin");
        // Its event code is read only by the log lines in this method. sendCommkeyToKey receives
        // the object but reports through BlePadLockMgr.
        BlePadLockEvent mCurrentEvent = new BlePadLockEvent();
        LogEx.i(LOG_TAG, " InitEKey setEventCode：" + mCurrentEvent.getEventCode());

        try {
            // data must be the text of a JSON object; missing CommKey_EKey or KCV become empty
            // strings through optString. Only JSONException is caught here, so a valid JSON value
            // that is not an object throws ClassCastException out of this method with no callback.
            JSONTokener jsonParser = new JSONTokener(data);
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            String commkeyKey = jsonObject.optString("CommKey_EKey");
            String kcv = jsonObject.optString("KCV");
            sendCommkeyToKey(commkeyKey, kcv, mCurrentEvent);
        } catch (JSONException e) {
            e.printStackTrace();
            LogEx.d(LOG_TAG, "exception = " + e.toString());
            e.toString();
            BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_INITEKEY_REPLY, 1,
                    String.valueOf(BleConstant.ENCOUNTER_EXCEPTION), getMacAddress());
        }

        LogEx.d(LOG_TAG, "send start = " + mCurrentEvent.getEventCode());
    }

    /**
     * Sends the encrypted communication key and its KCV through BlePadLockCtrl.initKey, then
     * records the outcome in mInitStatus, which getInitStatus returns afterwards. This is the only
     * sender in the class that checks for a null client before using it.
     */
    public void sendCommkeyToKey(String commkeyKey, String kcv, BlePadLockEvent mCurrentEvent) {
        LogEx.d(LOG_TAG, "SendCommkeyToKey run() strKvc = " + kcv);
        String retCode = BleConstant.Init_Err;
        try {
            int nResult = -1;
            if (this.getBleClient() != null) {
                if (this.getBleClient().getIsConnected()) {
                    nResult = BlePadLockCtrl.getInstance().initKey(this, commkeyKey, kcv);
                } else if (this.getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)) {
                    nResult = BlePadLockCtrl.getInstance().initKey(this, commkeyKey, kcv);
                } else {
                    retCode = BleConstant.Init_Err;
                    LogEx.d(LOG_TAG, "BleKey lost connect");
                    BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_INITEKEY_REPLY, 1, retCode,
                            getMacAddress());
                    return;
                }

                LogEx.i(LOG_TAG, " InitKey Device result = " + String.valueOf(nResult));

                // Success marks the key Key_Have_Used and sends Init_Succ. Any other device code
                // marks it Key_Need_Init and is sent as the payload, for example nResult -2 gives
                // "-2".
                if (nResult == BleConstant.RetCode_Success) {
                    retCode = BleConstant.Init_Succ;
                    mInitStatus = String.valueOf(BleConstant.Key_Have_Used);
                    BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_INITEKEY_REPLY, 0, retCode,
                            getMacAddress());


                } else {
                    retCode = "" + nResult;
                    mInitStatus = String.valueOf(BleConstant.Key_Need_Init);
                    BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_INITEKEY_REPLY, 1, retCode,
                            getMacAddress());
                }
            } else {
                // With no client, the reply uses 8197 instead of 1 as the second argument, carries
                // Init_Err as payload, and leaves mInitStatus unchanged.
                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_INITEKEY_REPLY, 8197, retCode,
                        getMacAddress());
            }

        } catch (Exception e) {
            // Exceptions, like a failed reconnect, leave mInitStatus as it was before the call.
            e.printStackTrace();
            LogEx.d(LOG_TAG, "exception = " + e.toString());
            e.toString();
            BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_INITEKEY_REPLY, 1,
                    String.valueOf(BleConstant.ENCOUNTER_EXCEPTION), getMacAddress());
        }
    }

    /**
     * @param data 锁初始化的相关信息
     * @brief 初始化锁
     */
    public void initLock(String data) {
        LogEx.i(LOG_TAG, " InitLock Begin");
        DevLock devLock = new DevLock();
        try {
            JSONTokener jsonParser = new JSONTokener(data);
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            // LockID must be a decimal string that fits a long. A missing LockID becomes ""
            // through optString, and Long.parseLong then throws NumberFormatException, which the
            // catch reports as ENCOUNTER_EXCEPTION.
            devLock.setLockID(Long.parseLong(jsonObject.optString("LockID")));
            devLock.setOTCKey(jsonObject.optString("OTCKey"));
            devLock.setOTCKCV(jsonObject.optString("OTCKCV"));
            // optInt gives 0 for a missing mode field, and the byte cast keeps only the low 8
            // bits. So 300 becomes 44 (300 minus 256), and 255 becomes -1.
            devLock.setLockMode((byte) jsonObject.optInt("LockMode"));
            devLock.setOTCMode((byte) jsonObject.optInt("OTCMode"));
            // CodeList is stored as one string; this method neither splits nor checks it.
            devLock.setCode(jsonObject.optString("CodeList"));
            sendInitLockToLock(devLock);
        } catch (Exception e) {
            e.printStackTrace();
            LogEx.d(LOG_TAG, e.toString());
            e.toString();
            BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_INITLOCK_REPLY, 1,
                    String.valueOf(BleConstant.ENCOUNTER_EXCEPTION), getMacAddress());
        }
        LogEx.d(LOG_TAG, "send start = ");
    }

    /**
     * There is no null check on the client here. A null client throws NullPointerException at the
     * first use, and the catch reports ENCOUNTER_EXCEPTION.
     */
    public void sendInitLockToLock(DevLock devLock) {
        LogEx.d(LOG_TAG, " SendInitLockToLock Begin");
        String retCode = BleConstant.Init_Err;
        try {
            int nResult = -1;
            if (this.getBleClient().getIsConnected()) {
                nResult = BlePadLockCtrl.getInstance().initLock(this, devLock);
            } else if (this.getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)) {
                nResult = BlePadLockCtrl.getInstance().initLock(this, devLock);
            } else {
                // When the reconnect fails, event 8 is reported as a failure with Init_Err.
                LogEx.d(LOG_TAG, "BleKey lost connection");
                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_INITLOCK_REPLY, 1, retCode,
                        getMacAddress());
                return;
            }
            LogEx.e(LOG_TAG, " InitLock Device result = " + nResult);

            // Success reports the lock id as a decimal string rather than retCode, for example
            // lock 1001 gives "1001".
            if (nResult == BleConstant.RetCode_Success) {
                retCode = BleConstant.Init_Succ;
                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_INITLOCK_REPLY, 0,
                        String.valueOf(devLock.getLockID()), getMacAddress());
            } else {
                // The failure payload is the code followed by a space, for example -3 gives "-3 ".
                // Callers comparing codes will see that space.
                retCode = nResult + " ";
                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_INITLOCK_REPLY, 1, retCode,
                        getMacAddress());
            }
            LogEx.d(LOG_TAG, " 回调函数 InitLockReply， retCode = " + retCode);
            LogEx.d(LOG_TAG, "devLock.getLockID() = " + devLock.getLockID());
        } catch (Exception e) {
            e.printStackTrace();
            LogEx.d(LOG_TAG, " 回调函数 InitLockReply， retCode = " + retCode);
            e.toString();
            BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_INITLOCK_REPLY, 1,
                    String.valueOf(BleConstant.ENCOUNTER_EXCEPTION), getMacAddress());
        }
    }

    /**
     * @param data 钥匙要恢复的数据
     * @brief 把通讯密钥和数据传输密钥重新发给钥匙
     */
    public void recoveryEKey(String data) {
        LogEx.i(LOG_TAG, " recoveryEKey Begin");

        // Uses the same JSON fields as initEKey, but this catch takes every Exception. A JSON
        // value that is not an object is therefore reported through BLE_RECOVEYEKEY_REPLY rather
        // than thrown.
        try {
            JSONTokener jsonParser = new JSONTokener(data);
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            String aesCommKey = jsonObject.optString("CommKey_EKey");
            String kcv = jsonObject.optString("KCV");
            LogEx.i(LOG_TAG, " kcv =" + kcv);
            sendRecoveryCommkeyToKey(aesCommKey, kcv);
        } catch (Exception e) {
            e.printStackTrace();
            LogEx.d(LOG_TAG, "exception = " + e.toString());
            e.toString();
            BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_RECOVEYEKEY_REPLY, 1,
                    String.valueOf(BleConstant.ENCOUNTER_EXCEPTION), getMacAddress());
        }
    }

    /**
     * Reuses BlePadLockCtrl.initKey, the same device command as first-time key init. It differs
     * from sendCommkeyToKey only in its reply event and in having no null-client check.
     */
    public void sendRecoveryCommkeyToKey(String commkey, String kcv) {
        String retCode;
        LogEx.d(LOG_TAG, "sendRecoveryCommkeyToKey run() strKvc = " + kcv);
        retCode = BleConstant.Init_Err;

        try {
            int nResult = -1;

            if (this.getBleClient().getIsConnected()) {
                nResult = BlePadLockCtrl.getInstance().initKey(this, commkey, kcv);
            } else if (this.getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)) {
                nResult = BlePadLockCtrl.getInstance().initKey(this, commkey, kcv);
            } else {
                retCode = BleConstant.Init_Err;
                LogEx.d(LOG_TAG, "BleKey lost connect");
                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_RECOVEYEKEY_REPLY, 1, retCode,
                        getMacAddress());
                return;
            }
            LogEx.i(LOG_TAG, " sendRecoveryCommkeyToKey Device result = " + String.valueOf(nResult));

            // As with init, the result rewrites mInitStatus: Key_Have_Used on success,
            // Key_Need_Init on any device error code.
            if (nResult == BleConstant.RetCode_Success) {
                retCode = BleConstant.Init_Succ;
                mInitStatus = String.valueOf(BleConstant.Key_Have_Used);
                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_RECOVEYEKEY_REPLY, 0, retCode,
                        getMacAddress());
            } else {
                retCode = "" + nResult;
                mInitStatus = String.valueOf(BleConstant.Key_Need_Init);
                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_RECOVEYEKEY_REPLY, 1, retCode,
                        getMacAddress());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogEx.d(LOG_TAG, "exception = " + e.toString());
            e.toString();
            BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_RECOVEYEKEY_REPLY, 1,
                    String.valueOf(BleConstant.ENCOUNTER_EXCEPTION), getMacAddress());
        }
    }

    /**
     * @param data   锁恢复的相关信息
     * @param lockID 锁ID
     * @brief 恢复锁
     */
    public void recoveryLock(String data, String lockID) {

        LogEx.i(LOG_TAG, " recoveryLock Begin");
        BlePadLockEvent mCurrentEvent = new BlePadLockEvent();
        // This code is read only by the closing log line; the replies use BLE_RECOVERYLOCK_REPLY
        // through BlePadLockMgr.
        mCurrentEvent.setEventCode(BleConstant.LOCK_RECOVERY_REPLY);

        DevLock devLock = new DevLock();
        try {

            JSONTokener jsonParser = new JSONTokener(data);
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            // The lock id comes from the lockID argument, not from data. A non-numeric lockID
            // throws NumberFormatException and is reported as ENCOUNTER_EXCEPTION.
            devLock.setLockID(Long.parseLong(lockID));
            devLock.setOTCKey(jsonObject.optString("OTCKey"));
            devLock.setOTCKCV(jsonObject.optString("OTCKCV"));
            // Recovery sends fixed values: both modes 0 and a code string of sixteen '0'
            // characters. Only OTCKey and OTCKCV are taken from data.
            devLock.setLockMode((byte) 0);
            devLock.setOTCMode((byte) 0);
            devLock.setCode("0000000000000000");
            sendRecoveryLockToLock(devLock, mCurrentEvent);
        } catch (Exception e) {
            e.printStackTrace();
            LogEx.d(LOG_TAG, e.toString());
            e.toString();
            BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_RECOVERYLOCK_REPLY, 1,
                    String.valueOf(BleConstant.ENCOUNTER_EXCEPTION), getMacAddress());
            // Returning here skips the closing log line, so that line appears only when no
            // exception reached this catch.
            return;
        }

        LogEx.d(LOG_TAG, "send start = " + mCurrentEvent.getEventCode());
    }

    public void sendRecoveryLockToLock(DevLock devLock, BlePadLockEvent mCurrentEvent) {
        LogEx.d(LOG_TAG, " sendRecoveryLockToLock Begin");
        String retCode = BleConstant.Init_Err;
        try {
            int nResult = -1;

            if (this.getBleClient().getIsConnected()) {
                nResult = BlePadLockCtrl.getInstance().recoveryLock(this, devLock);
            } else if (this.getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)) {
                nResult = BlePadLockCtrl.getInstance().recoveryLock(this, devLock);
            } else {
                // When the reconnect fails, event 9 is reported as a failure with Init_Err.
                LogEx.e(LOG_TAG, "BleKey lost connection");
                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_RECOVERYLOCK_REPLY, 1, retCode,
                        getMacAddress());
                return;
            }

            LogEx.e(LOG_TAG, " RecoveryLock Device result = " + nResult);
            if (nResult == BleConstant.RetCode_Success) {
                retCode = BleConstant.Init_Succ;
                // Success reports the recovered lock id as payload. The failure branch sends the
                // bare code with no trailing space, for example -3 gives "-3".
                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_RECOVERYLOCK_REPLY, 0,
                        String.valueOf(devLock.getLockID()), getMacAddress());
            } else {
                retCode = "" + nResult;
                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_RECOVERYLOCK_REPLY, 1, retCode,
                        getMacAddress());
            }
            LogEx.d(LOG_TAG, " 回调函数 RecoveryLockReply， retCode = " + retCode);
            LogEx.e(LOG_TAG, " devLock.getLockID()= " + devLock.getLockID());
        } catch (Exception e) {
            e.printStackTrace();
            LogEx.d(LOG_TAG, " 回调函数 RecoveryLockReply， retCode = " + retCode);
            e.toString();
            BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_RECOVERYLOCK_REPLY, 1,
                    String.valueOf(BleConstant.ENCOUNTER_EXCEPTION), getMacAddress());
        }
    }

    public String getFirwareVer() {
        return mBleBrocast.getFireVer();
    }

    /**
     * LockID is forwarded to BlePadLockCtrl.sendOTCCode as given, without parsing, together with
     * the OTC field of data (an empty string if missing).
     */
    public void sendOTC(String LockID, String data) {

        LogEx.d(LOG_TAG, " sendOTC Begin");
        try {
            JSONTokener jsonParser = new JSONTokener(data);
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            String OTC = jsonObject.optString("OTC");
            int result = -1;
            if (this.getBleClient().getIsConnected()) {
                result = BlePadLockCtrl.getInstance().sendOTCCode(this, LockID, OTC);
            } else if (this.getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)) {
                result = BlePadLockCtrl.getInstance().sendOTCCode(this, LockID, OTC);
            } else {
                // When no connection can be made, the method returns after a log line and sends no
                // BLE_SENDOTC_REPLY. The OTC, random and offline-password senders below behave the
                // same way, so a caller waiting for an event gets none.
                LogEx.d(LOG_TAG, "BleKey lost connection");
                return;
            }
            // The senders below use the same result mapping. RetCode_NULL is checked first and
            // reported as failure carrying that constant. 0 is success with an empty payload. Any
            // other value is failure with the code as text, for example 5 gives "5".
            if (result == BleConstant.RetCode_NULL) {
                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_SENDOTC_REPLY, 1,
                        String.valueOf(BleConstant.RetCode_NULL), getMacAddress());
                result = BleConstant.RetCode_NULL;
            } else if (result == 0) {
                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_SENDOTC_REPLY, 0, "",
                        getMacAddress());
            } else {
                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_SENDOTC_REPLY, 1,
                        "" + result, getMacAddress());
            }
            LogEx.e(LOG_TAG, " sendOTC result = " + result);
        } catch (Exception e) {
            e.printStackTrace();
            LogEx.d(LOG_TAG, " sendOTC， exception = " + e.toString());
            BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_SENDOTC_REPLY, 1,
                    String.valueOf(BleConstant.ENCOUNTER_EXCEPTION), getMacAddress());
        }
    }

    /**
     * Unlike sendOTC, secFactor and OTC arrive as plain strings with no JSON parsing. Replies go
     * out as BLE_SEND_PREOTCFACOTR using the same result mapping.
     */
    public void sendPreisueOTCFactor(String secFactor, String OTC) {
        LogEx.d(LOG_TAG, secFactor + "   " + OTC);
        try {
            int result = -1;
            if (this.getBleClient().getIsConnected()) {
                result = BlePadLockCtrl.getInstance().setPreisueOTCFactor(this, secFactor, OTC);
            } else if (this.getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)) {
                result = BlePadLockCtrl.getInstance().setPreisueOTCFactor(this, secFactor, OTC);
            } else {
                LogEx.d(LOG_TAG, "BleKey lost connection");
                return;
            }

            if (result == BleConstant.RetCode_NULL) {
                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_SEND_PREOTCFACOTR, 1,
                        String.valueOf(BleConstant.RetCode_NULL), getMacAddress());
                result = BleConstant.RetCode_NULL;
            } else if (result == 0)
                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_SEND_PREOTCFACOTR, 0, "",
                        getMacAddress());
            else
                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_SEND_PREOTCFACOTR, 1,
                        "" + result, getMacAddress());

            LogEx.e(LOG_TAG, " sendPreisueOTCFactor result = " + result);
        } catch (Exception e) {
            e.printStackTrace();
            LogEx.d(LOG_TAG, " sendPreisueOTCFactor， exception = " + e.toString());
            BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_SEND_PREOTCFACOTR, 1,
                    String.valueOf(BleConstant.ENCOUNTER_EXCEPTION), getMacAddress());
        }

    }

    /**
     * Asks the key for a fresh temporary random and stores it in mTmpCommKeyRandom as a decimal
     * string, replacing the broadcast value. The method returns nothing; success is announced only
     * by a GET_TMP_RANDOM event with an empty payload.
     */
    public void getTmpRandom() {
        try {
            DevCmdPackagePadLock cmd = null;
            int ret = -1;
            if (this.getBleClient().getIsConnected()) {
                // The cast needs BlePadLockCtrl.getTmpRandom to return a DevCmdPackagePadLock. Any
                // other type throws ClassCastException, which the catch reports as
                // ENCOUNTER_EXCEPTION.
                cmd = (DevCmdPackagePadLock) BlePadLockCtrl.getInstance().getTmpRandom(this);
            } else if (this.getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)) {
                cmd = (DevCmdPackagePadLock) BlePadLockCtrl.getInstance().getTmpRandom(this);
            } else {
                LogEx.d(LOG_TAG, "BleKey lost connection");
                return;
            }

            // A null reply is reported as RetCode_NULL. Otherwise the packet's own return code
            // decides between storing the random and reporting that code as a failure.
            if (cmd == null) {
                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.GET_TMP_RANDOM, 1,
                        String.valueOf(BleConstant.RetCode_NULL), getMacAddress());
            } else {
                ret = cmd.getCMDRetCode();
                if (ret == 0) {
                    byte[] m_dataTmp = cmd.getData();
                    LogEx.d(LOG_TAG, cmd.getData().toString());
                    // reverse the byte order of the 4-byte random value
                    byte[] temp = new byte[4];
                    // Only the first four data bytes are used. Fewer than four throws
                    // ArrayIndexOutOfBoundsException, which the catch reports as
                    // ENCOUNTER_EXCEPTION, and the stored random stays unchanged.
                    temp[3] = m_dataTmp[0];
                    temp[2] = m_dataTmp[1];
                    temp[1] = m_dataTmp[2];
                    temp[0] = m_dataTmp[3];
                    this.mTmpCommKeyRandom = String.valueOf(SXLTools.bytesToLong(temp, 0));
                    LogEx.d(LOG_TAG, "get random  = " + mTmpCommKeyRandom + "   brocast random "
                            + mBleBrocast.getTmpCommKeyRandom());
                    BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.GET_TMP_RANDOM, 0, "",
                            getMacAddress());
                } else {
                    BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.GET_TMP_RANDOM, 1, "" + ret,
                            getMacAddress());
                }

            }

            LogEx.e(LOG_TAG, " sendPreisueOTCFactor result = " + ret);
        } catch (Exception e) {
            e.printStackTrace();
            LogEx.d(LOG_TAG, " sendPreisueOTCFactor， exception = " + e.toString());
            BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.GET_TMP_RANDOM, 1,
                    String.valueOf(BleConstant.ENCOUNTER_EXCEPTION), getMacAddress());
        }
    }

    public void sendPreOTC(String data) {
        LogEx.d(LOG_TAG, " sendPreOTC Begin");
        try {
            JSONTokener jsonParser = new JSONTokener(data);
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            // A missing PreisueOTC field is sent to the device as an empty string.
            String OTC = jsonObject.optString("PreisueOTC");
            int result = -1;
            if (this.getBleClient().getIsConnected()) {
                result = BlePadLockCtrl.getInstance().sendPreOTCCode(this, OTC);
            } else if (this.getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)) {
                result = BlePadLockCtrl.getInstance().sendPreOTCCode(this, OTC);
            } else {
                LogEx.d(LOG_TAG, "BleKey lost connection");
                return;
            }
            if (result == BleConstant.RetCode_NULL) {
                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_SENDPREOTC_REPLY, 1,
                        String.valueOf(BleConstant.RetCode_NULL), getMacAddress());
                result = BleConstant.RetCode_NULL;
            } else if (result == 0) {
                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_SENDPREOTC_REPLY, 0, "",
                        getMacAddress());
            } else {
                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_SENDPREOTC_REPLY, 1,
                        "" + result, getMacAddress());
            }
            LogEx.e(LOG_TAG, " sendPreOTC result = " + result);
        } catch (Exception e) {
            e.printStackTrace();
            LogEx.d(LOG_TAG, " sendPreOTC， exception = " + e.toString());
            BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_SENDPREOTC_REPLY, 1,
                    String.valueOf(BleConstant.ENCOUNTER_EXCEPTION), getMacAddress());
        }
    }

    /**
     * KCV and Pwd are forwarded unchanged to BlePadLockCtrl.sendOfflinePwd. Replies use
     * BLE_SENDOFFLINECODE_REPLY with the shared result mapping.
     */
    public void sendOffLinePwd(String KCV, String Pwd) {
        LogEx.d(LOG_TAG, " sendOffLinePwd Begin");
        try {
            int result = -1;
            if (this.getBleClient().getIsConnected()) {
                result = BlePadLockCtrl.getInstance().sendOfflinePwd(this, KCV, Pwd);
            } else if (this.getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)) {
                result = BlePadLockCtrl.getInstance().sendOfflinePwd(this, KCV, Pwd);
            } else {
                LogEx.d(LOG_TAG, "BleKey lost connection");
                return;
            }

            if (result == BleConstant.RetCode_NULL) {
                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_SENDOFFLINECODE_REPLY, 1,
                        String.valueOf(BleConstant.RetCode_NULL), getMacAddress());
                result = BleConstant.RetCode_NULL;
            } else if (result == 0)
                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_SENDOFFLINECODE_REPLY, 0, "",
                        getMacAddress());
            else
                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_SENDOFFLINECODE_REPLY, 1,
                        "" + result, getMacAddress());

            LogEx.e(LOG_TAG, " sendOffLinePwd result = " + result);
        } catch (Exception e) {
            e.printStackTrace();
            LogEx.d(LOG_TAG, " sendOffLinePwd， exception = " + e.toString());
            BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_SENDOFFLINECODE_REPLY, 1,
                    String.valueOf(BleConstant.ENCOUNTER_EXCEPTION), getMacAddress());
        }
    }

    /**
     * Runs two device steps in order. First it switches offline mode with the lock KCV; then, only
     * if that returned 0, it sends pwd with the key KCV. Each step reports its own event:
     * BLE_CHANGEOFFLINEMODE_REPLY, then BLE_SENDOFFLINECODE_REPLY.
     */
    public void openOffLineAndSendPwd(String data, int mode, String pwd) {
        LogEx.d(LOG_TAG, " openOffLineAndSendPwd Begin");
        try {
            String OffModeLockKCV;
            String OffModeKeyKCV;
            JSONTokener jsonParser = new JSONTokener(data);
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            LogEx.d(LOG_TAG, data.toString());
            // These field names are KeyOffModeKCV and LockOffModeKCV. closeOffLineAndDelPwd reads
            // a differently named field, OffModeLockKCV.
            OffModeKeyKCV = jsonObject.optString("KeyOffModeKCV");
            OffModeLockKCV = jsonObject.optString("LockOffModeKCV");

            int result = -1;
            if (this.getBleClient().getIsConnected()) {
                result = BlePadLockCtrl.getInstance().openCloseOffLine(this, mode, OffModeLockKCV);
            } else if (this.getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)) {
                result = BlePadLockCtrl.getInstance().openCloseOffLine(this, mode, OffModeLockKCV);
            } else {
                LogEx.d(LOG_TAG, "BleKey lost connection");
                return;
            }
            if (result == BleConstant.RetCode_NULL) {
                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_CHANGEOFFLINEMODE_REPLY, 1,
                        String.valueOf(BleConstant.RetCode_NULL), getMacAddress());
            } else {
                LogEx.d(LOG_TAG, "begin to send offline pwd");
                if (result == 0) {
                    // Success of the mode change is reported before the password is sent. A caller
                    // can therefore see the first step succeed and then get a failure, or no event
                    // at all after a lost connection, for the second step.
                    BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_CHANGEOFFLINEMODE_REPLY,
                            0, "", getMacAddress());
                    // The inner try keeps password-step exceptions under
                    // BLE_SENDOFFLINECODE_REPLY, instead of letting the outer catch report them as
                    // a mode-change failure.
                    try {
                        if (this.getBleClient().getIsConnected()) {
                            result = BlePadLockCtrl.getInstance().sendOfflinePwd(this, OffModeKeyKCV, pwd);
                        } else if (this.getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)) {
                            result = BlePadLockCtrl.getInstance().sendOfflinePwd(this, OffModeKeyKCV, pwd);
                        } else {
                            LogEx.d(LOG_TAG, "BleKey lost connection");
                            // Returning here sends no BLE_SENDOFFLINECODE_REPLY and skips the
                            // closing log line.
                            return;
                        }
                        if (result == BleConstant.RetCode_NULL) {
                            BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_SENDOFFLINECODE_REPLY, 1,
                                    String.valueOf(BleConstant.RetCode_NULL), getMacAddress());

                        } else if (result == 0) {
                            BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_SENDOFFLINECODE_REPLY, 0,
                                    "", getMacAddress());
                        } else {
                            BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_SENDOFFLINECODE_REPLY, 1,
                                    "" + result, getMacAddress());
                        }
                        LogEx.e(LOG_TAG, " sendPreOTC result = " + result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogEx.d(LOG_TAG, " sendPreOTC， exception = " + e.toString());
                        BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_SENDOFFLINECODE_REPLY, 1,
                                String.valueOf(BleConstant.ENCOUNTER_EXCEPTION), getMacAddress());
                    }
                } else {
                    BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_CHANGEOFFLINEMODE_REPLY, 1,
                            "" + result, getMacAddress());
                }
            }
            LogEx.e(LOG_TAG, " sendPreOTC result = " + result);
        } catch (Exception e) {
            e.printStackTrace();
            LogEx.d(LOG_TAG, " sendPreOTC， exception = " + e.toString());
            BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_CHANGEOFFLINEMODE_REPLY, 1,
                    String.valueOf(BleConstant.ENCOUNTER_EXCEPTION), getMacAddress());
        }
    }

    /**
     * data is passed to BlePadLockCtrl.deleteOfflinePwd as a raw string, without JSON parsing.
     * Replies use BLE_CLEAROFFLINECODE_REPLY with the shared result mapping.
     */
    public void deleteOffLinePwd(String data) {
        LogEx.d(LOG_TAG, " deleteOffLinePwd Begin");
        try {

            int result = -1;
            if (this.getBleClient().getIsConnected()) {
                result = BlePadLockCtrl.getInstance().deleteOfflinePwd(this, data);
            } else if (this.getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)) {
                result = BlePadLockCtrl.getInstance().deleteOfflinePwd(this, data);
            } else {
                LogEx.d(LOG_TAG, "BleKey lost connection");
                return;
            }
            if (result == BleConstant.RetCode_NULL) {
                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_CLEAROFFLINECODE_REPLY, 1,
                        String.valueOf(BleConstant.RetCode_NULL), getMacAddress());

            } else if (result == 0) {
                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_CLEAROFFLINECODE_REPLY, 0, "",
                        getMacAddress());
            } else {
                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_CLEAROFFLINECODE_REPLY, 1,
                        "" + result, getMacAddress());
            }
            LogEx.e(LOG_TAG, " sendPreOTC result = " + result);
        } catch (Exception e) {
            e.printStackTrace();
            LogEx.d(LOG_TAG, " sendPreOTC， exception = " + e.toString());
            BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_CLEAROFFLINECODE_REPLY, 1,
                    String.valueOf(BleConstant.ENCOUNTER_EXCEPTION), getMacAddress());
        }
    }

    /**
     * Single-step form of openOffLineAndSendPwd. The mode and the LockOffModeKCV field go to
     * openCloseOffLine and no password step follows; only the lock KCV is sent to the device.
     */
    public void openCloseOffline(String data, int mode) {

        LogEx.d(LOG_TAG, " openCloseOffline Begin  " + data);
        try {
            String OffModeLockKCV;
            String OffModeKeyKCV;
            JSONTokener jsonParser = new JSONTokener(data);
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            LogEx.d(LOG_TAG, data.toString());
            OffModeKeyKCV = jsonObject.optString("KeyOffModeKCV");
            OffModeLockKCV = jsonObject.optString("LockOffModeKCV");

            int result = -1;
            if (this.getBleClient().getIsConnected()) {
                // mode is forwarded unchanged; this class gives it no meaning of its own.
                result = BlePadLockCtrl.getInstance().openCloseOffLine(this, mode, OffModeLockKCV);
            } else if (this.getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)) {
                result = BlePadLockCtrl.getInstance().openCloseOffLine(this, mode, OffModeLockKCV);
            } else {
                LogEx.d(LOG_TAG, "BleKey lost connection");
                return;
            }
            if (result == BleConstant.RetCode_NULL) {
                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_CHANGEOFFLINEMODE_REPLY, 1,
                        String.valueOf(BleConstant.RetCode_NULL), getMacAddress());
            } else if (result == 0) {
                LogEx.e(LOG_TAG, " sendPreOTC result =  success");
                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_CHANGEOFFLINEMODE_REPLY, 0, "",
                        getMacAddress());
            } else {
                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_CHANGEOFFLINEMODE_REPLY, 1,
                        "" + result, getMacAddress());
            }
            LogEx.e(LOG_TAG, " sendPreOTC result = " + result);
        } catch (Exception e) {

            e.printStackTrace();
            LogEx.d(LOG_TAG, " sendPreOTC， exception = " + e.toString());
            BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_CHANGEOFFLINEMODE_REPLY, 1,
                    String.valueOf(BleConstant.ENCOUNTER_EXCEPTION), getMacAddress());
        }
    }

    /**
     * Counterpart of openOffLineAndSendPwd: it changes offline mode first and, only on 0, deletes
     * pwd from the key. Both success events carry pwd as payload, whereas the open path sends
     * empty payloads.
     */
    public void closeOffLineAndDelPwd(String data, String pwd, int mode) {
        LogEx.d(LOG_TAG, " sendOffLineAndPwd Begin");
        //decode data
        try {
            String OffModeLockKCV;
            JSONTokener jsonParser = new JSONTokener(data);
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            // Reads OffModeLockKCV, not the LockOffModeKCV used by the open paths. A missing field
            // is sent to the device as an empty string.
            OffModeLockKCV = jsonObject.optString("OffModeLockKCV");

            int result = -1;
            if (this.getBleClient().getIsConnected()) {
                result = BlePadLockCtrl.getInstance().openCloseOffLine(this, mode, OffModeLockKCV);
            } else if (this.getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)) {
                result = BlePadLockCtrl.getInstance().openCloseOffLine(this, mode, OffModeLockKCV);
            } else {
                LogEx.d(LOG_TAG, "BleKey lost connection");
                return;
            }
            if (result == BleConstant.RetCode_NULL) {
                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_CHANGEOFFLINEMODE_REPLY, 1,
                        String.valueOf(BleConstant.RetCode_NULL), getMacAddress());
            } else {
                LogEx.d(LOG_TAG, "begin to send offline pwd");
                if (result == 0) {
                    BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_CHANGEOFFLINEMODE_REPLY,
                            0, pwd, getMacAddress());

                    // As in the open path, the inner try files delete-step exceptions under
                    // BLE_CLEAROFFLINECODE_REPLY rather than under the mode-change event.
                    try {
                        //delete offline pwd
                        if (this.getBleClient().getIsConnected()) {
                            result = BlePadLockCtrl.getInstance().deleteOfflinePwd(this, pwd);
                        } else if (this.getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)) {
                            result = BlePadLockCtrl.getInstance().deleteOfflinePwd(this, pwd);
                        } else {
                            LogEx.d(LOG_TAG, "BleKey lost connection");
                            return;
                        }
                        if (result == BleConstant.RetCode_NULL) {
                            BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_CLEAROFFLINECODE_REPLY, 1,
                                    String.valueOf(BleConstant.RetCode_NULL), getMacAddress());

                        } else if (result == 0) {
                            BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_CLEAROFFLINECODE_REPLY, 0,
                                    pwd, getMacAddress());
                        } else {
                            // String.valueOf here gives the same text as the "" + result
                            // concatenation used elsewhere, for example -4 gives "-4".
                            BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_CLEAROFFLINECODE_REPLY, 1,
                                    String.valueOf(result), getMacAddress());
                        }
                        LogEx.e(LOG_TAG, " sendPreOTC result = " + result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogEx.d(LOG_TAG, " sendPreOTC， exception = " + e.toString());
                        BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_CLEAROFFLINECODE_REPLY, 1,
                                String.valueOf(BleConstant.ENCOUNTER_EXCEPTION), getMacAddress());
                    }
                } else {
                    BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_CHANGEOFFLINEMODE_REPLY, 1,
                            String.valueOf(result), getMacAddress());
                }
            }
            LogEx.e(LOG_TAG, " sendPreOTC result = " + result);
        } catch (Exception e) {
            e.printStackTrace();
            LogEx.d(LOG_TAG, " sendPreOTC， exception = " + e.toString());
            BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_CHANGEOFFLINEMODE_REPLY, 1,
                    String.valueOf(BleConstant.ENCOUNTER_EXCEPTION), getMacAddress());
        }
    }

    public String getKeyName() {
        return mBleBrocast.getDeviceName();
    }

    public String getEkeyID() {
        // linkedLock parses this string back with Long.valueOf, so it has to stay numeric.
        return String.valueOf(mBleBrocast.getEkeyId());
    }

    /**
     * disconnect is called only on a live link, but the connected flag is cleared either way. With
     * no client or an idle link, the call just leaves the flag false.
     */
    public void disConnectKey() {
        if (this.getBleClient() != null && this.getBleClient().getIsConnected()) {
            this.getBleClient().disconnect();
        }
        this.setConnected(false);
    }

    /**
     * Release takes effect now and also sets isReleased. The next connectKey therefore releases
     * once more and returns false instead of connecting.
     */
    public void releaseKey() {
        isReleased = true;
        if (getBleClient() != null) {
            getBleClient().releaseClient();
        }
    }
    public void statUnLock() {

    }


    public String getParam(){
        return null;
    }
    public void setParam(String param) {

    }

}
