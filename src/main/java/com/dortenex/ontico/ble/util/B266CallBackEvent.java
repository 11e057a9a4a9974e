/*
 * Carries one callback event for a BleB266 lock: an event code, an optional error message, the
 * lock object and an untyped parameter, each set and read through plain accessors.
 */
package com.dortenex.ontico.ble.util;

import com.belberen.blelibrary.bleb266.BleB266;

public class B266CallBackEvent {
    private String errorMsg;
    private BleB266 Lock;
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

    public void setLock(BleB266 lock) {
        Lock = lock;
    }

    public BleB266 getLock() {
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
