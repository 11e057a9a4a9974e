/*
 * Serializable record of one lock log entry whose string fields and nested SerReturnInfo are read
 * and written only through plain getters and setters. LockID, EKeyID, CashBoxNO and lockMode start
 * empty, Code starts as "0" and ReturnInfo starts as a fresh object, while LogID, LogType,
 * LogTime, RecType, PreSeq and UserName stay null until set.
 */
package com.belberen.blelibrary.blepadlock;

import java.io.Serializable;

public class LockLog implements Serializable {
    private String LockID = "";
    private String LogID;
    private String LogType;
    private String LogTime;
    private String EKeyID = "";
    private String CashBoxNO = "";
    /**
     * Starts as "0" rather than null, so a log built without setCode still reports a code.
     */
    private String Code = "0";
    private String lockMode = "";
    /**
     * Non-null by default, but setReturnInfo stores whatever it is given, null included, with no
     * check.
     */
    private SerReturnInfo ReturnInfo = new SerReturnInfo();
    private String RecType;

    private String PreSeq;

    private String UserName;

    public void setRecType(String recType) {
        RecType = recType;
    }

    public String getRecType() {
        return RecType;
    }

    public void setLockMode(String lock_Mode) {
        lockMode = lock_Mode;
    }

    public String getLockMode() {
        return lockMode;
    }

    public SerReturnInfo getReturnInfo() {
        return ReturnInfo;
    }

    /**
     * Replaces the default object outright instead of copying values into it.
     */
    public void setReturnInfo(SerReturnInfo ret) {
        ReturnInfo = ret;
    }

    public String getLogID() {
        return LogID;
    }

    public void setLogID(String logId) {
        LogID = logId;
    }

    public String getLockID() {
        return LockID;
    }

    public void setLockID(String lockId) {
        LockID = lockId;
    }

    public String getLogType() {
        return LogType;
    }

    public void setLogType(String logType) {
        LogType = logType;
    }

    public String getLogTime() {
        return LogTime;
    }

    public void setLogTime(String logTime) {
        LogTime = logTime;
    }

    public String getEKeyID() {
        return EKeyID;
    }

    public void setEKeyID(String eKeyID) {
        EKeyID = eKeyID;
    }

    public String getCashBoxNO() {
        return CashBoxNO;
    }

    public void setCashBoxNO(String cashBoxNO) {
        CashBoxNO = cashBoxNO;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getPreSeq() {
        return PreSeq;
    }

    public void setPreSeq(String preSeq) {
        PreSeq = preSeq;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }
}
