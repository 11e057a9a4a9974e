/*
 * Wraps one BleKey reference, set by setBleKey and returned by getBleKey, and null until set.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.blelock.BleKey;

public class NewBleScanedEvent {

    private BleKey bleKey;

    public NewBleScanedEvent(){
    }

    public void setBleKey(BleKey bleKey) {
        this.bleKey = bleKey;
    }

    public BleKey getBleKey() {
        return bleKey;
    }
}
