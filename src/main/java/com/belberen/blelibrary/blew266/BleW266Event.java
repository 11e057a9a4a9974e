package com.belberen.blelibrary.blew266;

import java.io.Serializable;

/**
 * 蓝牙事件.
 */
public class BleW266Event implements Serializable {
    private int EventCode;
    /**
     * Any object can be stored here. Serializing the event throws NotSerializableException unless
     * this is null or Serializable.
     */
    private Object EventPara;
    /**
     * Stored and returned as given, with no check on its range.
     */
    private int RetCode;

    /**
     * Get Event code
     *
     * @return EventCode
     */
    public int getEventCode() {
        return EventCode;
    }

    /**
     * Set Event Code
     *
     * @param eventCode Event Code
     */
    public void setEventCode(int eventCode) {
        EventCode = eventCode;
    }

    /**
     * Get event parameter
     *
     * @return para
     */
    public Object getEventPara() {
        return EventPara;
    }

    /**
     * Set event parameter
     *
     * @param eventPara event parameter
     */
    public void setEventPara(Object eventPara) {
        EventPara = eventPara;
    }

    /**
     * Get return value.
     *
     * @return return value
     */
    public int getRetCode() {
        return RetCode;
    }

    /**
     * Set return value.
     *
     * @param retCode return value.
     */
    public void setRetCode(int retCode) {
        RetCode = retCode;
    }
}
