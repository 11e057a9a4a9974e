/*
 * Holds a BleB266 device, an int result code, an error text, and the random and ver strings. Each
 * value is kept exactly as its setter received it.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.bleb266.BleB266;

public class B266ApplyOtcCodeEvent {

    private BleB266 bleB266;
    private String errorMsg;
    private int retCode;
    /**
     * This class neither parses nor checks the random and ver strings.
     */
    private String random;
    private String ver;

    public B266ApplyOtcCodeEvent(){
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setBleB266(BleB266 bleB266) {
        this.bleB266 = bleB266;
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

    public BleB266 getBleB266() {
        return bleB266;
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
