package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.bleb266.BleB266;

/**
 * Reply of a B266 lock to set time. errorMsg stays null unless a failure gave a reason.
 */
public class B266SetTimeEvent {
    private int retCode;
    private String errorMsg;
    private BleB266 bleB266;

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

    public void setBleB266(BleB266 bleB266) {
        this.bleB266 = bleB266;
    }

    public BleB266 getBleB266() {
        return bleB266;
    }
}
