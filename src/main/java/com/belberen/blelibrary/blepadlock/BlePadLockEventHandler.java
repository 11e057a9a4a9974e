package com.belberen.blelibrary.blepadlock;

/**
 * These codes are delivered through BlePadLockMgr.sendEventCallBack, which passes on events only
 * for locks in its scanned list, and SCAN_BLE_COMPLETE with a null lock.
 */
public interface BlePadLockEventHandler {

    int NEW_BLE_SCANED = 1; //Discovery of new device
    int SCAN_BLE_COMPLETE = 2; //scanning completed
    int BLE_SETTIME_REPLY = 3; //Time calibration response
    int SET_PARAM_REPLY = 4; //Set parameter
    int GET_PARAM_REPLY = 5; //Get parameter
    int BLE_INITEKEY_REPLY = 6; //eKey initialization

    int BLE_RECOVEYEKEY_REPLY = 7; //Recover eKey


    int BLE_INITLOCK_REPLY = 8; //Lock initialization
    int BLE_RECOVERYLOCK_REPLY = 9; //Recover lock

    int BLE_LINKED_LOCK = 16; //Lock linkup status
    int BLE_LOCK_STATUS = 17; //lock status
    int BLE_LOCK_LOG = 18; //log upload
    int BLE_APPLY_OTC = 19; //request OTC
    int BLE_LOCK_EVENT = 20; //Door lock event

    int BLE_CONNECT = 21; //connect
    int BLE_DISCONNECT = 22; //disconnect



    int BLE_SENDOTC_REPLY = 23; //Send dynamic password response
    int BLE_STARTUNLOCK_REPLY = 24; // Start unlocking
    int BLE_SEND_PREOTCFACOTR = 25;

    int BLE_SENDPREOTC_REPLY=33;//发送pre密码的反馈
    int BLE_UP_UPDATECODE=34;//通知手机更新otc
    int BLE_SENDOFFLINECODE_REPLY=35;//发送一次性离线密码

    int BLE_CLEAROFFLINECODE_REPLY=36;//清空一次性密码
    int BLE_CHANGEOFFLINEMODE_REPLY=37;//随机模式变为时间模式
    int BLE_OPEN_CLOSE_OFFLINE_AND_SEND=38;
    int BLE_OPEN_CLOSE_OFFLINE_AND_DEL=39;
    int GET_TMP_RANDOM = 32;//获取临时随机数

    /**
     * lock is null only for SCAN_BLE_COMPLETE. Every event sent from this package has
     * RetCode 0.
     */
    void handlePadLockEvent(BlePadLock lock, BlePadLockEvent event);

}
