/*
 * Callback that receives one BleDevEvent per HandleEvent call.
 */
package com.belberen.blelibrary.bledev;

public interface IBleDevEventHander {
    void HandleEvent(BleDevEvent evt);
}
