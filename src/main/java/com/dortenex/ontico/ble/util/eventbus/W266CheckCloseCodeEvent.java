/*
 * Mutable holder carrying a BleW266 with a return code, an error message and a close code string,
 * each with its own setter and getter.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.blew266.BleW266;

public class W266CheckCloseCodeEvent {
    private int retCode;
    private BleW266 bleW266;
    private String errorMsg;
    /**
     * Stored as text without checks; it is null until setCloseCode is called, whatever retCode
     * holds.
     */
    private String closeCode;

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public void setBleW266(BleW266 bleW266) {
        this.bleW266 = bleW266;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setCloseCode(String closeCode) {
        this.closeCode = closeCode;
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

    public String getCloseCode() {
        return closeCode;
    }
}
