/*
 * Base device profile: GATT service and characteristic UUID strings, bytes to send after
 * connecting, and factories for command packages and handlers; here these return an empty array,
 * null and null.
 */
package com.belberen.blelibrary.bledev;

public class BleDevType {
    public String mType = "";
    public String BT_SERVICE;
    public String BT_CHARACTERISTIC_WRITE;
    public String BT_CHARACTERISTIC_READ;
    public String CLIENT_CHARACTERISTIC_CONFIG;
    public byte[] OnConnectSendBytes(){
        return new byte[]{};
    }
    public IDevCmdPackage NewCmdPackage() {return null;}
    public IDevCmdHandler CreateCmdHandler() { return null; }
}
