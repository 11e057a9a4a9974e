/*
 * Drives one BLE key device that was found through a broadcast. Simple getters read live values
 * from that broadcast. The command methods send requests to the key through BleKeyV1Ctrl and
 * report each outcome through BleKeyMgr.sendEventCallBack as an event code, a status, a payload
 * and the key's MAC address. Most commands follow the same path: parse a JSON argument with
 * optString, reuse the open connection or call synchronousConnect with
 * BleConstant.BLE_Connect_TimeOut, call the controller, map its reply to an event, and turn any
 * caught exception into an ENCOUNTER_EXCEPTION event. Shared state includes the temporary comm-key
 * random, the init status, cached key parameters, and the package counters that updatePadLock
 * updates while it streams a file.
 */
package com.belberen.blelibrary.blelock;

import com.belberen.blelibrary.bledev.BleBroadcast;
import com.belberen.blelibrary.bledev.BleConstant;
import com.belberen.blelibrary.bledev.BleDevBase;
import com.belberen.blelibrary.bledev.DevCmdPackageV1;
import com.belberen.blelibrary.bledev.DevLock;
import com.belberen.blelibrary.bledev.IDevCmdPackage;
import com.belberen.blelibrary.bledev.KeyParam;
import com.belberen.blelibrary.cryption.AES;
import com.belberen.blelibrary.cryption.Hash;
import com.belberen.blelibrary.cryption.SXLTools;
import com.belberen.blelibrary.log.LogEx;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A key built from one broadcast. The BLE client, the MAC address, synchronizeConnect and
 * setConnected are reached through BleDevBase.
 */
public class BleKey extends BleDevBase{
	
	private final String LOG_TAG = "BleKey";
	
	
	/**
	 * The broadcast the key was created from. getLockID, getVoltage, getInitStatus, getKeyName,
	 * getEkeyID, getFirwareVer and getLockStaus all read this object again on every call.
	 */
	private BleBroadcast mBleBrocast;//广播信息
	/**
	 * Written by the init and recovery flows, but getInitStatus overwrites it from the broadcast's
	 * cmd value each time it is called.
	 */
	private String mInitStatus;
	/**
	 * Holds "-1" until getVoltage or setVoltage writes it. getVoltage always recomputes the value
	 * from the broadcast.
	 */
	private String voltage = "-1";
	/**
	 * Written only by setLockID. getLockID returns the broadcast's lock id, not this field.
	 */
	private long lockID = 0;
	/**
	 * Set by releaseKey and consumed by the next connectKey, which then refuses to connect once
	 * and clears the flag.
	 */
	private boolean isReleased = false;
	/**
	 * Hex text of the decrypted temporary comm key. It stays null until setTmpCommKey succeeds.
	 */
	private String mTmpCommKey;
	
	/**
	 * Starts as the broadcast's random and is replaced by the value the key returns in
	 * getTmpRandom.
	 */
	private String mTmpCommKeyRandom;
	private String offlineKey;
	/**
	 * Package-private counters for the file transfer in updatePadLock. pkgNum is the total package
	 * count and currPkgNum is the index being sent, so other code can read the progress while the
	 * transfer runs.
	 */
	int pkgNum;
	int currPkgNum;
	
	/**
	 * The temporary random is copied once here. Later changes come only from setTmpCommKeyRandom
	 * or getTmpRandom, not from the broadcast.
	 */
	public BleKey(BleBroadcast devBrocast) {
		super(devBrocast);
		mBleBrocast = devBrocast;
		mTmpCommKeyRandom = devBrocast.getTmpCommKeyRandom();
	}
	
	public void setLockID(long lockID){
		this.lockID = lockID;
	}
	
	public long getLockID(){		
		// Reads the lock id carried by the broadcast, so a value passed to setLockID has no effect
		// on this result.
		return mBleBrocast.getLockId();
	}
	
	public void setVoltage(String voltage){
		this.voltage = voltage;
	}
	
	public String getVoltage(){
		// The raw broadcast value is divided by 20 in float arithmetic, then stored and returned
		// as text. For example, a raw value of 74 gives 74 * 1 / 20 = 3.7, which is returned as
		// "3.7".
		this.voltage = ""+((float)mBleBrocast.getVoltage()*1/20);
		return String.valueOf(voltage);
	}
	
	public void setTmpCommKeyRandom(String tmpCommKeyRandom){
		mTmpCommKeyRandom = tmpCommKeyRandom;
	}
	
	public String getTmpCommKey(){
		return mTmpCommKey;
	}
	
	/**
	 * Expects a JSON object text with a TmpKeyInfo field holding hex. The hex is turned into bytes
	 * and AES-decrypted with the bytes of BleConstant.FixKey_For_Key, and the plain bytes are
	 * stored back as hex. Parse, cast and decrypt failures are not caught here and reach the
	 * caller.
	 */
	public boolean setTmpCommKey(String tmpCommkeyinfo) throws Exception{		
		// If the text is not a JSON object, the cast on the next line throws ClassCastException to
		// the caller.
		Object temp  = new JSONTokener(tmpCommkeyinfo).nextValue();
		JSONObject reqBody = (JSONObject)temp;
		// optString returns an empty string when the field is missing, so an absent TmpKeyInfo
		// leads to decrypting an empty byte array.
		String tmpKeyinfo = reqBody.optString("TmpKeyInfo");	    	                                
		byte[] keyvalue = BleConstant.FixKey_For_Key.getBytes();
		byte[] tmpcommkey = AES.Decrypt(SXLTools.hexStringToBytes(tmpKeyinfo), keyvalue);
		mTmpCommKey = SXLTools.BytesToHexString(tmpcommkey,0,tmpcommkey.length);
	    // Returns true whenever BytesToHexString produced a string. A decryption failure throws
	    // before this point instead of returning false.
	    return (mTmpCommKey == null) ? false : true;
	}
	
	public String getInitStatus(){
		// Refreshes mInitStatus from the broadcast's cmd value on every call. Any status written
		// by sendCommkeyToKey or sendRecoveryCommkeyToKey is replaced here.
		mInitStatus =  String.valueOf(mBleBrocast.getCmd());
		return mInitStatus;
	}
	
	public void setInitStatus(String initStatus){
		mInitStatus = initStatus;
	}

	/**
	 * Logs and returns the current random. Until getTmpRandom succeeds, this is the value taken
	 * from the broadcast in the constructor.
	 */
	public String getTmpCommKeyRandom() {		
		LogEx.d(LOG_TAG,	"mTmpCommKeyRandom  == "	+ mTmpCommKeyRandom);
		
		return mTmpCommKeyRandom;
	}

	/**
	 * Returns true only when synchronizeConnect succeeds within timeout. Each call sends one
	 * BLE_CONNECT event with status 0 or 1, except the call right after releaseKey, which sends
	 * none.
	 */
	public boolean connectKey(short timeout){
		// After releaseKey, this call releases the client again, clears the flag and fails without
		// trying to connect. The next call connects normally.
		if(isReleased){
			if (getBleClient() != null) {
				getBleClient().releaseClient();
			}
			isReleased = false;
			return false;
		}
		if(synchronizeConnect(timeout)){
			BleKeyMgr.getInstance().sendEventCallBack( BleLockEventHandler.BLE_CONNECT, 0, "", getMacAddress());
			return true;
		}else{
			BleKeyMgr.getInstance().sendEventCallBack( BleLockEventHandler.BLE_CONNECT, 1, "-1", getMacAddress());
			return false;
		}
	}
	
	
	@Override
	public void setParam(String param) {

	}

	@Override
	public String getParam() {
		return null;
	}
	
