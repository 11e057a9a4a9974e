/*
 * Mutable holder pairing a return code and an error message with a BleKey; setters fill it, and
 * getters read back exactly what was stored.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.blelock.BleKey;

public class ReqUpLockLOGSEvent {
    /**
     * Stays 0 until setRetCode is called.
     */
    private int retCode;
    private String errorMsg;
    private BleKey bleKey;

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setBleKey(BleKey bleKey) {
        this.bleKey = bleKey;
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
}
