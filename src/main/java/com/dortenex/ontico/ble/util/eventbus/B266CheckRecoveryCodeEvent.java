/*
 * Bundles a result code, a BleB266 device, an error text and a recovery code string into one
 * object. A producer fills them with setters in any order, and a consumer reads them back.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.bleb266.BleB266;

public class B266CheckRecoveryCodeEvent {

    private int retCode;
    private BleB266 bleB266;
    private String errorMsg;
    /**
     * Null until setRecoveryCode runs, and nothing here checks its format or length.
     */
    private String recoveryCode;

    public B266CheckRecoveryCodeEvent(){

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

    public int getRetCode() {
        return retCode;
    }

    public BleB266 getBleB266() {
        return bleB266;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getRecoveryCode() {
        return recoveryCode;
    }

    public void setRecoveryCode(String recoveryCode) {
        this.recoveryCode = recoveryCode;
    }
}
