/*
 * Mutable holder of a BleW266, kept through setBleLock and getBleLock, plus an int return code.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.blew266.BleW266;

public class W266ConnectCallBackEvent {
    private BleW266 bleW266;
    /**
     * Reads 0 until setRetCode is called.
     */
    private int retCode;

    public void setBleLock(BleW266 bleW266) {
        this.bleW266 = bleW266;
    }

    public BleW266 getBleLock() {
        return bleW266;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public int getRetCode() {
        return retCode;
    }
}
