/*
 * Mutable holder for a return code, an error message, a BleKey and a BleLock; all four fields are
 * set separately, and nothing in the class links them.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.blelock.BleKey;
import com.belberen.blelibrary.blelock.BleLock;

public class SetTimeEvent {
    private int retCode;
    private String errorMsg;
    private BleKey bleKey;
    /**
     * Independent of bleKey: a sender may fill either one, so the other can still be null.
     */
    private BleLock bleLock;

    public void setBleLock(BleLock bleLock) {
        this.bleLock = bleLock;
    }

    public BleLock getBleLock() {
        return bleLock;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public void setBleKey(BleKey bleKey) {
        this.bleKey = bleKey;
    }

    public BleKey getBleKey() {
        return bleKey;
    }
}
