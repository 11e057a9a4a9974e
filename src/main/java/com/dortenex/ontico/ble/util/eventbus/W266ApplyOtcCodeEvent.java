/*
 * Mutable holder pairing a BleW266 with a return code, an error message and two strings, random
 * and ver, each stored and returned exactly as given.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.blew266.BleW266;

public class W266ApplyOtcCodeEvent {
    private String errorMsg;
    private BleW266 bleW266;
    private int retCode;
    /**
     * Kept as a plain String that this class neither parses nor checks; it is null until setRandom
     * is called.
     */
    private String random;
    private String ver;

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setBleW266(BleW266 bleW266) {
        this.bleW266 = bleW266;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public BleW266 getBleW266() {
        return bleW266;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getRandom() {
        return random;
    }

    public String getVer() {
        return ver;
    }
}
