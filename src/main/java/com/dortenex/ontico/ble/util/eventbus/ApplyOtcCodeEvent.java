/*
 * Bundles a BleKey, a BleLock, an int result code and an error text into one object. Each value is
 * set and read separately through plain accessors.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.blelock.BleKey;
import com.belberen.blelibrary.blelock.BleLock;

public class ApplyOtcCodeEvent {

    private BleKey bleKey;
    private String errorMsg;
    private int retCode;
    /**
     * Null until setBleLock runs, so readers must check it before use.
     */
    private BleLock bleLock;

    public ApplyOtcCodeEvent(){
    }

    public void setBleKey(BleKey bleKey) {
        this.bleKey = bleKey;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public void setBleLock(BleLock bleLock) {
        this.bleLock = bleLock;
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

    public BleLock getBleLock() {
        return bleLock;
    }
}
