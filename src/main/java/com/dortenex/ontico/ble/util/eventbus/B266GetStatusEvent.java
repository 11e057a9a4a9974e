package com.dortenex.ontico.ble.util.eventbus;

import com.belberen.blelibrary.bleb266.BleB266;

import org.json.JSONObject;

/**
 * Status reply of a B266 lock. data is the status JSON on success and stays null on failure,
 * where errorMsg may carry the reason.
 */
public class B266GetStatusEvent {
    private int retCode;
    private String errorMsg;
    private BleB266 bleB266;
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

    public void setBleB266(BleB266 bleB266) {
        this.bleB266 = bleB266;
    }

    public BleB266 getBleB266() {
        return bleB266;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public JSONObject getData() {
        return data;
    }
}
