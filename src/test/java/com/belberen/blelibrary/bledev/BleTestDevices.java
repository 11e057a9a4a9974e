package com.belberen.blelibrary.bledev;

/** Test helper: a device's advertisement, and what BleMgr does when it first sees one. */
public final class BleTestDevices {

    /** Advertising record of the given kind (0x63 B266, 0x61 W266, 0xB1 V1 key) for device id 12345678. */
    public static byte[] record(int kind) {
        byte[] rec = new byte[36];
        rec[0] = 2; rec[1] = 1; rec[2] = 6;
        rec[3] = 0x1F; rec[4] = (byte) 0xFF; rec[5] = (byte) kind;
        rec[8] = 0x4E; rec[9] = 0x61; rec[10] = (byte) 0xBC;
        return rec;
    }

    /** BleMgr.UpdateDevice's first sighting, for a client the test built: keeps the client, posts event 18. */
    public static void sight(BleClient client) {
        BleBroadcast adv = client.getBleBrocast();
        BleMgr.getInstance()._ClientList.put(adv.getDeviceMac(), client);
        BleDevEvent evt = new BleDevEvent();
        evt.BleEventCode = BleConstant.NEW_BLE_SCANED;
        evt.mObject = adv;
        BleMgr.getInstance().PostBleEvent(adv.getDevBleType(), evt);
    }
}
