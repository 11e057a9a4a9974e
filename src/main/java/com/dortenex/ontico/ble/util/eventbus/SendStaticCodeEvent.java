/*
 * Mutable result holder with an int return code, an error message and a BleKey, each set and
 * fetched through its own accessor pair.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.blelock.BleKey;

public class SendStaticCodeEvent {
    /**
     * Holds 0 by default, and any int is accepted.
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
