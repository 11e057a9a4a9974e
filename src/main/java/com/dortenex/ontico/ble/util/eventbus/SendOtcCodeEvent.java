/*
 * Mutable holder for a return code, an error message and a BleKey; each setter overwrites the
 * single stored value, and getters return it as is.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.blelock.BleKey;

public class SendOtcCodeEvent {
    /**
     * Primitive, so it reads 0 when unset.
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
