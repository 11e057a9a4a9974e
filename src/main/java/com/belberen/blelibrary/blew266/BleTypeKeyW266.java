/*
 * Device type subclass whose getInstance and CreateCmdHandler each lazily create one shared
 * object, the type and a BleKeyCmdHandlerW266, held in public static fields and reused afterwards.
 */
package com.belberen.blelibrary.blew266;

import com.belberen.blelibrary.bledev.BleDevTypeW266;
import com.belberen.blelibrary.bledev.IDevCmdHandler;

public class BleTypeKeyW266 extends BleDevTypeW266 {
    public static BleKeyCmdHandlerW266 _Handler = null;
    public static BleTypeKeyW266 _Inst = null;

    @Override
    public IDevCmdHandler CreateCmdHandler() {
        if (null == _Handler) {
            _Handler = new BleKeyCmdHandlerW266();
        }
        return _Handler;
    }

    static public BleTypeKeyW266 getInstance() {
        if (null == _Inst) {
            _Inst = new BleTypeKeyW266();
        }
        return _Inst;
    }
}
