package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.bleb266.BleB266;
import com.belberen.blelibrary.blew266.BleW266;

/**
 * Despite the names, bleKey holds a BleW266 while b266Key holds a BleB266, and getBleKey and
 * setBleKey work on the W266 object. Either may be null.
 */
public class SetParamReplyEvent {
    private int retCode;
    private String errorMsg;
    private BleW266 bleKey;
    private BleB266 b266Key;

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setBleKey(BleW266 bleKey) {
        this.bleKey = bleKey;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public BleW266 getBleKey() {
        return bleKey;
    }

    public BleB266 getB266Key() {
        return b266Key;
    }

    public void setB266Key(BleB266 b266Key) {
        this.b266Key = b266Key;
    }
}
