/*
 * Profile with the same UUIDs as the other profiles and with mType "TypeV1", like BleDevTypeV1;
 * only the DevCmdPackageB266 it builds sets it apart.
 */
package com.belberen.blelibrary.bledev;

public class BleDevTypeB266 extends BleDevType{
    public BleDevTypeB266(){
        BT_CHARACTERISTIC_READ = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
        BT_CHARACTERISTIC_WRITE = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
        BT_SERVICE = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
        CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
        mType = "TypeV1";
    }

    @Override
    public IDevCmdPackage NewCmdPackage() {
        return new DevCmdPackageB266();
    }
}
