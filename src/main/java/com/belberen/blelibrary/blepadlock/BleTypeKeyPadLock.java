/*
 * Singleton pad-lock device type whose CreateCmdHandler creates one shared BlePadLockCmdHandler on
 * the first call and returns it afterwards. BlePadLockMgr registers getInstance() with BleMgr.
 */
package com.belberen.blelibrary.blepadlock;

import com.belberen.blelibrary.bledev.BleDevTypePadLock;
import com.belberen.blelibrary.bledev.IDevCmdHandler;

public class BleTypeKeyPadLock extends BleDevTypePadLock {
    public static BlePadLockCmdHandler _Handler = null;
    public static BleTypeKeyPadLock _Inst = null;

    @Override
    public IDevCmdHandler CreateCmdHandler() {
        // The handler field is static, so every caller gets the same handler and its thread pool.
        if (_Handler == null) {
            _Handler = new BlePadLockCmdHandler();
        }
        return _Handler;
    }

    // singleton mode
    public static BleTypeKeyPadLock getInstance() {

        if (_Inst == null) {
            _Inst = new BleTypeKeyPadLock();
        }

        return _Inst;
    }
}
