/*
 * Packs a result code, an error text, a BleKey and a BleLock into one object. Each value is
 * optional and independent of the others.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.blelock.BleKey;
import com.belberen.blelibrary.blelock.BleLock;

public class BleStartUnLockEvent {

    /**
     * Is 0 by default, and the class does not define which values mean success.
     */
    private int retCode;
    private String errorMsg;
    private BleKey bleKey;
    private BleLock bleLock;

    public BleStartUnLockEvent() {
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setBleLock(BleLock bleLock) {
        this.bleLock = bleLock;
    }

    public BleLock getBleLock() {
        return bleLock;
    }

    public void setBleKey(BleKey bleKey) {
        this.bleKey = bleKey;
    }

    public BleKey getBleKey() {
        return bleKey;
    }
}
