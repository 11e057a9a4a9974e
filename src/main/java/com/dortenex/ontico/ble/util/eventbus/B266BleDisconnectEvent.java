/*
 * Wraps one BleB266 reference. Despite their names, setBleLock and getBleLock store and return
 * that BleB266, which is null until set.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.bleb266.BleB266;

public class B266BleDisconnectEvent {

    private BleB266 bleB266;

    public B266BleDisconnectEvent(){
    }

    public void setBleLock(BleB266 bleB266) {
        this.bleB266 = bleB266;
    }

    public BleB266 getBleLock() {
        return bleB266;
    }
}
