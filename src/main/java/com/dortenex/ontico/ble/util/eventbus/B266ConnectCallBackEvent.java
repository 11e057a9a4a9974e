/*
 * Pairs a BleB266 device with an int result code.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.bleb266.BleB266;

public class B266ConnectCallBackEvent {

    /**
     * Set and read through setBleLock and getBleLock, which despite their names take and return a
     * BleB266.
     */
    private BleB266 bleB266;
    private int retCode;

    public B266ConnectCallBackEvent(){
    }

    public void setBleLock(BleB266 bleB266) {
        this.bleB266 = bleB266;
    }

    public BleB266 getBleLock() {
        return bleB266;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public int getRetCode() {
        return retCode;
    }

}
