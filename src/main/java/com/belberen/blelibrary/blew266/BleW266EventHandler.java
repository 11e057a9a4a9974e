package com.belberen.blelibrary.blew266;

/**
 * 蓝牙设备事件.
 */
public interface BleW266EventHandler {
    /**
     * SET_PARAM_REPLY (3) and BLE_SETPARAM_REPLY (18) differ, so code matching one value never
     * matches the other.
     */
    int SET_PARAM_REPLY = 3;
    /**申请公钥*/
    int BLE_APPLYPUBLICKEY_REPLY = 7;
    /**新增蓝牙设备*/
    int NEW_BLE_SCANED = 1;
    /**扫描蓝牙完成*/
    int SCAN_BLE_COMPLETE = 2;
    /**连接蓝牙*/
    int BLE_CONNECT = 4;
    /**断开蓝牙*/
    int BLE_DISCONNECT = 5;
    /**应答设置门锁ID*/
    int BLE_SETLOCKID_REPLY = 6;
    /**应答设置通信密钥*/
    int BLE_SETCOMMKEY_REPLY = 8;
    /**应答OTC密钥*/
    int BLE_SETOTCKEY_REPLY = 9;
    /**应答关闭锁*/
    int BLE_REPLY_CLOSECODE = 17;
    /**应答申请OTC码*/
    int BLE_APPLY_OTC = 16;
    /**应答设置参数*/
    int BLE_SETPARAM_REPLY = 18;
    /**应答发送OTC验证码*/
    int BLE_SENDOTC_REPLY = 19;
    /**应答开门*/
    int BLE_STARTUNLOCK_REPLY = 20;
    /**应答设置时间*/
    int BLE_SETTIME_REPLY = 21;
    /**应答获取门锁状态*/
    int BLE_GETSTATUS_REPLY = 22;

    /**
     * 处理蓝牙门锁设备事件.
     *
     * @param bleW266      门锁对象
     * @param bleW266Event 事件
     */
    void handleW266Event(BleW266 bleW266, BleW266Event bleW266Event);
}
