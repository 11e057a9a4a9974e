/*
 * Mutable holder for a return code, an error message, a BleKey and a lock id string, each set and
 * read on its own with no checks between them.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.blelock.BleKey;

public class SendOfflinePwdEvent {
    private int retCode;
    private String errorMsg;
    private BleKey bleKey;
    /**
     * Stays null until setLockid is called; nothing in this class ties it to the BleKey.
     */
    private String lockid;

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
