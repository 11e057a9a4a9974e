/*
 * Mutable holder for a return code and an error message alongside two separate device slots, one
 * BleB266 and one BleW266, which are set and read independently.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.bleb266.BleB266;
import com.belberen.blelibrary.blew266.BleW266;

public class SetLockIdEvent {
    private String errorMsg;
    private int retCode;
    /**
     * Setting one device slot leaves the other untouched, so a receiver may find either slot or
     * both of them null.
     */
    private BleB266 bleB266;
    private BleW266 bleW266;

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public void setBleW266(BleW266 bleW266) {
        this.bleW266 = bleW266;
    }

    public int getRetCode() {
        return retCode;
    }

    public BleW266 getBleW266() {
        return bleW266;
    }

    public BleB266 getBleB266() {
        return bleB266;
    }

    public void setBleB266(BleB266 bleB266) {
        this.bleB266 = bleB266;
    }
}
