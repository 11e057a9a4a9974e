/*
 * Plain mutable holder that pairs an event code with a text parameter and an arbitrary object.
 */
package com.belberen.blelibrary.bledev;

public class BleDevEvent {
    public int BleEventCode;
    public String EventPara;
    public Object mObject;
}
