/*
 * Bundles a result code, a BleKey, an error text and a lock id string. Each is stored by its own
 * setter and returned unchanged by its getter.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.blelock.BleKey;

public class InitLockReplyEvent {

    private int retCode;
    private BleKey bleKey;
    private String errorMsg;
    /**
     * Null until setLockid runs, and the string is kept exactly as given.
     */
    private String lockid;

    public InitLockReplyEvent(){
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
