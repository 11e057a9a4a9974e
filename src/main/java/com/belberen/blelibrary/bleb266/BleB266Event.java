/*
 * Carries one lock event to a BleB266EventHandler: an event code from that interface's constants,
 * a return code, and a parameter whose type depends on the code.
 */
package com.belberen.blelibrary.bleb266;

import java.io.Serializable;

public class BleB266Event implements Serializable {

    private int EventCode;
    private int RetCode;
    private Object EventPara;

    public int getEventCode() {
        return EventCode;
    }

    public void setEventCode(int eventCode) {
        EventCode = eventCode;
    }

    public Object getEventPara() {
        return EventPara;
    }

    public void setEventPara(Object eventPara) {
        EventPara = eventPara;
    }

    /**
     * Callers in this library pass 0 on success and 1 when reading device data failed.
     */
    public int getRetCode() {
        return RetCode;
    }

    public void setRetCode(int retCode) {
        RetCode = retCode;
    }


}
