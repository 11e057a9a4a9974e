/*
 * Holds a BleKey, an error text, a result code and a version string. A producer sets whichever
 * apply, and a consumer reads them back through getters.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.blelock.BleKey;

public class DeviceVersionEvent {

    private BleKey bleKey;
    private String errorMsg;
    private int retCode;
    /**
     * Stored verbatim, so comparing or parsing versions is left to whoever reads it.
     */
    private String version;

    public DeviceVersionEvent(){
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

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
