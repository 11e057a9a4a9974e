/*
 * Profile named "Typew266" with the same UUIDs as the others that builds DevCmdPackageW266,
 * keeping the inherited empty connect bytes and null handler.
 */
package com.belberen.blelibrary.bledev;

public class BleDevTypeW266 extends BleDevType{
    public BleDevTypeW266(){
        BT_CHARACTERISTIC_READ = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
        BT_CHARACTERISTIC_WRITE = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
        BT_SERVICE = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
        CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
        mType = "Typew266";
    }

    @Override
    public IDevCmdPackage NewCmdPackage() {
        return new DevCmdPackageW266();
    }
}
