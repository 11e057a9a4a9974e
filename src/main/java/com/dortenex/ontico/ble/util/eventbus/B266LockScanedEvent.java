/*
 * Carries a single BleB266 reference, stored by setBleLock and returned by getBleLock, and null
 * until set.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.bleb266.BleB266;

public class B266LockScanedEvent {

    private BleB266 bleB266;

    public void setBleLock(BleB266 bleB266) {
        this.bleB266 = bleB266;
    }

    public BleB266 getBleLock() {
        return bleB266;
    }
}
