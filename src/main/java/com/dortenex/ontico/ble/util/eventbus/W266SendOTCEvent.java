package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.blew266.BleW266;

/**
 * Reply of a W266 lock to the OTC sent to it. errorMsg stays null unless a failure gave a reason.
 */
public class W266SendOTCEvent {
    private int retCode;
    private String errorMsg;
    private BleW266 bleW266;

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setBleW266(BleW266 bleW266) {
        this.bleW266 = bleW266;
    }

    public BleW266 getBleW266() {
        return bleW266;
    }
}
