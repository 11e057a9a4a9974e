/*
 * Pairs a BleKey with an int result code. Both stay empty, as null and 0, until their setters run.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.blelock.BleKey;

public class ConnectCallBackEvent {

    private BleKey bleKey;
    /**
     * Nothing here maps codes to meanings.
     */
    private int retCode;

    public ConnectCallBackEvent(){
    }

    public void setBleKey(BleKey bleKey) {
        this.bleKey = bleKey;
    }

    public BleKey getBleKey() {
        return bleKey;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public int getRetCode() {
        return retCode;
    }

}
