/*
 * Carries one callback event for a BleKey: an event code, an optional error message, the key and
 * an untyped parameter, set and read through plain accessors.
 */
package com.dortenex.ontico.ble.util;

import com.belberen.blelibrary.blelock.BleKey;

public class CallBackEvent {
    private String ErrorMsg;
    private BleKey key;
    private Object param;
    /**
     * Defaults to 0 until setEventCode runs; the setters store the references they are given
     * without checks.
     */
    private int EventCode;

    public CallBackEvent() {
    }

    public void setErrorMsg(String ErrorMsg) {
        this.ErrorMsg = ErrorMsg;
    }

    public String getErrorMsg(){
        return ErrorMsg;
    }

    public void setKey(BleKey key) {
        this.key = key;
    }

    public BleKey getKey() {
        return key;
    }

    public void setParam(Object param) {
        this.param = param;
    }

    public Object getParam() {
        return param;
    }


    public int getEventCode() {
        return EventCode;
    }

    public void setEventCode(int EventCode) {
        this.EventCode = EventCode;
    }
}
