/*
 * Holds a result code, an error text, a BleKey and a BleLock together. They are filled field by
 * field through setters and read back through matching getters, with no validation in between.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.blelock.BleKey;
import com.belberen.blelibrary.blelock.BleLock;

public class BleLockStatesEvent {

    private int retCode;
    private String errorMsg;
    private BleKey bleKey;
    /**
     * Stays null until setBleLock runs, as do bleKey and errorMsg until their setters run.
     */
    private BleLock bleLock;

    public BleLockStatesEvent(){
    }

    public void setBleLock(BleLock bleLock) {
        this.bleLock = bleLock;
    }

    public BleLock getBleLock() {
        return bleLock;
    }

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
