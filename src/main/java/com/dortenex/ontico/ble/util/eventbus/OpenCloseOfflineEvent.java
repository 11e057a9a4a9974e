/*
 * Holds a result code, a BleKey, a lock id and an error text, in the same shape as
 * DeleteOfflinePwdEvent. It has no logic beyond its accessors.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.blelock.BleKey;

public class OpenCloseOfflineEvent {

    private int retCode;
    private BleKey bleKey;
    /**
     * Stored as given, so an empty or null id passes through unchecked.
     */
    private String lockid;
    private String errorMsg;

    public OpenCloseOfflineEvent(){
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
