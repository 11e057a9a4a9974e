/*
 * Carries only a result code, an error text and a BleKey, each with a setter and a getter.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.blelock.BleKey;

public class GetTmpRandomEvent {

    /**
     * Starts at 0 when setRetCode is never called.
     */
    private int retCode;
    private String errorMsg;
    private BleKey bleKey;


    public GetTmpRandomEvent(){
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
