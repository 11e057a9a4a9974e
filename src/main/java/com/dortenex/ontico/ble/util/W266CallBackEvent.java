/*
 * Carries one callback event for a BleW266 lock: an event code, an optional error message, the
 * lock object and an untyped parameter, each set and read through plain accessors.
 */
package com.dortenex.ontico.ble.util;

import com.belberen.blelibrary.blew266.BleW266;

public class W266CallBackEvent {
    private String errorMsg;
    private BleW266 Lock;
    /**
     * Untyped, so readers must cast it to whatever the sender stored.
     */
    private Object param;
    private int eventCode;

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg(){
        return errorMsg;
    }

    public void setLock(BleW266 lock) {
        Lock = lock;
    }

    public BleW266 getLock() {
        return Lock;
    }

    public void setParam(Object param) {
        this.param = param;
    }

    public Object getParam() {
        return param;
    }


    public int getEventCode() {
        return eventCode;
    }

    public void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }
}
