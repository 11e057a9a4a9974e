/*
 * Holds no fields, so only its type carries any meaning to a receiver.
 */
package com.dortenex.ontico.ble.util.eventbus;

public class ScanBleCompleteEvent {
    public ScanBleCompleteEvent() {
    }
}
