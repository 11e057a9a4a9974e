/*
 * Carries a BleKey, an int result code, an error text and a string of lock IDs as one object. It
 * has only setters and getters, which store and return references unchanged.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.blelock.BleKey;

public class AllOffLinePwdEvent {

    private BleKey bleKey;
    private String errorMsg;
    /**
     * Stays 0 until setRetCode is called, so a reader cannot tell an unset code from an explicit
     * 0.
     */
    private int retCode;
    private String lockIDS;

    public AllOffLinePwdEvent(){
    }

    public void setBleKey(BleKey bleKey) {
        this.bleKey = bleKey;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public BleKey getBleKey() {
        return bleKey;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setLockIDS(String lockIDS) {
        this.lockIDS = lockIDS;
    }

    public String getLockIDS() {
        return lockIDS;
    }
}
