/*
 * Codes are declaration ordinals; forValue maps 0–6 back and throws ArrayIndexOutOfBoundsException
 * otherwise.
 */
package com.belberen.blelibrary.bledev;

public enum RMChildOp {
	  NeedUserTemp1,
	  NeedUserTemp2,
	  NeedOTC,
	  ReceivedCode17, //'收到锁端17指令'
	  OpenLockCode,
	  CloseCode, 
	  UnDefined;
	
	public int getValue() {
        return this.ordinal();
    }

    public static RMChildOp forValue(int value) {
        return values()[value];
    }
}
