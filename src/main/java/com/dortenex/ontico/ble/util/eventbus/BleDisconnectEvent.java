/*
 * Wraps a single BleKey reference, and getBleKey returns null until setBleKey has been called.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.blelock.BleKey;

public class BleDisconnectEvent {

    private BleKey bleKey;

    public BleDisconnectEvent(){
    }

    public void setBleKey(BleKey bleKey) {
        this.bleKey = bleKey;
    }

    public BleKey getBleKey() {
        return bleKey;
    }
}
