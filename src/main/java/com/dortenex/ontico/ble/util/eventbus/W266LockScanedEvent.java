/*
 * Carries a single BleW266, which setBleLock stores and getBleLock returns; it stays null if never
 * set.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.blew266.BleW266;

public class W266LockScanedEvent {
    private BleW266 bleW266;

    public void setBleLock(BleW266 bleW266) {
        this.bleW266 = bleW266;
    }

    public BleW266 getBleLock() {
        return bleW266;
    }
}
