/*
 * Carries a result code, a BleKey, an error text and a lock id string in one object, mirroring
 * InitLockReplyEvent field for field.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.blelock.BleKey;

public class RecoveryLockReplyEvent {

    private int retCode;
    private BleKey bleKey;
    private String errorMsg;
    /**
     * Null until setLockid is called, and the class accepts any string without checks.
     */
    private String lockid;

    public RecoveryLockReplyEvent(){
    }

    public void setLockid(String lockid) {
        this.lockid = lockid;
    }

    public String getLockid() {
        return lockid;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setBleKey(BleKey bleKey) {
        this.bleKey = bleKey;
    }

    public BleKey getBleKey() {
        return bleKey;
    }
}
