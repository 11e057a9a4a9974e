/*
 * Holds a result code, an error text and two optional device references, one BleW266 and one
 * BleB266. Each is set and read independently.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.bleb266.BleB266;
import com.belberen.blelibrary.blew266.BleW266;

public class OTCKeyEvent {

    private int retCode;
    private String errorMsg;
    /**
     * Either device field may stay null, so readers should test both before use.
     */
    private BleW266 bleW266;
    private BleB266 bleB266;

    public OTCKeyEvent(){
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public void setBleW266(BleW266 bleW266) {
        this.bleW266 = bleW266;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getRetCode() {
        return retCode;
    }

    public BleW266 getBleW266() {
        return bleW266;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public BleB266 getBleB266() {
        return bleB266;
    }

    public void setBleB266(BleB266 bleB266) {
        this.bleB266 = bleB266;
    }
}
