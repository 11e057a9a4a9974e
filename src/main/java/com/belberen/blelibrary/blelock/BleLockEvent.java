/*
 * Serializable event passed to BleLockEventHandler.handleKeyEvent, holding a code from that
 * interface's constants, a result code and an untyped payload.
 */
package com.belberen.blelibrary.blelock;

import java.io.Serializable;

public class BleLockEvent implements Serializable {
	private int EventCode;
	private int RetCode;
	/**
	 * BleKeyMgr.sendEventCallBack fills this from its EventPara argument, which is null in every
	 * call it makes itself.
	 */
	private Object EventPara;
	public void setRetCode(int retcode)
	{
		RetCode = retcode;
	}
	public int getRetCode()
	{
		return RetCode;
	}
	public void setEventCode(int eventcode)
	{
		EventCode = eventcode;
	}
	public void setEventPara(Object eventpara)
	{
		EventPara = eventpara;
	}
	public int getEventCode()
	{
		return EventCode;
	}
	public Object getEventPara()
	{
		return EventPara;
	}
}
