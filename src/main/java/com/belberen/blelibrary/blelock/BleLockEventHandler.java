/*
 * Callback the app implements to receive key events, together with the event code values. Codes 1
 * and 2 are notifications, and the rest, from 3 upward, are listed as replies. BleKeyMgr itself
 * sends only 1, 2 and 22. The values are neither contiguous nor in order, so check for clashes
 * before adding one.
 */
package com.belberen.blelibrary.blelock;

public interface BleLockEventHandler
{
	//=========================Notify only code
	static final int NEW_BLE_SCANED = 1;
	static final int SCAN_BLE_COMPLETE = 2;
	
	//========================ACK code
	static final int BLE_SETTIME_REPLY = 3;
	static final int SET_PARAM_REPLY = 4;
	static final int GET_PARAM_REPLY = 5;
	static final int BLE_INITEKEY_REPLY = 6;
	static final int BLE_RECOVEYEKEY_REPLY = 7;
	static final int BLE_INITLOCK_REPLY = 8;
	static final int BLE_RECOVERYLOCK_REPLY = 9;
	static final int BLE_LINKED_LOCK = 16;
	static final int BLE_LOCK_STATUS = 17;
	static final int BLE_LOCK_LOG = 18;
	static final int BLE_APPLY_OTC = 19;
	static final int BLE_LOCK_EVENT = 20;
	static final int BLE_CONNECT = 21;
	static final int BLE_DISCONNECT = 22;
	static final int BLE_SENDOTC_REPLY = 23;
	static final int BLE_STARTUNLOCK_REPLY = 24;
    static final int BLE_SEND_PREOTCFACOTR = 25;
	static final int BLE_SENDPREOTC_REPLY = 33;
	static final int GET_TMP_RANDOM =32;
	static final int BLE_UPDATAEMERGENCYCODE_REPLY = 35;
	static final int BLE_VERIFYEMERGENCYCODE_REPLY = 48;
	static final int BLE_QUERYOFFLINECODE_REPLY = 40;
	static final int RECORD_FIXDEG = 49;
	static final int BLE_CLEAROFFLINECODE_REPLY = 38;
	static final int BLE_CHANGEOFFLINEMODE_REPLY = 36;
	static final int BLE_SENDOFFLINECODE_REPLY = 37;
	static final int SET_KEYParams=50;
	static final int BLE_EKEY_LOGINFO = 51;
	static final int BLE_DEVICEINFO_REPLY = 52;
	static final int BLE_GET_KEYINFO =34;
	static final int BLE_LOCKIN_REPLY =39;
	static final int BLE_VERSIONINFO_REPLY = 41;
	static final int BLE_SETCOMMKEYLIFECYCLE_REPLY = 42;

	/**
	 * As BleKeyMgr sends it, key is non-null for every code except SCAN_BLE_COMPLETE, where it may
	 * be null.
	 */
	void handleKeyEvent(BleKey key, BleLockEvent event);


	


}
