/*
 * Mutable holder for a return code, an error message and a BleKey; getters hand back the same
 * references the setters stored.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.blelock.BleKey;

public class SetParamsEvent {
    /**
     * Defaults to 0.
     */
    private int retCode;
    private String errorMsg;
    /**
     * Stays null until setBleKey runs.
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
