/*
 * Holds a result code, an error text, a BleKey and a voltage string, filled through setters and
 * read through getters.
 */
package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.blelock.BleKey;

public class GetKeyInfoEvent {

    private int retCode;
    private String errorMsg;
    /**
     * bleKey and voltage have package access, unlike the private fields above, so classes in the
     * same package can also read or write them directly.
     */
    BleKey bleKey;
    /**
     * Held as a string, not a number, so readers must parse it themselves.
     */
    String voltage;

    public GetKeyInfoEvent(){
    }

    public void setBleKey(BleKey bleKey) {
        this.bleKey = bleKey;
    }

    public BleKey getBleKey() {
        return bleKey;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }

    public String getVoltage() {
        return voltage;
    }
}