	/**
	 * Sends the start-unlock command and reports BLE_STARTUNLOCK_REPLY. On success the payload is
	 * a BleLock holding the lock number and link status; otherwise it is a return-code string.
	 */
	public void statUnLock(){
		 try {
			 
			 IDevCmdPackage pkgRet = BleKeyV1Ctrl.getInstance().doStartUnLock(getBleClient());
			 // A null package means the key gave no usable reply, and this is reported as
			 // BleConstant.RetCode_NULL.
			 if(pkgRet == null){
				 BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_STARTUNLOCK_REPLY, 1,BleConstant.RetCode_NULL+"", getMacAddress());
				 return;
			 }
			 // Only a non-empty length is checked, but bytes 0 to 4 are read below. A reply of 1
			 // to 4 bytes throws ArrayIndexOutOfBoundsException, which is reported as
			 // ENCOUNTER_EXCEPTION.
			 if(pkgRet.getCMDRetCode() == 0 && pkgRet.getData().length > 0){
				 // The lock id is built from bytes 0 to 3 in reverse order before
				 // SXLTools.bytesToLong converts them.
				 byte[] lockIdBuff = {pkgRet.getData()[3], pkgRet.getData()[2], pkgRet.getData()[1], pkgRet.getData()[0]};
				 long lockid = SXLTools.bytesToLong(lockIdBuff,0);
				 LogEx.d(LOG_TAG, "lockid = " + lockid);					 
				 byte[] arrays = new byte[1] ;
				 // Byte 4 of the reply becomes the lock's linked status.
				 arrays[0] = pkgRet.getData()[4];
				 int isLinked = SXLTools.byteToInt(arrays);
				 LogEx.d(LOG_TAG,"isLinked = " + isLinked);
				 BleLock lock = new BleLock();
				 lock.setLockNo(lockid+"");
				 lock.setLinkedStatus(isLinked);
				 BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_STARTUNLOCK_REPLY, 0, lock, getMacAddress());
			 }else{
				 LogEx.e(LOG_TAG, "pkgRet.getCMDRetCode() = " + pkgRet.getCMDRetCode());
				 BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_STARTUNLOCK_REPLY, 1,pkgRet.getCMDRetCode()+"", getMacAddress());
			 }
		} catch (Exception e) {
			e.toString();
			BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_STARTUNLOCK_REPLY, 1,BleConstant.ENCOUNTER_EXCEPTION+"", getMacAddress());
		}		
	}
	
	/**
	 * Sends the phone's current local time as a 14-digit yyyyMMddHHmmss string, such as
	 * "20240102030405". Nothing is reported on success; a non-zero return code or an exception
	 * sends BLE_SETTIME_REPLY with status 1 and also disconnects the key.
	 */
	public void setupTime(){
		try {
			SimpleDateFormat sdf  = new SimpleDateFormat("yyyyMMddHHmmss");		

			// SimpleDateFormat uses the device's default time zone, so the key receives local
			// wall-clock time.
			String timeStamp = sdf.format(new Date(System.currentTimeMillis()));
			int ret = BleKeyV1Ctrl.getInstance().setupTime(timeStamp, this);
			LogEx.d(LOG_TAG,"setup time success  retCode = " + ret);
			if(ret != 0){
				BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_SETTIME_REPLY,1, ret+"",getMacAddress());
				// The key is disconnected after a failed time setup, so the next command has to
				// reconnect through synchronousConnect.
				disConnectKey();
			}
		} catch (Exception e) {
			e.toString();
			BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_SETTIME_REPLY,1,BleConstant.ENCOUNTER_EXCEPTION+"",getMacAddress());
			disConnectKey();
		}
	}
	
	/**
	 * get locks information by ekey
	 */
	public BleLock  linkedLock()
	{
		// Stays null when the reconnect fails or getLockInfo throws, and null is then sent as the
		// event payload and returned.
		BleLock lock2Ret = null;
		try {
			LogEx.i(LOG_TAG,"getLockInfoFromKey Begin");
			// Long.valueOf throws NumberFormatException if getEkeyID is not numeric, which goes to
			// the catch block.
			long ekeyId = Long.valueOf(getEkeyID());
			// A null client from getBleClient throws NullPointerException here, which is caught
			// and reported like any other exception.
			if(getBleClient().getIsConnected()){	
				//send get lock request to key
				lock2Ret = BleKeyV1Ctrl.getInstance().getLockInfo(this); 
			}else{
				if(getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)){
					lock2Ret = BleKeyV1Ctrl.getInstance().getLockInfo(this);
				}else{
					LogEx.e(LOG_TAG,"lost connection!!");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
	        BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_LINKED_LOCK,1, BleConstant.ENCOUNTER_EXCEPTION+"",getMacAddress());
		}		
		// This line runs after the try block in every case. It sends BLE_LINKED_LOCK with status 0
		// even when the lock is null, so after an exception the status-1 event is followed by this
		// status-0 event.
		BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_LINKED_LOCK,0, lock2Ret,getMacAddress());	
		return lock2Ret;		
	}
	
	/**
	 * initialize the eKey
	 */
	public void initEKey(String Keyinfo){
		LogEx.i(LOG_TAG," InitEKey Begin");		
		// The event object is only used in log lines here; sendCommkeyToKey receives it but does
		// not read it.
		BleLockEvent event = new BleLockEvent();
		LogEx.i(LOG_TAG," InitEKey setEventCode："+event.getEventCode());
        try {
			Object temp  = new JSONTokener(Keyinfo).nextValue();
			JSONObject reqBody = (JSONObject)temp;
		    // Missing fields arrive as empty strings from optString and are passed on as they are.
		    String commKey = reqBody.optString("CommKey_EKey");
		    String kvc = reqBody.optString("KCV");
		    sendCommkeyToKey(commKey, kvc, event);		  
		} catch (JSONException e) {
			e.printStackTrace();
			LogEx.d( LOG_TAG,"exception = " + e.toString());
			e.toString();			
			BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_INITEKEY_REPLY,1,BleConstant.ENCOUNTER_EXCEPTION+"",getMacAddress());
		}
        LogEx.d(LOG_TAG,"send start = " + event.getEventCode());
	}
	
	/**
	 * Writes the comm key and its check value to the key through initKey and reports
	 * BLE_INITEKEY_REPLY. On success mInitStatus becomes Key_Have_Used; on a failed reply it
	 * becomes Key_Need_Init.
	 */
	public void sendCommkeyToKey(String commKey,String strKvc,BleLockEvent event){
		LogEx.d(LOG_TAG,"SendCommkeyToKey run() strKvc = "+strKvc);
		// Starts as Init_Err, so a failed reconnect reports that code with status 1.
		String retCode = BleConstant.Init_Err;		
		try{
			int result = 0;

			// Unlike most methods in this class, this one checks for a missing client and reports
			// it with status 8197 instead of throwing.
			if(getBleClient() != null){
				if(getBleClient().getIsConnected()){
					result  = BleKeyV1Ctrl.getInstance().initKey(this, commKey,strKvc);
				}else{
					if(getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)){
						result  = BleKeyV1Ctrl.getInstance().initKey(this, commKey,strKvc);
					}else{
						LogEx.d(LOG_TAG,"BleKey lost connect");
						BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_INITEKEY_REPLY,1,retCode,getMacAddress());
						return;
					}
				}
				LogEx.i(LOG_TAG," InitKey Device result = "+String.valueOf(result));
				if (result == BleConstant.RetCode_Success) {
					retCode = BleConstant.Init_Succ;
					mInitStatus = String.valueOf(BleConstant.Key_Have_Used);
					BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_INITEKEY_REPLY,0,retCode,getMacAddress());
				} else {
					// A non-success result is sent as its decimal text, for example "5" for a
					// result of 5.
					retCode = "" + result;
					mInitStatus = String.valueOf(BleConstant.Key_Need_Init);
					BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_INITEKEY_REPLY,1,retCode,getMacAddress());
				}		
			} else {
				BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_INITEKEY_REPLY,8197,retCode,getMacAddress());
			}
		} catch (Exception e){
			e.printStackTrace();
			LogEx.d(
					LOG_TAG,
					"exception = "
							+ e.toString());
			e.toString();
			//init exception
			BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_INITEKEY_REPLY,1,BleConstant.ENCOUNTER_EXCEPTION+"",getMacAddress());
		}
	}
	
	/**
	 * initialize the lock
	 */
	public void initLock(String LockInfo){
		LogEx.i(LOG_TAG," InitLock Begin");
	    DevLock initLock = new DevLock();
		try
	    {
			// The same cast rule applies here: a non-object value throws ClassCastException, which
			// is reported as ENCOUNTER_EXCEPTION.
			Object temp  = new JSONTokener(LockInfo).nextValue();
			JSONObject reqBody = (JSONObject)temp;
		    
	    	// A missing or non-numeric LockID makes Long.parseLong throw NumberFormatException,
	    	// which ends in the ENCOUNTER_EXCEPTION event without contacting the key.
	    	initLock.setLockID(Long.parseLong(reqBody.optString("LockID")));
	    	initLock.setOTCKey(reqBody.optString("OTCKey"));
	    	initLock.setOTCKCV(reqBody.optString("OTCKCV"));
	    	// optInt returns 0 for a missing field, and the cast keeps only the low 8 bits. For
	    	// example, 300 becomes 44.
	    	initLock.setLockMode((byte)reqBody.optInt("LockMode"));
	    	initLock.setOTCMode((byte)reqBody.optInt("OTCMode"));
	    	initLock.setCode(reqBody.optString("CodeList"));
	        sendInitLockToLock(initLock);
	    } catch (Exception e){
	    	e.printStackTrace();
			LogEx.d( LOG_TAG,e.toString());
			e.toString();
			BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_INITLOCK_REPLY,1,BleConstant.ENCOUNTER_EXCEPTION+"",getMacAddress());
	    }
	   LogEx.d(LOG_TAG,"send start = ");
	}
	
	
	/**
	 * initialize the lock
	 * @param devLock
	 */
	public void sendInitLockToLock(DevLock devLock) {				
		// Runs the lock-initialisation command through the key and reports BLE_INITLOCK_REPLY. The
		// success payload is the lock id as text rather than a return code.
		LogEx.d(LOG_TAG," SendInitLockToLock Begin");
		String retCode = BleConstant.Init_Err;
		try {
			int result = 0;
			// No null check is made on the client here, so a missing client throws and is reported
			// as ENCOUNTER_EXCEPTION.
			if(getBleClient().getIsConnected()){					
				result = BleKeyV1Ctrl.getInstance().initLock(this, devLock);
			}else{
				if(getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)){
					result = BleKeyV1Ctrl.getInstance().initLock(this, devLock);
				}else{
					LogEx.d(LOG_TAG,"BleKey lost connection");
					BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_INITLOCK_REPLY,1,retCode,getMacAddress());
					return;
				}
			}				 
			LogEx.e(LOG_TAG," InitLock Device result = "+result);
			if (result == BleConstant.RetCode_Success) {
				retCode = BleConstant.Init_Succ;
				// The lock id is sent back so the listener can tell which lock was initialised,
				// for example "123456".
				BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_INITLOCK_REPLY,0,devLock.getLockID()+"",getMacAddress());
			} else {
				retCode = "" + result;
				BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_INITLOCK_REPLY,1,retCode,getMacAddress());
			}		
			LogEx.d(LOG_TAG," 回调函数 InitLockReply，"+" retCode = "+retCode);
			LogEx.d(LOG_TAG,"devLock.getLockID() = "+ devLock.getLockID());
		} catch (Exception e) {
			e.printStackTrace();
			LogEx.d(LOG_TAG," 回调函数 InitLockReply，"+" retCode = "+retCode);
			e.toString();
			BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_INITLOCK_REPLY,1,BleConstant.ENCOUNTER_EXCEPTION+"",getMacAddress());
		}
	}
	
	/**
	 * recovery eKey
	 */
	public void recoveryEKey(String Keyinfo){
		LogEx.i(LOG_TAG," recoveryEKey Begin");
        try {
			// Parses the same two fields as initEKey, and only JSONException is caught here.
			Object temp  = new JSONTokener(Keyinfo).nextValue();
			JSONObject reqBody = (JSONObject)temp;
		    String commKey = reqBody.optString("CommKey_EKey");
		    String kvc = reqBody.optString("KCV");
		    sendRecoveryCommkeyToKey(commKey, kvc);		  
		} catch (JSONException e) {
			e.printStackTrace();
			LogEx.d( LOG_TAG,"exception = " + e.toString());
			e.toString();			
			BleKeyMgr.getInstance().sendEventCallBack( BleLockEventHandler.BLE_RECOVEYEKEY_REPLY,1,BleConstant.ENCOUNTER_EXCEPTION+"",getMacAddress());
		}
	}
	
	
	/**
	 * Resends the comm key through the same initKey command used by sendCommkeyToKey, but reports
	 * the outcome as BLE_RECOVEYEKEY_REPLY.
	 */
	public void sendRecoveryCommkeyToKey(String commKey,String strKvc){
		LogEx.d(LOG_TAG,"sendRecoveryCommkeyToKey run() strKvc = "+strKvc);
		String retCode = BleConstant.Init_Err;
		try{
			int result = 0;
			if (getBleClient().getIsConnected()) {
				result = BleKeyV1Ctrl.getInstance().initKey(this, commKey,strKvc);
			} else if (getBleClient().synchronousConnect(
					BleConstant.BLE_Connect_TimeOut)) {
				result = BleKeyV1Ctrl.getInstance().initKey(this, commKey,strKvc);
			} else {
				LogEx.d(LOG_TAG,"BleKey lost connect");
				BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_RECOVEYEKEY_REPLY,1,retCode,getMacAddress());
				return;
			}
			LogEx.i(LOG_TAG," sendRecoveryCommkeyToKey Device result = "
								+ String.valueOf(result));
			if (result == BleConstant.RetCode_Success) {
				retCode = BleConstant.Init_Succ;
				mInitStatus = String.valueOf(BleConstant.Key_Have_Used);
			} else {
				retCode = "" + result;
				mInitStatus = String.valueOf(BleConstant.Key_Need_Init);
			}
			// Status 0 is sent whenever the key replied, even when the result was not success. The
			// listener has to compare retCode with BleConstant.Init_Succ to tell the two cases
			// apart.
			BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_RECOVEYEKEY_REPLY,0,retCode,getMacAddress());
			} catch (Exception e){
			e.printStackTrace();
			LogEx.d(
					LOG_TAG,
					"exception = "
							+ e.toString());
			e.toString();
			//init exception
			BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_RECOVEYEKEY_REPLY,1,BleConstant.ENCOUNTER_EXCEPTION+"",getMacAddress());
			}
	}
	
	/**
	 * recovery the lock
	 * @param LockInfo
	 */
	public void recoveryLock(String LockInfo,String lockId){
		LogEx.i(LOG_TAG," recoveryLock Begin");
		// The event code set here is only written to the final log line.
		BleLockEvent event = new BleLockEvent();
		event.setEventCode(BleConstant.LOCK_RECOVERY_REPLY);
	    DevLock initLock = new DevLock();
		try
	    {
			Object temp  = new JSONTokener(LockInfo).nextValue();
			JSONObject reqBody = (JSONObject)temp;
	    	// The lock id comes from the lockId argument and not from the JSON text, and it must
	    	// be a decimal number or parseLong throws.
	    	initLock.setLockID(Long.parseLong(lockId));
	    	initLock.setOTCKey(reqBody.optString("OTCKey"));
	    	initLock.setOTCKCV(reqBody.optString("OTCKCV"));
	    	// Recovery always sends lock mode 0, OTC mode 0 and a code list of sixteen '0'
	    	// characters. Only the OTC key and its check value come from the JSON.
	    	initLock.setLockMode((byte)0);
	    	initLock.setOTCMode((byte)0);
	    	initLock.setCode("0000000000000000");
			sendRecoveryLockToLock(initLock,event);
	    } catch (Exception e){
	    	e.printStackTrace();
			LogEx.d( LOG_TAG,e.toString());
			e.toString();
			BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_RECOVERYLOCK_REPLY,1,BleConstant.ENCOUNTER_EXCEPTION+"",getMacAddress());
			return;
	    }
	   LogEx.d(LOG_TAG,"send start = "+event.getEventCode());
	}
	
	/**
	 * send the recovery data to the lock
	 */
	public void sendRecoveryLockToLock(DevLock devLock,BleLockEvent event) {				
		// Sends the recovery command through BleKeyV1Ctrl.recoveryLock. On success,
		// BLE_RECOVERYLOCK_REPLY carries the lock id; on failure it carries the result code, as
		// sendInitLockToLock does.
		LogEx.d(LOG_TAG," sendRecoveryLockToLock Begin");
		String retCode = BleConstant.Init_Err;
		try {
			int result = 0;
			if(getBleClient().getIsConnected()){
				result = BleKeyV1Ctrl.getInstance().recoveryLock(this, devLock);
			}else{
				if(getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)){
					result = BleKeyV1Ctrl.getInstance().recoveryLock(this, devLock);
				}else{
					LogEx.e(LOG_TAG,"BleKey lost connection");
					BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_RECOVERYLOCK_REPLY,1,retCode,getMacAddress());
					return;
				}
			}
			LogEx.e(LOG_TAG," RecoveryLock Device result = "+result);
			if (result == BleConstant.RetCode_Success) {
				retCode = BleConstant.Init_Succ;
				BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_RECOVERYLOCK_REPLY,0,devLock.getLockID()+"",getMacAddress());
			} else {
				retCode = "" + result;
				BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_RECOVERYLOCK_REPLY,1,retCode,getMacAddress());
			}		
			LogEx.d(LOG_TAG," 回调函数 RecoveryLockReply，"+" retCode = "+retCode);
			LogEx.e(LOG_TAG," devLock.getLockID()= "+  devLock.getLockID());
		} catch (Exception e) {
			e.printStackTrace();
			LogEx.d(LOG_TAG," 回调函数 RecoveryLockReply，"+" retCode = "+retCode);
			e.toString();
			BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_RECOVERYLOCK_REPLY,1,BleConstant.ENCOUNTER_EXCEPTION+"",getMacAddress());
		}	
	}
	
	public String getFirwareVer(){
		return mBleBrocast.getFireVer();
	}

	/**
	 * Send ekey OTC code 
	 * @param OTCInfo
	 * @param OTCVal
	 */
	public void sendOTC(String OTCInfo, String OTCVal) {		
		// Sends an OTC code to the key. OTCInfo is passed through unchanged, and the code itself
		// is taken from the OTCCode field of the OTCVal JSON.
		LogEx.d(LOG_TAG," sendOTC Begin");
		try {
			Object temp  = new JSONTokener(OTCVal).nextValue();
			JSONObject reqBody = (JSONObject)temp;
		    String strOTC = reqBody.optString("OTCCode");    
			int result = 0;
			if(getBleClient().getIsConnected()){					
				result = BleKeyV1Ctrl.getInstance().sendOTCCode(this, OTCInfo, strOTC);
			}else{
				if(getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)){
					result = BleKeyV1Ctrl.getInstance().sendOTCCode(this, OTCInfo, strOTC);
				}else{
					LogEx.d(LOG_TAG,"BleKey lost connection");
					// When the reconnect fails, the method returns without sending any event, so
					// the listener never gets a BLE_SENDOTC_REPLY for this call.
					return;
				}
			}	
			// Every int-returning command in this class is mapped the same way: RetCode_NULL gives
			// status 1 with that code, 0 gives status 0 with an empty payload, and any other value
			// gives status 1 with the value as text.
			if(result == BleConstant.RetCode_NULL){
				BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_SENDOTC_REPLY,1,BleConstant.RetCode_NULL+"",getMacAddress());
			}else if(result==0){
				BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_SENDOTC_REPLY,0,"",getMacAddress());
			}else{
				BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_SENDOTC_REPLY,1,""+result,getMacAddress());
			}
			LogEx.e(LOG_TAG," sendOTC result = " + result);
		} catch (Exception e) {
			e.printStackTrace();
			LogEx.d(LOG_TAG," sendOTC，"+" exception = " + e.toString());
			BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_SENDOTC_REPLY,1,BleConstant.ENCOUNTER_EXCEPTION+"",getMacAddress());
		}
	}
	
	public String getKeyName(){
		return mBleBrocast.getDeviceName();
	}
	
	public String getEkeyID(){
		return String.valueOf(mBleBrocast.getEkeyId());
	}
	
	/**
	 * The connected flag is cleared even when there is no client or it was already disconnected,
	 * so the object always looks disconnected afterwards.
	 */
	public void disConnectKey(){
		if(getBleClient() != null){
			if(getBleClient().getIsConnected()){
				getBleClient().disconnect();
			}
		}
		setConnected(false);
	}
	
	/**
	 * Sets the flag before releasing the client, so the next connectKey call refuses to connect
	 * once, even when no client exists.
	 */
	public void releaseKey(){
		isReleased = true;
		if(getBleClient() != null){
			getBleClient().releaseClient();
		}
		
	}
	
	
	
	/**
	 * Passes the vendor UUID and the factor text to the key unchanged and reports
	 * BLE_SEND_PREOTCFACOTR. A failed reconnect returns without sending an event.
	 */
	public void sendPreisueOTCFactor(String vendorUUID,String factor) {		
		LogEx.d(LOG_TAG,vendorUUID +"   " +factor);
		try {
			
			int result = 0;
			if(getBleClient().getIsConnected()){					
				result = BleKeyV1Ctrl.getInstance().setPreisueOTCFactor(this, vendorUUID, factor);
			}else{
				if(getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)){
					result = BleKeyV1Ctrl.getInstance().setPreisueOTCFactor(this, vendorUUID, factor);
				}else{
					LogEx.d(LOG_TAG,"BleKey lost connection");
					return;
				}
			}	
			if(result == BleConstant.RetCode_NULL){
				BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_SEND_PREOTCFACOTR,1,BleConstant.RetCode_NULL+"",getMacAddress());
			}else if(result==0){
				BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_SEND_PREOTCFACOTR,0,"",getMacAddress());

			}else{
				BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_SEND_PREOTCFACOTR,1,""+result,getMacAddress());
			}
			LogEx.e(LOG_TAG," sendPreisueOTCFactor result = " + result);
			
			
		} catch (Exception e) {
			e.printStackTrace();
			LogEx.d(LOG_TAG," sendPreisueOTCFactor，"+" exception = " + e.toString());
			
			BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_SEND_PREOTCFACOTR,1,BleConstant.ENCOUNTER_EXCEPTION+"",getMacAddress());
			
		}
	}
	
	
	public void getTmpRandom(){
		
		try {
			
			DevCmdPackageV1  ret_result_data = null;
			if(getBleClient().getIsConnected()){					
				// The cast throws ClassCastException if the controller returns another
				// IDevCmdPackage type, and that is reported as ENCOUNTER_EXCEPTION.
				ret_result_data = (DevCmdPackageV1) BleKeyV1Ctrl.getInstance().getTmpRandom(this);
			}else{
				if(getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)){
					ret_result_data = (DevCmdPackageV1) BleKeyV1Ctrl.getInstance().getTmpRandom(this);
				}else{
					LogEx.d(LOG_TAG,"BleKey lost connection");
					return;
				}
			}	
			int result = -1;
			if(ret_result_data == null){
				BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.GET_TMP_RANDOM,1,BleConstant.RetCode_NULL+"",getMacAddress());

			}else{
				result = ret_result_data.getCMDRetCode();
				if(result == 0){
					byte[] data = ret_result_data.getData();
					LogEx.d(LOG_TAG,ret_result_data.getData().toString());
					// Reply bytes 0 to 3 are reversed and converted to a long, whose decimal text
					// replaces mTmpCommKeyRandom. A reply shorter than 4 bytes throws and is
					// reported as ENCOUNTER_EXCEPTION.
					byte[] retByte = {data[3], data[2], data[1] ,data[0]};
					long lngrandom = SXLTools.bytesToLong(retByte, 0);
					mTmpCommKeyRandom = String.valueOf(lngrandom);					
					LogEx.d(LOG_TAG,"get random  = "+ mTmpCommKeyRandom + "   brocast random "+mBleBrocast.getTmpCommKeyRandom());
					// The success event carries no payload. Callers read the new value through
					// getTmpCommKeyRandom afterwards.
					BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.GET_TMP_RANDOM,0,"",getMacAddress());
	
				}else{
					
					BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.GET_TMP_RANDOM,1,""+result,getMacAddress());
				}
			}
			
			
			LogEx.e(LOG_TAG," sendPreisueOTCFactor result = " + result);
			
			
		} catch (Exception e) {
			e.printStackTrace();
			LogEx.d(LOG_TAG," sendPreisueOTCFactor，"+" exception = " + e.toString());
			
			BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.GET_TMP_RANDOM,1,BleConstant.ENCOUNTER_EXCEPTION+"",getMacAddress());
			
		}
	}
	
	/**
	 * Send Presiue OTC
	 * @param OTCVal
	 */
	public void sendPreOTC(String OTCVal) {
		// Sends the value of the PreisueOTC field to the key and reports BLE_SENDPREOTC_REPLY. A
		// failed reconnect returns without sending an event.
		LogEx.d(LOG_TAG," sendPreOTC Begin  " + OTCVal);
		try {
			Object temp  = new JSONTokener(OTCVal).nextValue();
			JSONObject reqBody = (JSONObject)temp;
		    String strPreOTC = reqBody.optString("PreisueOTC");
			int result = 0;
			if(getBleClient().getIsConnected()){					
				result = BleKeyV1Ctrl.getInstance().sendPreOTCCode(this, strPreOTC);
			}else{
				if(getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)){
					result = BleKeyV1Ctrl.getInstance().sendPreOTCCode(this, strPreOTC);
				}else{
					LogEx.d(LOG_TAG,"BleKey lost connection");
					return;
				}
			}	
			if(result == BleConstant.RetCode_NULL){
				BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_SENDPREOTC_REPLY,1,BleConstant.RetCode_NULL+"",getMacAddress());
			}else if(result==0){
				BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_SENDPREOTC_REPLY,0,"",getMacAddress());
			}else{
				BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_SENDPREOTC_REPLY,1,""+result,getMacAddress());
			}
			LogEx.e(LOG_TAG," sendPreOTC result = " + result);
		} catch (Exception e) {
			e.printStackTrace();
			LogEx.d(LOG_TAG," sendPreOTC，"+" exception = " + e.toString());
			BleKeyMgr.getInstance().sendEventCallBack( BleLockEventHandler.BLE_SENDPREOTC_REPLY,1,BleConstant.ENCOUNTER_EXCEPTION+"",getMacAddress());
		}
	}
	
	/**
	 * send get KeyInfo command
	 */
	public void getKeyInfo() {		
		// Asks the key for its info. On success it stores and reports the battery voltage,
		// computed from byte 4 of the reply.
		LogEx.d(LOG_TAG," getKeyInfo Begin");
		try{
			IDevCmdPackage ret_result_data = null;
			if(getBleClient().getIsConnected()){					
				ret_result_data = BleKeyV1Ctrl.getInstance().getKeyInfo(this);
			}else{
				if(getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)){
					ret_result_data = BleKeyV1Ctrl.getInstance().getKeyInfo(this);
				}else{
					LogEx.d(LOG_TAG,"BleKey lost connection");
					return;
				}
			}	
			int result = -1;
			if(ret_result_data == null){
				BleKeyMgr.getInstance().sendEventCallBack( BleLockEventHandler.BLE_GET_KEYINFO,1,BleConstant.RetCode_NULL+"",getMacAddress());
			}else{
				result = ret_result_data.getCMDRetCode();			
				if(result == 0){
					// Stays 0.0 when the reply has 4 bytes or fewer, so "0.0" is then both stored
					// and reported as the voltage.
					float power = 0.0f;
					if (ret_result_data.getData().length > 4){
						byte[] voltage = {ret_result_data.getData()[4]};
						LogEx.d(LOG_TAG,"voltage = "+SXLTools.byteToInt(voltage));
						// The byte value is divided by 20 and rounded to one decimal place. For
						// example, 75 gives 3.75, then Math.round(37.5) is 38, so the result is
						// 3.8.
						power = (float) SXLTools.byteToInt(voltage) * 1 / 20;
						power = Math.round(power*10)/(float)10;
					}
					// This stores the value, but getVoltage recomputes from the broadcast, so the
					// stored value is replaced on the next getVoltage call.
					setVoltage(power+"");
					BleKeyMgr.getInstance().sendEventCallBack( BleLockEventHandler.BLE_GET_KEYINFO,0,power+"",getMacAddress());
				}else{
					BleKeyMgr.getInstance().sendEventCallBack( BleLockEventHandler.BLE_GET_KEYINFO,1,result+"",getMacAddress());
				}
			}
			LogEx.e(LOG_TAG," get key info result = "+result);
		} catch (Exception e) {
			e.printStackTrace();
			LogEx.d(LOG_TAG,"  get key info，"+" exception = " + e.toString());
			BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_GET_KEYINFO, 1, BleConstant.ENCOUNTER_EXCEPTION+"", getMacAddress());
		}
	}
	
	public byte  getLockStaus(){
		return mBleBrocast.getLockType();
	}
	
	/**
	 * Sends the StaticCode and CompleteCode fields through setStaticCode and reports
	 * BLE_UPDATAEMERGENCYCODE_REPLY with an empty payload on success. A failed reconnect returns
	 * without sending an event.
	 */
	public void sendEmergencyCodes(String emergencyCode){
		try{
			Object temp  = new JSONTokener(emergencyCode).nextValue();		
			JSONObject reqBody = (JSONObject)temp;
			String stc = reqBody.optString("StaticCode");
			String completeCode = reqBody.optString("CompleteCode");			
			IDevCmdPackage  result_data = null;
			if(getBleClient().getIsConnected()){					
				result_data = BleKeyV1Ctrl.getInstance().setStaticCode(this, stc,completeCode);
			}else{
				if(getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)){
					result_data = BleKeyV1Ctrl.getInstance().setStaticCode(this, stc,completeCode);
				}else{
					LogEx.d(LOG_TAG,"BleKey lost connection");
					return;
				}
			}	
			int result = -1;
			if(result_data == null){
				BleKeyMgr.getInstance().sendEventCallBack( BleLockEventHandler.BLE_UPDATAEMERGENCYCODE_REPLY,1,BleConstant.RetCode_NULL+"",getMacAddress());
			}else{
				result = result_data.getCMDRetCode();
				if(result == 0){
					BleKeyMgr.getInstance().sendEventCallBack( BleLockEventHandler.BLE_UPDATAEMERGENCYCODE_REPLY,0,"",getMacAddress());
				}else{
					BleKeyMgr.getInstance().sendEventCallBack( BleLockEventHandler.BLE_UPDATAEMERGENCYCODE_REPLY,1,result+"",getMacAddress());
				}
			}
			LogEx.e(LOG_TAG," SendStaticCode = "+result);
		}catch(Exception e){
			e.printStackTrace();
			LogEx.e(LOG_TAG, e.toString());
			BleKeyMgr.getInstance().sendEventCallBack( BleLockEventHandler.BLE_UPDATAEMERGENCYCODE_REPLY,1,BleConstant.ENCOUNTER_EXCEPTION+"",getMacAddress());
		}
	}

	/**
	 * open off line pwd and send it
	 */
	public void openOffLineAndSendPwd(String offlineInfo,int openOrClose) {		

		// Runs two steps in order. First it switches offline mode with the lock check value; only
		// if that returns 0 does it send the offline password with the key check value. Each step
		// has its own reply event.
		LogEx.d(LOG_TAG," openOffLineAndSendPwd Begin");
		try {
			Object temp  = new JSONTokener(offlineInfo).nextValue();
			JSONObject reqBody = (JSONObject)temp;
			LogEx.d(LOG_TAG,offlineInfo.toString());
			String keyKVC = reqBody.optString("KeyOffModeKCV");
			String lockKVC = reqBody.optString("LockOffModeKCV");

			// Preset to RetCode_NULL so that the mapping below has a defined value.
			int result = BleConstant.RetCode_NULL;
			if(getBleClient().getIsConnected()){					
				result = BleKeyV1Ctrl.getInstance().openCloseOffLine(this,openOrClose,lockKVC);
			}else{
				if(getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)){
					result = BleKeyV1Ctrl.getInstance().openCloseOffLine(this,openOrClose,lockKVC);
				}else{
					LogEx.d(LOG_TAG,"BleKey lost connection");
					return;
				}
			}	
			if(result == BleConstant.RetCode_NULL){
				BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_CHANGEOFFLINEMODE_REPLY,1,BleConstant.RetCode_NULL+"",getMacAddress());
			}else{
				//开启成功发送离线密码
				LogEx.d(LOG_TAG,"begin to send offline pwd");
				if(result==0){
					// The mode-change success is reported before the password is sent, so a
					// listener can receive a status-0 BLE_CHANGEOFFLINEMODE_REPLY followed by a
					// failed BLE_SENDOFFLINECODE_REPLY.
					BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_CHANGEOFFLINEMODE_REPLY,0,"",getMacAddress());
					// This inner try keeps a password-step failure reported under
					// BLE_SENDOFFLINECODE_REPLY, instead of letting the outer catch report it as a
					// mode-change failure.
					try {
						if(getBleClient().getIsConnected()){		
							result = BleKeyV1Ctrl.getInstance().sendOfflinePwd(this,keyKVC);
						}else{
							if(getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)){
								result = BleKeyV1Ctrl.getInstance().sendOfflinePwd(this,keyKVC);
							}else{
								LogEx.d(LOG_TAG,"BleKey lost connection");
								// Losing the connection before the second step ends the method
								// with only the mode-change event sent.
								return;
							}
						}	
						if(result == BleConstant.RetCode_NULL){
							BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_SENDOFFLINECODE_REPLY,1,BleConstant.RetCode_NULL+"",getMacAddress());
						}else if(result==0){
							BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_SENDOFFLINECODE_REPLY,0,"",getMacAddress());
						}else{
							BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_SENDOFFLINECODE_REPLY,1,""+result,getMacAddress());
						}
						LogEx.e(LOG_TAG," sendPreOTC result = " + result);
					} catch (Exception e) {
						e.printStackTrace();
						LogEx.d(LOG_TAG," sendPreOTC，"+" exception = " + e.toString());
						BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_SENDOFFLINECODE_REPLY,1,BleConstant.ENCOUNTER_EXCEPTION+"",getMacAddress());
					}
				}else{
					BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_CHANGEOFFLINEMODE_REPLY,1,""+result,getMacAddress());
				}
			}
			LogEx.e(LOG_TAG," sendPreOTC result = "+result);
			
			
		} catch (Exception e) {
			e.printStackTrace();
			LogEx.d(LOG_TAG," sendPreOTC，"+" exception = " + e.toString());
			BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_CHANGEOFFLINEMODE_REPLY,1,BleConstant.ENCOUNTER_EXCEPTION+"",getMacAddress());
		}
	}
	
	
	/**
	 * Switches offline mode only and returns true only when the key replied 0. The mode string is
	 * parsed as an int, so a non-numeric value throws NumberFormatException, is reported, and the
	 * method returns false.
	 */
	public boolean changeOfflineMode(String ModeSwithc,String offlineInfo){

		LogEx.d(LOG_TAG," openOffLineAndSendPwd Begin");
		try {
			Object temp  = new JSONTokener(offlineInfo).nextValue();
			JSONObject reqBody = (JSONObject)temp;
			LogEx.d(LOG_TAG,offlineInfo.toString());
			String lockKVC = reqBody.optString("LockOffModeKCV");
			String strKCV;
			// Mode "0" takes the check value from OffModeLockKCV; any other mode takes it from
			// LockOffModeKCV.
			if(ModeSwithc.equalsIgnoreCase("0")){
				strKCV = reqBody.optString("OffModeLockKCV");
			}else{
				strKCV = reqBody.optString("LockOffModeKCV");
			}

			int emergencyOpenLockResult = BleConstant.RetCode_NULL;
			if(getBleClient().getIsConnected()){					
				emergencyOpenLockResult = BleKeyV1Ctrl.getInstance().openCloseOffLine(this,Integer.valueOf(ModeSwithc),strKCV);
			}else{
				if(getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)){
					emergencyOpenLockResult = BleKeyV1Ctrl.getInstance().openCloseOffLine(this,Integer.valueOf(ModeSwithc),strKCV);
				}else{
					LogEx.d(LOG_TAG,"BleKey lost connection");
					// Unlike the void variants, this method reports a failed reconnect to the
					// caller through the return value, though no event is sent.
					return false;
				}
			}	
			if(emergencyOpenLockResult == BleConstant.RetCode_NULL){
				BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_CHANGEOFFLINEMODE_REPLY,1,BleConstant.RetCode_NULL+"",getMacAddress());
			}else{
				//开启成功发送离线密码
				LogEx.d(LOG_TAG,"begin to send offline pwd");
				if(emergencyOpenLockResult==0){

					BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_CHANGEOFFLINEMODE_REPLY,0,"",getMacAddress());
					return true;
				}else{
					BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_CHANGEOFFLINEMODE_REPLY,1,""+emergencyOpenLockResult,getMacAddress());
				}
			}
			LogEx.e(LOG_TAG," sendPreOTC result = "+emergencyOpenLockResult);
		} catch (Exception e) {
			e.printStackTrace();
			LogEx.d(LOG_TAG," sendPreOTC，"+" exception = " + e.toString());
			BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_CHANGEOFFLINEMODE_REPLY,1,BleConstant.ENCOUNTER_EXCEPTION+"",getMacAddress());
			return  false;
		}
		return  false;
	}
	
	/**
	 * Sends only the offline password, using the KeyOffModeKCV field, and reports
	 * BLE_SENDOFFLINECODE_REPLY. This is the second step of openOffLineAndSendPwd on its own.
	 */
	public void sendOfflineCode(String offlineInfo){
		
		LogEx.d(LOG_TAG," openOffLineAndSendPwd Begin");
		try {
			Object temp  = new JSONTokener(offlineInfo).nextValue();
			JSONObject reqBody = (JSONObject)temp;
			LogEx.d(LOG_TAG,offlineInfo.toString());
			String keyKVC = reqBody.optString("KeyOffModeKCV");
			
			int sendPwdRet = BleConstant.RetCode_NULL;
			if(getBleClient().getIsConnected()){		
				sendPwdRet = BleKeyV1Ctrl.getInstance().sendOfflinePwd(this,keyKVC);
			}else{
				if(getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)){
					sendPwdRet = BleKeyV1Ctrl.getInstance().sendOfflinePwd(this,keyKVC);
				}else{
					LogEx.d(LOG_TAG,"BleKey lost connection");
					return;
				}
			}	
			if(sendPwdRet == BleConstant.RetCode_NULL){
				BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_SENDOFFLINECODE_REPLY,1,BleConstant.RetCode_NULL+"",getMacAddress());
			}else if(sendPwdRet==0){
				BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_SENDOFFLINECODE_REPLY,0,"",getMacAddress());
			}else{
				BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_SENDOFFLINECODE_REPLY,1,""+sendPwdRet,getMacAddress());
			}
			LogEx.e(LOG_TAG," sendPreOTC result = " + sendPwdRet);
		} catch (Exception e) {
			e.printStackTrace();
			LogEx.d(LOG_TAG," sendPreOTC，"+" exception = " + e.toString());
			BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_SENDOFFLINECODE_REPLY,1,BleConstant.ENCOUNTER_EXCEPTION+"",getMacAddress());
		}

	}

	/**
	 * close OffLine Mode
	 */
	public void closeOffLineAndDelPwd(String offlineInfo,String key,int openOrClose) {		
		// Switches offline mode with the OffModeLockKCV check value. If that returns 0, it deletes
		// the offline password named by key and reports each step under its own event.
		LogEx.d(LOG_TAG," sendOffLineAndPwd Begin");
		try {
			Object temp  = new JSONTokener(offlineInfo).nextValue();
			JSONObject reqBody = (JSONObject)temp;
		    String keyKVC = reqBody.optString("OffModeLockKCV");
			int result = BleConstant.RetCode_NULL;
			if(getBleClient().getIsConnected()){					
				result = BleKeyV1Ctrl.getInstance().openCloseOffLine(this,openOrClose,keyKVC);
			}else{
				if(getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)){
					result = BleKeyV1Ctrl.getInstance().openCloseOffLine(this,openOrClose,keyKVC);
				}else{
					LogEx.d(LOG_TAG,"BleKey lost connection");
					return;
				}
			}	
			if(result == BleConstant.RetCode_NULL){
				BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_CHANGEOFFLINEMODE_REPLY,1,BleConstant.RetCode_NULL+"",getMacAddress());
			}else{
				//开启成功发送离线密码
				LogEx.d(LOG_TAG,"begin to send offline pwd");
				if(result==0){
					// The key argument is sent as the success payload of the mode-change event, so
					// the listener can match the reply to the password being removed.
					BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_CHANGEOFFLINEMODE_REPLY,0,key,getMacAddress());
					try {
						if(getBleClient().getIsConnected()){		
							result = BleKeyV1Ctrl.getInstance().deleteOfflinePwd(this,key);
						}else{
							if(getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)){
								result = BleKeyV1Ctrl.getInstance().deleteOfflinePwd(this,key);
							}else{
								LogEx.d(LOG_TAG,"BleKey lost connection");
								return;
							}
						}	
						if(result == BleConstant.RetCode_NULL){
							BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_CLEAROFFLINECODE_REPLY,1,BleConstant.RetCode_NULL+"",getMacAddress());
						}else if(result==0){
							// The deletion success also echoes key, and a failure sends the result
							// code.
							BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_CLEAROFFLINECODE_REPLY,0,key,getMacAddress());
						}else{
							BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_CLEAROFFLINECODE_REPLY,1,result+"",getMacAddress());
						}
						LogEx.e(LOG_TAG," sendPreOTC result = " + result);
					} catch (Exception e) {
						e.printStackTrace();
						LogEx.d(LOG_TAG," sendPreOTC，"+" exception = " + e.toString());
						BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_CLEAROFFLINECODE_REPLY,1,BleConstant.ENCOUNTER_EXCEPTION+"",getMacAddress());
					}
				}else{
					BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_CHANGEOFFLINEMODE_REPLY,1,result+"",getMacAddress());
				}
			}
			LogEx.e(LOG_TAG," sendPreOTC result = "+result);
		} catch (Exception e) {
			e.printStackTrace();
			LogEx.d(LOG_TAG," sendPreOTC，"+" exception = " + e.toString());
			BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_CHANGEOFFLINEMODE_REPLY,1,BleConstant.ENCOUNTER_EXCEPTION+"",getMacAddress());
		}
	}
	
	/**
	 * Deletes the offline password named by key without changing mode, and reports
	 * BLE_CLEAROFFLINECODE_REPLY with key as the success payload.
	 */
	public void clearOfflineCode(String  key) {		
		LogEx.d(LOG_TAG,"begin to send offline pwd");
		try {
			int sendPwdRet = BleConstant.RetCode_NULL;
			if(getBleClient().getIsConnected()){		
				sendPwdRet = BleKeyV1Ctrl.getInstance().deleteOfflinePwd(this,key);
			}else{
				if(getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)){
					sendPwdRet = BleKeyV1Ctrl.getInstance().deleteOfflinePwd(this,key);
				}else{
					LogEx.d(LOG_TAG,"BleKey lost connection");
					return;
				}
			}	
			if(sendPwdRet == BleConstant.RetCode_NULL){
				BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_CLEAROFFLINECODE_REPLY,1,BleConstant.RetCode_NULL+"",getMacAddress());
			}else if(sendPwdRet==0){
				BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_CLEAROFFLINECODE_REPLY,0,key,getMacAddress());
			}else{
				BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_CLEAROFFLINECODE_REPLY,1,sendPwdRet+"",getMacAddress());
			}
			LogEx.e(LOG_TAG," sendPreOTC result = " + sendPwdRet);
		} catch (Exception e) {
			e.printStackTrace();
			LogEx.d(LOG_TAG," sendPreOTC，"+" exception = " + e.toString());
			BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_CLEAROFFLINECODE_REPLY,1,BleConstant.ENCOUNTER_EXCEPTION+"",getMacAddress());
		}
	}
	
	/**
	 * send Auth Code fro auth this lock
	 * @param authCode
	 */
	public void authLock(String authCode) {		
		try{
			Object temp  = new JSONTokener(authCode).nextValue();		
			JSONObject reqBody = (JSONObject)temp;
			String authKey = reqBody.optString("AuthCloseCode");
			IDevCmdPackage result_data = null;
			if(getBleClient().getIsConnected()){					
				result_data = BleKeyV1Ctrl.getInstance().sendAuthCloseCode(this, authKey);
			}else{
				if(getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)){
					result_data = BleKeyV1Ctrl.getInstance().sendAuthCloseCode(this, authKey);
				}else{
					LogEx.d(LOG_TAG,"BleKey lost connection");
					return;
				}
			}
			int result = -1;
			if(result_data == null){
				// A null package, a non-zero return code and an exception all give status 1 with
				// different payloads; only a return code of 0 gives status 0 with an empty
				// payload.
				BleKeyMgr.getInstance().sendEventCallBack(39,1,BleConstant.RetCode_NULL+"",getMacAddress());
			}else{
				result = result_data.getCMDRetCode();
				if(result == 0){
					BleKeyMgr.getInstance().sendEventCallBack(39,0,"",getMacAddress());
				}else{
					BleKeyMgr.getInstance().sendEventCallBack(39,1,result+"",getMacAddress());
				}
			}
			LogEx.e(LOG_TAG," send auth code = "+result);
		}catch(Exception e){
			e.printStackTrace();
			LogEx.e(LOG_TAG, e.toString());
			BleKeyMgr.getInstance().sendEventCallBack(39,1,BleConstant.ENCOUNTER_EXCEPTION+"",getMacAddress());
		}
	}
	
	/**
	 * send an auth close code given as text (sent as its bytes) through authLock
	 */
	public void sendAuthCloseCode(String closeCode) {
		try{
			// The text is turned into bytes with the platform default charset and then into hex,
			// wrapped in JSON, and parsed back by authLock. Only JSONException from building the
			// object is caught here, because authLock handles its own failures.
			authLock(new JSONObject().put("AuthCloseCode", SXLTools.parseByte2HexStr(closeCode.getBytes())).toString());
		}catch(JSONException e){
			LogEx.e(LOG_TAG, e.toString());
		}
	}

	/**
	 * send an all-zero Auth Code for auth this lock
	 */
	public void authLock() {		
		try{
			String emptyData = "";
			byte[] empythvalue = {  0,0, 0, 0, 0, 
									0, 0, 0, 0, 0, 
									0, 0, 0, 0, 0, 
									0 };
			// The 16 bytes are sent as hex text, the same form that sendAuthCloseCode builds from
			// its argument.
			emptyData = SXLTools.parseByte2HexStr(empythvalue);
			IDevCmdPackage result_data =null;
			if(getBleClient().getIsConnected()){					
				result_data = BleKeyV1Ctrl.getInstance().sendAuthCloseCode(this, emptyData);
			}else{
				if(getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)){
					result_data = BleKeyV1Ctrl.getInstance().sendAuthCloseCode(this, emptyData);
				}else{
					LogEx.d(LOG_TAG,"BleKey lost connection");
					return;
				}
			}
			int result = -1;
			if(result_data == null){
				BleKeyMgr.getInstance().sendEventCallBack(39,1,BleConstant.RetCode_NULL+"",getMacAddress());
			}else{
				result = result_data.getCMDRetCode();
				if(result == 0){
					BleKeyMgr.getInstance().sendEventCallBack(39,0,"",getMacAddress());
				}else{
					BleKeyMgr.getInstance().sendEventCallBack(39,1,result+"",getMacAddress());
				}
			}
			LogEx.e(LOG_TAG," send auth code = "+result);
		}catch(Exception e){
			e.printStackTrace();
			LogEx.e(LOG_TAG, e.toString());
			BleKeyMgr.getInstance().sendEventCallBack(39,1,BleConstant.ENCOUNTER_EXCEPTION+"",getMacAddress());
		}
	}
	
	
	/**
	 * Asks the key for its stored offline passwords and reports them under
	 * BLE_QUERYOFFLINECODE_REPLY. A failed reconnect returns without sending an event.
	 */
	public void queryOfflineCodes() {	
		try{			
			IDevCmdPackage result_data = null;
			if(getBleClient().getIsConnected()){					
				result_data = BleKeyV1Ctrl.getInstance().selectOfflinePwd(this);
			}else{
				if(getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)){
					result_data = BleKeyV1Ctrl.getInstance().selectOfflinePwd(this);
				}else{
					LogEx.d(LOG_TAG,"BleKey lost connection");
					return;
				}
			}
			int result = -1;
			if(result_data == null){
				BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_QUERYOFFLINECODE_REPLY,1,BleConstant.RetCode_NULL+"",getMacAddress());
			}else{
				result = result_data.getCMDRetCode();
				if(result == 0){
					StringBuilder value = new StringBuilder();
					// The reply is read as eight 4-byte values from data[0..31], each with its
					// bytes reversed, and joined with commas and no trailing comma. A reply
					// shorter than 32 bytes throws, and event 40 reports the failure.
					value.append(SXLTools.bytesToLong(new byte[] {result_data.getData()[3], result_data.getData()[2],result_data.getData()[1],result_data.getData()[0]}, 0)).append(",");
					value.append(SXLTools.bytesToLong(new byte[] {result_data.getData()[7], result_data.getData()[6],result_data.getData()[5],result_data.getData()[4]}, 0)).append(",");
					value.append(SXLTools.bytesToLong(new byte[] {result_data.getData()[11], result_data.getData()[10],result_data.getData()[9],result_data.getData()[8]}, 0)).append(",");
					value.append(SXLTools.bytesToLong(new byte[] {result_data.getData()[15], result_data.getData()[14],result_data.getData()[13],result_data.getData()[12]}, 0)).append(",");
					
					value.append(SXLTools.bytesToLong(new byte[] {result_data.getData()[19], result_data.getData()[18],result_data.getData()[17],result_data.getData()[16]}, 0)).append(",");
					value.append(SXLTools.bytesToLong(new byte[] {result_data.getData()[23], result_data.getData()[22],result_data.getData()[21],result_data.getData()[20]}, 0)).append(",");
					value.append(SXLTools.bytesToLong(new byte[] {result_data.getData()[27], result_data.getData()[26],result_data.getData()[25],result_data.getData()[24]}, 0)).append(",");
					value.append(SXLTools.bytesToLong(new byte[] {result_data.getData()[31], result_data.getData()[30],result_data.getData()[29],result_data.getData()[28]}, 0));
					// The payload holds eight decimal numbers separated by commas, so listeners
					// should split on ",".
					BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_QUERYOFFLINECODE_REPLY,0,value.toString(),getMacAddress());
				}else{
					BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_QUERYOFFLINECODE_REPLY,1,result+"",getMacAddress());
				}
			}
			LogEx.e(LOG_TAG," SendStaticCode = "+result);
		}catch(Exception e){
			e.printStackTrace();
			LogEx.e(LOG_TAG, e.toString());
			BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_QUERYOFFLINECODE_REPLY,1,BleConstant.ENCOUNTER_EXCEPTION+"",getMacAddress());
		}
	}
	
	/**
	 * Reads the device's version bytes and reports them as text under BLE_VERSIONINFO_REPLY. A
	 * failed reconnect returns without sending an event.
	 */
	public void gainVersion() {	
		try{	
			IDevCmdPackage result_data = null;
			if(getBleClient().getIsConnected()){					
				result_data = BleKeyV1Ctrl.getInstance().getDeviceVersion(this);
			}else{
				if(getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)){
					result_data = BleKeyV1Ctrl.getInstance().getDeviceVersion(this);
				}else{
					LogEx.d(LOG_TAG,"BleKey lost connection");
					return;
				}
			}
			int result = -1;
			if(result_data == null){
				BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_VERSIONINFO_REPLY,1,BleConstant.RetCode_NULL+"",getMacAddress());
			}else{
				result = result_data.getCMDRetCode();
				if(result == 0){
					StringBuilder value = new StringBuilder();					
					byte[] bleByte = new byte[4];
					// The four bytes are reversed into bleByte and then printed in the order index
					// 2, 3, 0, 1. For data {1,2,3,4}, this gives "2.1 4.3 , ", which is
					// data[1].data[0] then data[3].data[2].
					bleByte[3] = result_data.getData()[0];
					bleByte[2] = result_data.getData()[1];
					bleByte[1] = result_data.getData()[2];
					bleByte[0] = result_data.getData()[3];
					// Masking with 0xFF prints each byte as 0 to 255 instead of a negative Java
					// byte.
					value.append(bleByte[2]&0xFF).append(".");
					value.append(bleByte[3]&0xFF).append(" ");
					value.append(bleByte[0]&0xFF).append(".");
					value.append(bleByte[1]&0xFF).append(" , ");
					
					// The boot version comes from data[4..7] in the same order. The reply
					// therefore needs at least 8 bytes; a shorter reply throws, and event 41
					// reports the failure.
					byte[] bootByte = new byte[4];
					bootByte[3] = result_data.getData()[4];
					bootByte[2] = result_data.getData()[5];
					bootByte[1] = result_data.getData()[6];
					bootByte[0] = result_data.getData()[7];
					value.append(bootByte[2]&0xFF).append(".");
					value.append(bootByte[3]&0xFF).append(" ");
					value.append(bootByte[0]&0xFF).append(".");
					value.append(bootByte[1]&0xFF);
					// With data {1,2,3,4,5,6,7,8}, the full payload reads "2.1 4.3 , 6.5 8.7".
					BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_VERSIONINFO_REPLY,0,value.toString(),getMacAddress());
				}else{
					BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_VERSIONINFO_REPLY,1,result+"",getMacAddress());
				}
			}
			LogEx.e(LOG_TAG," SendStaticCode = "+result);
		}catch(Exception e){
			e.printStackTrace();
			LogEx.e(LOG_TAG, e.toString());
			BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_VERSIONINFO_REPLY,1,BleConstant.ENCOUNTER_EXCEPTION+"",getMacAddress());
		}
	}
	
	/**
	 * Sends only the StaticCode field through sendStaticCode to check it, and reports
	 * BLE_VERIFYEMERGENCYCODE_REPLY with an empty payload on success.
	 */
	public void verifyEmergencyCode(String emergencyCode){
		try{
			Object temp  = new JSONTokener(emergencyCode).nextValue();		
			JSONObject reqBody = (JSONObject)temp;
			String stc = reqBody.optString("StaticCode");
			IDevCmdPackage result_data = null;
			if(getBleClient().getIsConnected()){					
				result_data = BleKeyV1Ctrl.getInstance().sendStaticCode(this, stc);
			}else{
				if(getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)){
					result_data = BleKeyV1Ctrl.getInstance().sendStaticCode(this, stc);
				}else{
					LogEx.d(LOG_TAG,"BleKey lost connection");
					return;
				}
			}
			int result = -1;
			if(result_data == null){
				BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_VERIFYEMERGENCYCODE_REPLY,1,BleConstant.RetCode_NULL+"",getMacAddress());
			}else{
				result = result_data.getCMDRetCode();
				if(result == 0){
					BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_VERIFYEMERGENCYCODE_REPLY,0,"",getMacAddress());
				}else{
					BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_VERIFYEMERGENCYCODE_REPLY,1,result+"",getMacAddress());
				}
			}
			LogEx.e(LOG_TAG," SendStaticCode = "+result);
		}catch(Exception e){
			e.printStackTrace();
			LogEx.e(LOG_TAG, e.toString());
			BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_VERIFYEMERGENCYCODE_REPLY,1,BleConstant.ENCOUNTER_EXCEPTION+"",getMacAddress());
		}
	}
	
	/**
	 * Passes tmpValidTime to the key unchanged and reports BLE_SETCOMMKEYLIFECYCLE_REPLY. A failed
	 * reconnect returns without sending an event.
	 */
	public void setTmpCommkeyLifecycle(String tmpValidTime,String extra){
		IDevCmdPackage result_data = null;
		try{
			if(getBleClient().getIsConnected()){					
				result_data = BleKeyV1Ctrl.getInstance().setTmpCommkeyLifecycle(this,tmpValidTime);
			}else{
				if(getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)){
					result_data = BleKeyV1Ctrl.getInstance().setTmpCommkeyLifecycle(this, tmpValidTime);
				}else{
					LogEx.d(LOG_TAG,"BleKey lost connection");
					return;
				}
			}
			int result = -1;
			if(result_data == null){
				BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_SETCOMMKEYLIFECYCLE_REPLY,1,BleConstant.RetCode_NULL+"",getMacAddress());
			}else{
				result = result_data.getCMDRetCode();
				if(result == 0){
					BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_SETCOMMKEYLIFECYCLE_REPLY,0,"",getMacAddress());
				}else{
					BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_SETCOMMKEYLIFECYCLE_REPLY,1,result+"",getMacAddress());
				}
			}
			LogEx.e(LOG_TAG," setOffLineVaildTime = "+result);
		}catch(Exception e){
			e.printStackTrace();
			LogEx.e(LOG_TAG, e.toString());
			BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_SETCOMMKEYLIFECYCLE_REPLY,1,BleConstant.ENCOUNTER_EXCEPTION+"",getMacAddress());
		}
	}
	
	/**
	 * Sends the record command, which takes no arguments, and reports RECORD_FIXDEG with status 0
	 * and an empty payload when the key replies 0.
	 */
	public void recordLockFixDeg(){
		try{	
			IDevCmdPackage result_data = null;
			if(getBleClient().getIsConnected()){					
				result_data = BleKeyV1Ctrl.getInstance().recordLockFixDeg(this);
			}else{
				if(getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)){
					result_data = BleKeyV1Ctrl.getInstance().recordLockFixDeg(this);
				}else{
					LogEx.d(LOG_TAG,"BleKey lost connection");
					return;
				}
			}
			int result = -1;
			if(result_data == null){
				BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.RECORD_FIXDEG,1,BleConstant.RetCode_NULL+"",getMacAddress());
			}else{
				result = result_data.getCMDRetCode();
				if(result == 0){
					BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.RECORD_FIXDEG,0,"",getMacAddress());
				}else{
					BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.RECORD_FIXDEG,1,result+"",getMacAddress());
				}
			}
			LogEx.e(LOG_TAG," recordLockFixDeg = "+result);
		}catch(Exception e){
			e.printStackTrace();
			LogEx.e(LOG_TAG, e.toString());
			BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.RECORD_FIXDEG,1,BleConstant.ENCOUNTER_EXCEPTION+"",getMacAddress());
		}
	}
	
	/**
	 * Only the key mode and the BLE timeout are sent to the key. The other KeyParam values are
	 * copied into this object only after the key replies 0, so a failed or missing reply leaves
	 * the cached values as they were.
	 */
	public void setKeyParams(KeyParam keyInfo){
		try {
			IDevCmdPackage result_data = null;
			if(getBleClient().getIsConnected()){					
				result_data = BleKeyV1Ctrl.getInstance().setKeyParams(this,keyInfo.getBleKeyMode(),keyInfo.getBleTimeOver());
			}else{
				if(getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)){
					result_data = BleKeyV1Ctrl.getInstance().setKeyParams(this,keyInfo.getBleKeyMode(),keyInfo.getBleTimeOver());
				}else{
					LogEx.d(LOG_TAG,"BleKey lost connection");
					return;
				}
			}
			int result = -1;
			if(result_data == null){
				BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.SET_KEYParams,1,BleConstant.RetCode_NULL+"",getMacAddress());
			}else{
				result = result_data.getCMDRetCode();
				if(result == 0){
					BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.SET_KEYParams,0,"",getMacAddress());
					// The cached values are written after the success event has been sent. Setters
					// take text, so numeric KeyParam values are turned into strings with + "".
					setBleTimeOver(keyInfo.getBleTimeOver());
					setEkeyLockType(keyInfo.getEkeyLockType()+"");
					setEkeyUnlockType(keyInfo.getEkeyUnlockType()+"");
					setHummerSwitch(keyInfo.getHummerSwitch()+"");
					setLockAuth(keyInfo.getLockAuth()+"");
					setPressMode(keyInfo.getPressConfirm()+"");
					setRouseType(keyInfo.getRouseType()+"");
					setLockRouse(keyInfo.getLockRouse()+"");
				}else{
					BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.SET_KEYParams,1,result+"",getMacAddress());
				}
			}
			LogEx.e(LOG_TAG," setKeyParams = "+result);
		} catch (Exception e) {
			e.printStackTrace();
			LogEx.e(LOG_TAG, e.toString());
			// The exception payload here is fixed text rather than ENCOUNTER_EXCEPTION, so
			// listeners that compare against that code will not match this case.
			BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.SET_KEYParams,1,"exception check the log",getMacAddress());
		}
	}
	
	/**
	 * Returns the lock info read through the key, or null. Only failures send
	 * BLE_DEVICEINFO_REPLY; a success is reported to the caller through the return value alone.
	 */
	public BleLock gainDeviceInfo() {		
		BleLock lock2Ret = null;
		try {
			LogEx.i(LOG_TAG,"getLockInfoFromKey Begin");
			long ekeyId = Long.valueOf(getEkeyID());
			if(getBleClient().getIsConnected()){	
				//send get lock request to key
				lock2Ret = BleKeyV1Ctrl.getInstance().getKeyAndLockInfo(this); 
			}else{
				if(getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)){
					lock2Ret = BleKeyV1Ctrl.getInstance().getKeyAndLockInfo(this);
				}else{
					LogEx.e(LOG_TAG,"lost connection!!");
				}
			}
			// A failed reconnect leaves lock2Ret null, so it is reported as RetCode_NULL rather
			// than ending silently.
			if (lock2Ret ==null){
				BleKeyMgr.getInstance().sendEventCallBack( BleLockEventHandler.BLE_DEVICEINFO_REPLY,1,BleConstant.RetCode_NULL+"",getMacAddress());
			}
		} catch (Exception e) {
			e.printStackTrace();
	        BleKeyMgr.getInstance().sendEventCallBack( BleLockEventHandler.BLE_DEVICEINFO_REPLY,1,BleConstant.ENCOUNTER_EXCEPTION+"",getMacAddress());
		}	
		return lock2Ret;
	}
	
	/**
	 * Asks the key to upload lock logs. On success it stores the count from reply byte 0 in
	 * offLineLogNum and sends BLE_EKEY_LOGINFO with an empty payload.
	 */
	public void requestLockLog() {		
		try {
			LogEx.i(LOG_TAG,"getLockInfoFromKey Begin");
			long ekeyId = Long.valueOf(getEkeyID());
			IDevCmdPackage pkgRet = null;
			if(getBleClient().getIsConnected()){	
				//send get lock request to key
				pkgRet = BleKeyV1Ctrl.getInstance().requestUpLockLog(this); 
			}else{
				if(getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)){
					pkgRet = BleKeyV1Ctrl.getInstance().requestUpLockLog(this);
				}else{
					LogEx.e(LOG_TAG,"lost connection!!");
				}
			}
			// A failed reconnect also leaves pkgRet null, so it is reported as RetCode_NULL.
			if (pkgRet ==null){
				BleKeyMgr.getInstance().sendEventCallBack( BleLockEventHandler.BLE_EKEY_LOGINFO,1,BleConstant.RetCode_NULL+"",getMacAddress());
			}else{
				int result = pkgRet.getCMDRetCode();
				LogEx.d(LOG_TAG,"result = "+result);
				if(result == 0){
					// Only the first reply byte is read, and it is stored as text. A reply with no
					// data throws and is reported as ENCOUNTER_EXCEPTION.
					setOffLineLogNum(SXLTools.byteToInt(new byte[] {pkgRet.getData()[0]})+"");
					LogEx.d(LOG_TAG,"OffLineLogNum = "+getOffLineLogNum());
					BleKeyMgr.getInstance().sendEventCallBack( BleLockEventHandler.BLE_EKEY_LOGINFO,0,"",getMacAddress());
				}else{
					BleKeyMgr.getInstance().sendEventCallBack( BleLockEventHandler.BLE_EKEY_LOGINFO,1,result+"",getMacAddress());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
	        BleKeyMgr.getInstance().sendEventCallBack( BleLockEventHandler.BLE_EKEY_LOGINFO,1,BleConstant.ENCOUNTER_EXCEPTION+"",getMacAddress());
		}	
	}
	
	/**
	 * Cached key settings, held as text. All except keyMode and authTimeOver are filled by
	 * setKeyParams after a successful reply; keyMode and authTimeOver change only through their
	 * own setters.
	 */
	private String keyMode;
	private String lockAuth ;
    private String pressMode;
	private String rouseType;
	private String lockRouse;
	private String ekeyLockType ;
	private String ekeyUnlockType  ;
	private String hummerSwitch  ;
	public String authTimeOver ;   //auth Close code time over
	private String bleTimeOver   ;    //蓝牙超时

	public void setKeyMode(String mode){
		keyMode = mode;
	}
	public String getKeyMode(){
		return keyMode;
	}	
	public void setLockAuth(String auth){
		lockAuth = auth;
	}
	public String getLockAuth(){
		return lockAuth;
	}
	public void setPressMode(String press){
		pressMode = press;
	}
	public String getPressMode(){
		return pressMode;
	}
	public void setRouseType(String routeType){
		rouseType = routeType;
	}
	public String getRouseType(){
		return rouseType;
	}
	public void setLockRouse(String routeLock){
		lockRouse = routeLock;
	}
	public String getLockRouse(){
		return lockRouse;
	}
	public void setEkeyLockType(String type){
		ekeyLockType = type;
	}
	public String getEkeyLockType(){
		return ekeyLockType;
	}
	public void setEkeyUnlockType(String unlock){
		ekeyUnlockType = unlock;
	}
	public String getEkeyUnlockType(){
		return ekeyUnlockType;
	}
	public void setHummerSwitch(String hummer){
		hummerSwitch = hummer;
	}
	public String getHummerSwitch(){
		return hummerSwitch;
	}
	public void setAuthTimeOver(String authTime){
		authTimeOver = authTime;
	}
	public String getAuthTimeOver(){
		return authTimeOver;
	}
	public void setBleTimeOver(String bleTime){
		bleTimeOver = bleTime;
	}
	public String getBleTimeOver(){
		return bleTimeOver;
	}
	public void setOfflineKey(String offkey){
		offlineKey = offkey;
	}
	public String getOfflineKey(){
		return offlineKey;
	}
	
	/**
	 * Filled by requestLockLog with the count from the key's reply.
	 */
	private String offLineLogNum;
	public void setOffLineLogNum(String offLineLog){
		offLineLogNum = offLineLog;
	}
	public String getOffLineLogNum(){
		return offLineLogNum;
	}
	
	public void setPkgNum(int pkgNum){
		this.pkgNum = pkgNum;
	}
	
	public int getPkgNum(){
		return pkgNum;
	}
	
	public void setCurrentNum(int currentNum){
		currPkgNum = currentNum;
	}
	
	public int getCurrentNum(){
		return currPkgNum;
	}
	/**
	 * Sends a file to the lock through the key in 256-byte packages and returns true only when the
	 * open step and every package succeed. pkgNum and currPkgNum show the progress while it runs,
	 * and currPkgNum is set back to 0 on every exit.
	 */
	public boolean updatePadLock(String filePath, String upgradeKey,
			String upgradeKcv, byte[] offlinePwdInfo) {
		LogEx.d(
				LOG_TAG,
				"updatePadLock begin " + filePath);

		
		
		
		// First holds the APHash of the whole file for the open step. Inside the loop it is reused
		// for each package's checksum.
		long checkSum = 0;
		int repeatSend = BleConstant.RepeatNum;
		byte[] sendByte = null;		

		File advFile = new File(filePath);
		// A null result, for example when the file cannot be read, ends the update before the key
		// is contacted.
		sendByte = SXLTools.getBytesFromFile(advFile);
		if (null == sendByte) {
			LogEx.e(LOG_TAG,"sendByte == null");
			return false;
		}
		
		int fileLen = sendByte.length;	
		checkSum = Hash.APHash(sendByte);		
		
		// pkgNum is the length divided by 256, rounded up, and tailLen is the padding needed to
		// fill the last package. For 1000 bytes: 1000 / 256 = 3 with 232 left over, so pkgNum is 4
		// and tailLen is 24. For 512 bytes, pkgNum is 2 and tailLen is 0.
		pkgNum = fileLen/256;
		int tailLen = 0;
		if(fileLen % 256 != 0){			
			pkgNum += 1;
			tailLen  = 256 - (fileLen % 256);
		}	
		
		LogEx.d(
				LOG_TAG,
				"bwLen = " +tailLen 
				+ " pkgNum =  " + pkgNum + "  ");
		
		try {
			int result = 0;
			if(getBleClient().getIsConnected()){					
				// The open step tells the key how many packages follow and the checksum of the
				// whole file. Any result other than RetCode_Success skips the transfer and returns
				// false.
				result = BleKeyV1Ctrl.getInstance().OpenUpdateLock(this, upgradeKey, upgradeKcv, pkgNum, checkSum);
			}else{
				if(getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)){
					result = BleKeyV1Ctrl.getInstance().OpenUpdateLock(this, upgradeKey, upgradeKcv, pkgNum, checkSum);
				}else{
					result = BleConstant.RetCode_NULL;
				}
			}
			
			// Reset before the loop. For an empty file pkgNum is 0, so the loop is skipped and the
			// method returns true once the open step has succeeded.
			currPkgNum = 0;
			if (result == BleConstant.RetCode_Success) {
				while(currPkgNum < pkgNum){	
					byte[] sendPkg = new byte[256];
					int i = 0;
					//最后一包
					if(currPkgNum== pkgNum-1&&tailLen>=0){	
						// For the 1000-byte example, the last package is index 3, which copies
						// 1000 - 768 = 232 bytes to positions 0 to 231.
						System.arraycopy(sendByte, currPkgNum*256, sendPkg, 0, fileLen-currPkgNum*256);
						// pad the rest of the last packet
						for (i = fileLen-currPkgNum*256;i<fileLen-currPkgNum*256 + tailLen;i++){
							// -128 is byte 0x80. For the 1000-byte example, positions 232 to 255
							// are filled with it, so every package sent is a full 256 bytes.
							sendPkg[i]=-128;
						}
					}else{
						System.arraycopy(sendByte, currPkgNum*256, sendPkg, 0, 256);
					}
					byte[] sendByteTmp = new byte[256 + 16];
					System.arraycopy(sendPkg, 0, sendByteTmp, 0, 256);
					// The checksum covers the 256 package bytes followed by the first 16 bytes of
					// offlinePwdInfo, but only the 256 package bytes are sent. offlinePwdInfo must
					// hold at least 16 bytes, or arraycopy throws and the update returns false.
					System.arraycopy(offlinePwdInfo, 0, sendByteTmp, 256, 16);
					checkSum = Hash.APHash(sendByteTmp);			
					
					int ret = 0;
					
					if(getBleClient().getIsConnected()){					
						ret = BleKeyV1Ctrl.getInstance().SendLockUpdate(this, currPkgNum, sendPkg,checkSum);
					}else{
						if(getBleClient().synchronousConnect(BleConstant.BLE_Connect_TimeOut)){
							ret = BleKeyV1Ctrl.getInstance().SendLockUpdate(this, currPkgNum, sendPkg,checkSum);
						}else{
							ret = BleConstant.RetCode_NULL;
						}
					}
					
					LogEx.d(
							LOG_TAG,
							" Send Update pkgSeq = " + String.valueOf(currPkgNum)
							+ " success ，"+ret);
					// A successful package moves to the next index and restores the retry budget,
					// so each package can be tried up to RepeatNum + 1 times.
					if(ret == BleConstant.RetCode_Success){
						LogEx.d(
								LOG_TAG,
								" Send Update pkgSeq = " + String.valueOf(currPkgNum)
								+ " success ，");
						currPkgNum++;
						repeatSend = BleConstant.RepeatNum;
					}else{ 						
						LogEx.d(
								LOG_TAG,
								" Send Update currPkgNum " + String.valueOf(currPkgNum) + " error，"
										+ "repeatSend = " + String.valueOf(repeatSend));
						// A failed package is sent again with the same index, because currPkgNum
						// does not advance here.
						if(repeatSend > 0){
							repeatSend--;
							LogEx.e(LOG_TAG, " repeatSend > 0 "+ String.valueOf(repeatSend));
						}else{
							// Once the retries for one package run out, the whole update stops and
							// returns false. The open step is not repeated.
							currPkgNum = 0;
							LogEx.e(LOG_TAG, " repeatSend > 0 "+ String.valueOf(repeatSend));
							return false;
						}
					}
				}//end while	
				
				currPkgNum = 0;
				LogEx.e(LOG_TAG, " success "+ String.valueOf(repeatSend));
				return true;
			
			}else{
				currPkgNum = 0;
				LogEx.e(LOG_TAG, " Send Update result =  " + String.valueOf(result));
			}
		} catch (Exception e) {
			e.printStackTrace();	
			// Any exception, including a throw from arraycopy or from the client, also ends with
			// currPkgNum at 0 and a false result.
			currPkgNum = 0;
		}		
		return false;
	}

}
