/*
 * Carries a result code, a BleKey, a lock id string and an error text as one object. Each is
 * written by its own setter and returned unchanged by its getter.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.blelock.BleKey;

public class DeleteOfflinePwdEvent {

    private int retCode;
    private BleKey bleKey;
    /**
     * Kept as the raw string passed to setLockid, with no parsing or checks here.
     */
    private String lockid;
    private String errorMsg;

    public DeleteOfflinePwdEvent(){
    }

    public void setLockid(String lockid) {
        this.lockid = lockid;
    }

    public String getLockid() {
        return lockid;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public void setBleKey(BleKey bleKey) {
        this.bleKey = bleKey;
    }

    public BleKey getBleKey() {
        return bleKey;
    }
}
