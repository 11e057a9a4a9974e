package com.dortenex.ontico.ble.util.eventbus;

/**
 * Reply of a W266 lock to start unlock (the user id sent). errorMsg stays null unless a failure
 * gave a reason.
 */
public class W266StartUnLockEvent {
    private int retCode;
    private String errorMsg;

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
