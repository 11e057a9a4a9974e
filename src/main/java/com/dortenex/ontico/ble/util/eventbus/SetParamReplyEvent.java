/*
 * Mutable reply holder with a return code, an error message, a BleW266 and a BleB266, each written
 * and read through its own setter and getter.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.bleb266.BleB266;
import com.belberen.blelibrary.blew266.BleW266;

/**
 * Either slot may be null.
 */
public class SetParamReplyEvent {
    /**
     * Reads 0 if the sender never calls setRetCode; the class stores any int without checking it.
     */
    private int retCode;
    private String errorMsg;
    private BleW266 bleW266;
    private BleB266 bleB266;

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setBleW266(BleW266 bleW266) {
        this.bleW266 = bleW266;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getErrorMsg() {
        return errorMsg;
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
