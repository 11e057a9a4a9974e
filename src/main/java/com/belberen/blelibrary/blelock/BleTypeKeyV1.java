/*
 * Device type for V1 keys, registered with BleMgr by BleKeyMgr. Both getInstance and
 * CreateCmdHandler create their object only once and reuse it afterwards.
 */
package com.belberen.blelibrary.blelock;

import com.belberen.blelibrary.bledev.BleDevTypeV1;
import com.belberen.blelibrary.bledev.IDevCmdHandler;

public class BleTypeKeyV1 extends BleDevTypeV1 
{
	public static BleKeyCmdHandlerV1 _Handler;
	public static BleTypeKeyV1 _Inst;
	
	@Override
	public IDevCmdHandler CreateCmdHandler() {
		if(_Handler == null)
			_Handler = new BleKeyCmdHandlerV1();
		return _Handler;
	}
	public static BleTypeKeyV1 getInstance()
	{
		if(_Inst == null)
			_Inst = new BleTypeKeyV1();
		return _Inst;
	}
	
	

}
