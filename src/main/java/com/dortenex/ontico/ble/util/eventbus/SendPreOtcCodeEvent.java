/*
 * Plain holder pairing an int return code and a text error message with a BleKey, filled through
 * setters and read back through matching getters.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.blelock.BleKey;

public class SendPreOtcCodeEvent {
    private int retCode;
    /**
     * Null until setErrorMsg is called.
     */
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
