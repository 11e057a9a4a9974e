/*
 * Profile named "Typepadlock" that shares the other profiles' service, characteristic and
 * descriptor UUIDs and builds DevCmdPackagePadLock; connect bytes and handler stay at the base
 * defaults.
 */
package com.belberen.blelibrary.bledev;

public class BleDevTypePadLock extends BleDevType
{
    public BleDevTypePadLock(){
        BT_CHARACTERISTIC_READ = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
        BT_CHARACTERISTIC_WRITE = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
        BT_SERVICE = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
        CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
        mType = "Typepadlock";
    }

    @Override
    public IDevCmdPackage NewCmdPackage() {
        return new DevCmdPackagePadLock();
    }

}
