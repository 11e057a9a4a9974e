/*
 * Holds only a result code, a BleKey and an error text, each set and read through plain accessors.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.blelock.BleKey;

public class RecordFixDegCodeEvent {

    /**
     * Is 0 by default, which cannot be told apart from an explicitly set 0.
     */
    private int retCode;
    private BleKey bleKey;
    private String errorMsg;

    public RecordFixDegCodeEvent(){
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setBleKey(BleKey bleKey) {
        this.bleKey = bleKey;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public BleKey getBleKey() {
        return bleKey;
    }
}
