package com.belberen.blelibrary.blepadlock;

import java.io.Serializable;

/**
 * Passed to BlePadLockEventHandler. The type of EventPara depends on EventCode: a BleLock, a
 * LockLog, a String lock id, or null.
 */
public class BlePadLockEvent implements Serializable {
    private int EventCode; //event code
    private int RetCode; //response retcode
    private Object EventPara; //response data

    public int getEventCode() {
        return EventCode;
    }

    public void setEventCode(int EventCode) {
        this.EventCode = EventCode;
    }

    public Object getEventPara() {
        return EventPara;
    }

    public void setEventPara(Object EventPara) {
        this.EventPara = EventPara;
    }

    /**
     * Get response return code
     */
    public int getRetCode() {
        return RetCode;
    }

    /**
     * Sets the response return code
     */
    public void setRetCode(int RetCode) {
        this.RetCode = RetCode;
    }

}
