/*
 * Holds one BleW266, stored by setBleLock and returned by getBleLock.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.blew266.BleW266;

public class W266BleDisconnectEvent {
    /**
     * Null until set.
     */
    private BleW266 bleW266;

    public void setBleLock(BleW266 bleW266) {
        this.bleW266 = bleW266;
    }

    public BleW266 getBleLock() {
        return bleW266;
    }
}
