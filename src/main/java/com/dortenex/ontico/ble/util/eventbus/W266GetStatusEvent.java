package com.dortenex.ontico.ble.util.eventbus;

import org.json.JSONObject;

/**
 * Status reply of a W266 lock. data is the status JSON on success and stays null on failure.
 */
public class W266GetStatusEvent {
    private int retCode;
    private String errorMsg;
    private JSONObject data;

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

    public void setData(JSONObject data) {
        this.data = data;
    }

    public JSONObject getData() {
        return data;
    }
}
