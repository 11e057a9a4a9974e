/*
 * Mutable holder for a return code, an error message and a BleKey, written through setters and
 * read back unchanged through getters.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.blelock.BleKey;

public class SendAuthCloseCodeEvent {
    /**
     * Reads as 0 if never set, since it is a primitive int.
     */
    private int retCode;
    private String errorMsg;
    private BleKey bleKey;

    public void setBleKey(BleKey bleKey) {
        this.bleKey = bleKey;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public BleKey getBleKey() {
        return bleKey;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getRetCode() {
        return retCode;
    }
}
