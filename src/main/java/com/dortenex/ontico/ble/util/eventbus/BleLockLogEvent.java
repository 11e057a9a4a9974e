/*
 * Carries a result code, an error text, a BleKey and a BLEKeyLockLog record as one object. Setters
 * store references as given, and getters return them unchanged.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.blelock.BLEKeyLockLog;
import com.belberen.blelibrary.blelock.BleKey;

public class BleLockLogEvent {

    private int retCode;
    private String errorMsg;
    private BleKey bleKey;
    /**
     * Null unless setBleKeyLockLog was called, so readers should check it before reading log
     * content.
     */
    private BLEKeyLockLog bleKeyLockLog;

    public BleLockLogEvent(){
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setBleKey(BleKey bleKey) {
        this.bleKey = bleKey;
    }

    public void setBleKeyLockLog(BLEKeyLockLog bleKeyLockLog) {
        this.bleKeyLockLog = bleKeyLockLog;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public BleKey getBleKey() {
        return bleKey;
    }

    public BLEKeyLockLog getBleKeyLockLog() {
        return bleKeyLockLog;
    }
}
