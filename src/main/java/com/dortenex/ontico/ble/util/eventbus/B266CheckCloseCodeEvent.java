/*
 * Holds a result code, a BleB266 device, an error text and a close code string. All four are
 * written and read through independent setters and getters, with no validation.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.bleb266.BleB266;

public class B266CheckCloseCodeEvent {

    /**
     * Defaults to 0 when never set.
     */
    private int retCode;
    private BleB266 bleB266;
    private String errorMsg;
    /**
     * Stored verbatim, and null until setCloseCode runs.
     */
    private String closeCode;

    public B266CheckCloseCodeEvent(){
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public void setBleB266(BleB266 bleB266) {
        this.bleB266 = bleB266;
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

    public BleB266 getBleB266() {
        return bleB266;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getCloseCode() {
        return closeCode;
    }
}
