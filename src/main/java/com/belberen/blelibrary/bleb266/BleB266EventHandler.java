package com.belberen.blelibrary.bleb266;

/**
 * Event codes delivered through handleB266Event. The values jump from 0x09 to 0x10, so they are
 * grouped by hex digit and are not contiguous.
 */
public interface BleB266EventHandler {

    int NEW_BLE_SCANED = 0x01;// 扫描到新设备
    int SCAN_BLE_COMPLETE = 0x02;// 扫描完成
    int SET_PARAM_REPLY = 0x03; // set param 回复
    int BLE_CONNECT = 0x04;
    int BLE_DISCONNECT = 0x05;

    int BLE_SETLOCKID_REPLY = 0x06; // 设置锁ID回应
    int BLE_APPLYPUBLICKEY_REPLY = 0x07; // 获取公钥
    int BLE_SETCOMMKEY_REPLY = 0x08; // 设置通讯秘钥回应
    int BLE_SETOTCKEY_REPLY = 0x09; // 设置otc秘钥回应

    int BLE_APPLY_OTC = 0x10; // 上报随机数，申请OTC
    int BLE_REPLY_CLOSECODE = 0x11; // 上报锁闭码
    int BLE_SETPARAM_REPLY = 0x12; // 设置锁参数回应
    int BLE_SENDOTC_REPLY = 0x13; // 发送OTC回应
    int BLE_STARTUNLOCK_REPLY = 0x14; // 开锁回应
    int BLE_SETTIME_REPLY = 0x15; // 设置时间回应
    int BLE_GETSTATUS_REPLY = 0x16; // 获取锁状态回应

    int BLE_STARTRECOVERY_REPLY = 0x17; // 恢复出厂设置开始
    int BLE_REPLY_RECOVERYCODE = 0x18; // 恢复出厂设置码返回

    /**
     * targetkey may be null only for SCAN_BLE_COMPLETE. The manager drops every other event unless
     * its MAC matches a lock in its list.
     */
    void handleB266Event(BleB266 targetkey, BleB266Event event);
}
