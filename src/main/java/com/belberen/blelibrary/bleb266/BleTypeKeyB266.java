/*
 * B266 key device type that lazily creates one command handler and one instance, each kept in a
 * public static field and returned again while that field stays set.
 */
package com.belberen.blelibrary.bleb266;

import com.belberen.blelibrary.bledev.BleDevTypeB266;
import com.belberen.blelibrary.bledev.IDevCmdHandler;

public class BleTypeKeyB266 extends BleDevTypeB266 {

	public static BleKeyCmdHandlerB266 _Handler = null;

	@Override
	public IDevCmdHandler CreateCmdHandler() {
		if (_Handler == null) {
			_Handler = new BleKeyCmdHandlerB266();
		}
		return _Handler;
	}

	public static BleTypeKeyB266 _Inst = null;

	public static BleTypeKeyB266 getInstance() {
		if (_Inst == null) {
			_Inst = new BleTypeKeyB266();
		}
		return _Inst;
	}

}
