/*
 * Bundles a result code, an error text, a BleKey and a BleLock. Plain setters store them as given,
 * and plain getters return them.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.blelock.BleKey;
import com.belberen.blelibrary.blelock.BleLock;

public class GainDeviceInfoEvent {

    private int retCode;
    private String errorMsg;
    private BleKey bleKey;
    /**
     * Null until setBleLock is called, and the other reference and text fields likewise start
     * null.
     */
    private BleLock bleLock;

    public GainDeviceInfoEvent(){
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
