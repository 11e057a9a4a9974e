/*
 * Groups a result code, an error text, a BleKey and a BleLock so they travel together as one
 * object. Each field has its own setter and getter, and none is required.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.blelock.BleKey;
import com.belberen.blelibrary.blelock.BleLock;

public class BleLinkeLockEvent {

    /**
     * Starts at 0, so an unset code and a code of 0 look the same to readers.
     */
    private int retCode;
    private String errorMsg;
    private BleKey bleKey;
    private BleLock bleLock;

    public BleLinkeLockEvent() {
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
