/*
 * Plain holder of a return code, an error message and a BleKey; it does no validation, so
 * receivers see whatever the sender stored.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.blelock.BleKey;

public class SendPreOtcFactorEvent {
    private int retCode;
    private String errorMsg;
    /**
     * Null unless setBleKey is called.
     */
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
