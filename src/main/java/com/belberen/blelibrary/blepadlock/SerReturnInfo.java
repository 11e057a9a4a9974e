/*
 * Serializable holder for a return code, an error message and a time, all strings that start null
 * and are read and written only through plain accessors.
 */
package com.belberen.blelibrary.blepadlock;

import java.io.Serializable;

public class SerReturnInfo implements Serializable{
    private String RetCode;
    private String ErrMsg;
    private String Time;

    public String getRetCode() {
        return RetCode;
    }

    public void setRetCode(String retCode) {
        RetCode = retCode;
    }

    public String getErrMsg() {
        return ErrMsg;
    }

    public void setErrMsg(String errMsg) {
        ErrMsg = errMsg;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }
}
