/*
 * Handles command packages a lock sends through a BleClient. RunCmd queues each package on a
 * cached thread pool, and the task first posts an empty acknowledgement through doEmptyReply, then
 * chooses a parser by the command byte. Each parser reads multi-byte numbers by copying four
 * payload bytes in reverse order into a buffer for SXLTools.bytesToLong. It then reports a BleLock
 * or BLEKeyLockLog through BleKeyMgr.sendEventCallBack, tagged with the client's MAC address. Log
 * uploads also answer the lock through uploadLogResp with the incoming call sequence plus one,
 * reconnecting synchronously when the link has dropped.
 */
package com.belberen.blelibrary.blelock;

import android.text.TextUtils;

import com.belberen.blelibrary.bledev.BleClient;
import com.belberen.blelibrary.bledev.BleConstant;
import com.belberen.blelibrary.bledev.BleMgr;
import com.belberen.blelibrary.bledev.DevCmdPackageV1;
import com.belberen.blelibrary.bledev.IDevCmdHandler;
import com.belberen.blelibrary.bledev.IDevCmdPackage;
import com.belberen.blelibrary.cryption.Hash;
import com.belberen.blelibrary.cryption.SXLTools;
import com.belberen.blelibrary.log.LogEx;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BleKeyCmdHandlerV1 implements IDevCmdHandler {

	/**
	 * Each RunCmd call submits one task, and a cached pool reuses idle threads or creates new
	 * ones, so several commands can be handled at once with no ordering between them.
	 */
	private ExecutorService threadPool;
	private final String LOG_TAG = "BleKeyCmdHandle";

	public BleKeyCmdHandlerV1() {
		threadPool = Executors.newCachedThreadPool();
	}

	@Override
	public short ThreadWay() {
		return 0;
	}

	@Override
	public IDevCmdPackage RunCmd(IDevCmdPackage idcp, Object client) {

		final DevCmdPackageV1 pkgV1 = (DevCmdPackageV1) idcp;
		// A null package casts to null and is rejected here before any task is queued; a package
		// of another IDevCmdPackage type fails the cast above with a ClassCastException instead.
		if (pkgV1 == null) {
			return null;
		}
		final BleClient mBleClient = (BleClient) client;
		// The real work runs asynchronously, so RunCmd always returns null; replies to the lock go
		// out through PostCmdPackage, not through the return value.
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				byte cmd = pkgV1.getCMD();
				LogEx.i(LOG_TAG, " HandelMsg CMD = " + pkgV1.getCMD());
				try {
					// The acknowledgement is sent before dispatch, and its exceptions are caught
					// so that a failed reply does not stop the command from being parsed.
					doEmptyReply(mBleClient, pkgV1.getCMD());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only 81 to 84 are handled; any other command byte gets the empty acknowledgement
				// and nothing else.
				switch (cmd) {
				case 81: // 上传日志
					LogEx.d(LOG_TAG, "recv cys "+SXLTools.BytesToHexString(pkgV1.getData(), 0, pkgV1.getData().length));
					upLoadLogRun(pkgV1, mBleClient);
				
					break;
				case 82: // 上传OTC请求
					upOTCReq(pkgV1,mBleClient);
					break;
				case 83:// 上传锁的信息
					upLockStatus(pkgV1,mBleClient);
					break;
				case 84://锁状态上报
					upLockEvent(pkgV1,mBleClient);
					break;
				}
			}
		});
		return null;
	}
	
	/**
	 * 处理锁关联操作
	 * */
	DevCmdPackageV1 RunCmd_LockLinked(DevCmdPackageV1 pkg,BleClient bleClient){
		// Ignores both arguments and returns a freshly constructed package with no fields set.
		DevCmdPackageV1  ret = new DevCmdPackageV1();
		
		
		return ret;
	}
	
	/**
	 * 处理锁上报事件
	 * */
	private void upLockEvent(DevCmdPackageV1 pkg, BleClient mBleClient) {
		
		LogEx.d(LOG_TAG, "upLockEvent need to do later");
		LogEx.d(LOG_TAG, pkg.getData().toString());
	}

	/**
	 * 解析锁状态数据 
	 * @param pkg 
	 * @param client
	 */
	private void upLockStatus(DevCmdPackageV1 pkg, BleClient client) {

		LogEx.d(LOG_TAG, "upLockStatus");
		pkg.getCallSEQ();
		
		int linkedStatus = 1;// 关联状态
		int lockStatus = 1;// 锁的开关状态
		String mCloseCode = null;// 关锁码
		long lockId = 0;
		String LockRandom = null;// 动态密码
		int lockType = 0;// 锁的硬件系列
		byte LockMode = 0;// 锁的模式
		int LogNum = 1;// 锁的记录
		byte sensorStatus = 0;// 锁体开关状态
		int fixDeg = 0;// 电机最大偏移角
		BleLock lock = new BleLock();
		byte[] data = pkg.getData();
		LogEx.d(LOG_TAG, SXLTools.parseByte2HexStr(data));
		// i is a read cursor through the payload, and each block below runs only if the payload is
		// long enough for it. Because the thresholds rise block by block, a short payload leaves
		// the later fields at their defaults instead of failing. Layout: bytes 0–3 lock id, 4
		// linked status, 5 lock status, 6–9 close code, 10–13 random, 14 lock type, 15 mode, 16
		// fix degree, 17 sensor, 18 log count.
		int i = 0;
		byte mb[] = null;
		// 锁的ID
		if (data.length >= 4) {
			LogEx.d(LOG_TAG, data.length + "   len");
			mb = new byte[4];
			// Payload bytes 0,1,2,3 land in buffer slots 3,2,1,0, so the byte order is reversed
			// before bytesToLong reads the buffer from offset 0.
			mb[3] = data[i];
			i++;
			mb[2] = data[i];
			i++;
			mb[1] = data[i];
			i++;
			mb[0] = data[i];
			i++;
			lockId = SXLTools.bytesToLong(mb, 0);
			String randId = String.valueOf(lockId);
			LogEx.d(LOG_TAG, "lock id  = " + randId);
			lock.setLockNo(randId);
		}
		// 获取锁的关联状态
		if (data.length >= 4 + 1) {	
			// Masking with 0xFF turns the signed byte into 0..255, so a raw byte of -1 reads as
			// 255.
			linkedStatus = data[i] & 0xFF;
			LogEx.d(LOG_TAG, "linkedStatus = " + linkedStatus);
			lock.setLinkedStatus(linkedStatus);
			i++;
		}
		// 获取锁的开关状态
		if (data.length >= 5 + 1) {
			lockStatus = data[i] & 0xFF;
			LogEx.d(LOG_TAG, "lockStatus = " + lockStatus);
			lock.setLockStatus(lockStatus);
			i++;
		}
		// 获取锁的关的密码
		if (data.length >= 6 + 4) {
			mb = new byte[4];
			mb[3] = data[i];
			i++;
			mb[2] = data[i];
			i++;
			mb[1] = data[i];
			i++;
			mb[0] = data[i];
			i++;
			// The code is left-padded with zeros to six digits. For example, 4321 has length 4, so
			// "00" is prepended to give "004321"; values of seven or more digits, such as 1234567,
			// are kept unchanged.
			mCloseCode = String.valueOf(SXLTools.bytesToLong(mb, 0));
			StringBuilder stringbuilder = new StringBuilder();
			if (mCloseCode.length() == 0) {
				stringbuilder.append("000000");
			} else if (mCloseCode.length() == 1) {
				stringbuilder.append("00000");
				stringbuilder.append(mCloseCode);
			} else if (mCloseCode.length() == 2) {
				stringbuilder.append("0000");
				stringbuilder.append(mCloseCode);
			} else if (mCloseCode.length() == 3) {
				stringbuilder.append("000");
				stringbuilder.append(mCloseCode);
			} else if (mCloseCode.length() == 4) {
				stringbuilder.append("00");
				stringbuilder.append(mCloseCode);
			} else if (mCloseCode.length() == 5) {
				stringbuilder.append("0");
				stringbuilder.append(mCloseCode);
			} else {
				stringbuilder.append(mCloseCode);
			}
			mCloseCode = stringbuilder.toString();
			LogEx.d(LOG_TAG, "mCloseCode = " + mCloseCode);
			lock.setCloseCode(mCloseCode);
		}
		// Bytes 10–13 are decoded and padded to six digits the same way as the close code; the log
		// line shows the value before padding.
		if (data.length >= 10 + 4) {
			mb = new byte[4];
			mb[3] = data[i];
			i++;
			mb[2] = data[i];
			i++;
			mb[1] = data[i];
			i++;
			mb[0] = data[i];
			i++;
		
			long mLockCode = SXLTools.bytesToLong(mb, 0);
			String rand = String.valueOf(mLockCode);
			LogEx.d(LOG_TAG, "mLockCode  = " + rand);
			StringBuilder stringbuilder1 = new StringBuilder();
			if (rand.length() == 0) {
				stringbuilder1.append("000000");
			} else if (rand.length() == 1) {
				stringbuilder1.append("00000");
				stringbuilder1.append(rand);
			} else if (rand.length() == 2) {
				stringbuilder1.append("0000");
				stringbuilder1.append(rand);
			} else if (rand.length() == 3) {
				stringbuilder1.append("000");
				stringbuilder1.append(rand);
			} else if (rand.length() == 4) {
				stringbuilder1.append("00");
				stringbuilder1.append(rand);
			} else if (rand.length() == 5) {
				stringbuilder1.append("0");
				stringbuilder1.append(rand);
			} else {
				stringbuilder1.append(rand);
			}
			LockRandom = stringbuilder1.toString();
			LogEx.d(LOG_TAG, "LockRandom = " + LockRandom);
			lock.setLockRandom(LockRandom);
		}
		if (data.length >= 14 + 1) {
			mb = new byte[1];
			mb[0] = data[i];
			// The single type byte is converted by SXLTools.byteToInt and stored on the lock as a
			// decimal string.
			lockType = SXLTools.byteToInt(mb);
			lock.setLockType(""+lockType);
			LogEx.d(LOG_TAG, "lockType = " + lockType);
			i++;
		}
		// All four trailing fields need 19 bytes, so a payload of 15 to 18 bytes skips all of
		// them. Mode and sensor status are stored as bit strings from byteToBit, while fixDeg is
		// only logged.
		if (data.length >= 19) {
			LockMode = data[i];
			i++;
			fixDeg = data[i] & 0xff;
			i++;
			sensorStatus = data[i];
			i++;
			LogNum = data[i] & 0xff;
			i++;
			LogEx.d(LOG_TAG, "linkedStatus = " + lock.getLinkedStatus()
					+ "  lockStaus = " + lock.getLockStatus()
					+ "  mCloseCode " + "= " + lock.getCloseCode());

			lock.setLockMode(SXLTools.byteToBit(LockMode));
			lock.setLogNum("" + LogNum);
			lock.setSensorStatus(SXLTools.byteToBit(sensorStatus));
			LogEx.d(LOG_TAG, "mLockCode = " + lock.getLockMode());
			LogEx.d(LOG_TAG, "LockMode = " + SXLTools.byteToBit(LockMode));
			LogEx.d(LOG_TAG, "LogNum = " + LogNum);
			LogEx.d(LOG_TAG, "SensorStatus = " + SXLTools.byteToBit(sensorStatus));
			LogEx.d(LOG_TAG, "FixDeg = " + fixDeg);
		}

		// The status event is sent whatever the payload length, so with fewer than 4 bytes the
		// BleLock carries no setter values at all.
		BleKeyMgr.getInstance().sendEventCallBack(
				BleLockEventHandler.BLE_LOCK_STATUS, 0, lock,
				client.getMacAddr());
	}

	/**
	 * 上传OTC请求
	 * */
	private void upOTCReq(DevCmdPackageV1 pkg, BleClient client) 
	{
		// Reads payload bytes 0–7 without a length check, so the payload must hold at least 8
		// bytes or an ArrayIndexOutOfBoundsException ends the pool task. The random is stored as a
		// plain decimal string, without the six-digit padding used in upLockStatus.
		LogEx.d(LOG_TAG, "upload otc req");
		pkg.getCallSEQ();
		byte data[] = pkg.getData();
		byte mb[] = null;
		long lockNoRand;
		long mOTCReq;
		String lockNo;
		LogEx.d(LOG_TAG, pkg.getData().toString());
		mb = new byte[4];
		mb[3] = data[0];
		mb[2] = data[1];
		mb[1] = data[2];
		mb[0] = data[3];
		lockNoRand = SXLTools.bytesToLong(mb, 0);
		lockNo = String.valueOf(lockNoRand);
		// Reusing mb is possible because all four slots are overwritten before the second
		// bytesToLong call.
		mb[3] = data[4];
		mb[2] = data[5];
		mb[1] = data[6];
		mb[0] = data[7];
		mOTCReq = SXLTools.bytesToLong(mb, 0);
		BleLock lock = new BleLock();
		lock.setLockNo(lockNo);
		lock.setLockRandom(mOTCReq+"");
		LogEx.d(LOG_TAG, "lockid = "+lockNo+"   random = "+mOTCReq);
		BleKeyMgr.getInstance().sendEventCallBack(
				BleLockEventHandler.BLE_APPLY_OTC, 0, lock,
				client.getMacAddr());

	}

	public void upLoadLogRun(DevCmdPackageV1 pkg,BleClient bleClient){
		long callSEQ = pkg.getCallSEQ();
		try {
			//通知APP 回复信息是否保存成功
			final long seq = callSEQ + 1;
			BLEKeyLockLog bkl = uploadLogReq(pkg, bleClient);
			if (bkl != null) {
				// This fallback to the client's lock id runs after uploadLogReq has already passed
				// bkl to the event callback, so the callback receives the object before this
				// change.
				if(bkl.getKeyID()==null||bkl.getKeyID().equals("")){
					bkl.setKeyID(""+bleClient.getLockId());
					LogEx.d(LOG_TAG," KeyID in log is null,setKeyID = "+bleClient.getLockId());
				}
				// A reply is sent only if the link is up or a synchronous reconnect succeeds
				// within BLE_Connect_TimeOut. Otherwise nothing is sent, although the log line
				// below still reports a reply.
				if (bleClient.getIsConnected()) {
					uploadLogResp(seq, 0,
							bleClient);
				} else {
					boolean isConnectSuccess = bleClient
							.synchronousConnect(BleConstant.BLE_Connect_TimeOut);
					if (isConnectSuccess) {
						uploadLogResp(seq, 0,
								bleClient);
					}
				}
				LogEx.i(LOG_TAG, "UPLOAD_LOG reply");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取临时通讯密钥
	 * 
	 * @param pkg
	 * @param bleClient
	 */
	public void getTmpCommKey(DevCmdPackageV1 pkg, BleClient bleClient) {
		LogEx.i(LOG_TAG, " GetTmpCommKey Begin !!");

		// Runs on a new thread of its own rather than on threadPool. After parsing, it waits 200
		// ms, then answers with RetCode_Success if a key was parsed or RetCode_ERR if not, using
		// the same reconnect rule as upLoadLogRun.
		new Thread(new Runnable(){
			@Override
			public void run() {
				long callSEQ = pkg.getCallSEQ();
				try {
					// 获取临时通行密钥请求
					final long seq = callSEQ + 1;
					BleKey bleKey = getTempCommkeyReq(pkg, bleClient);
					Thread.sleep(200);
					if (bleKey != null) {
						LogEx.i(LOG_TAG, "GetTmpCommKey 获取临时秘钥请求 ");
						if (bleClient.getIsConnected()) {				
							uploadLogResp(seq, BleConstant.RetCode_Success,
									bleClient);
						} else {
							boolean isConnectSuccess = bleClient
									.synchronousConnect(BleConstant.BLE_Connect_TimeOut);
							if (isConnectSuccess) {
								uploadLogResp(seq, BleConstant.RetCode_Success,
										bleClient);
							}
						}
					} else {
						LogEx.e(LOG_TAG, "GetTmpCommKey 获取临时秘钥请求异常！！！");
						// 获取临时密钥请求异常
						if (bleClient.getIsConnected()) {
							uploadLogResp(seq, BleConstant.RetCode_ERR,
									bleClient);
						} else {
							boolean isConnectSuccess = bleClient
									.synchronousConnect(BleConstant.BLE_Connect_TimeOut);
							if (isConnectSuccess) {
								uploadLogResp(seq, BleConstant.RetCode_ERR,
										bleClient);
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * 解析上传日志信息
	 * 
	 * @param pkg
	 * @return
	 * @throws Exception
	 */
	public BLEKeyLockLog uploadLogReq(DevCmdPackageV1 pkg, BleClient client)
			throws Exception {
		
		// Reads fixed offsets with no length check, so the payload must hold at least 22 bytes:
		// 0–3 lock id, 4–7 key sequence, 8 lock type, 9 mode, 10 log type, 11–12 year, 13–17 month
		// to second, 18–21 close code.
		byte[] data = pkg.getData();
		byte mb[] = null;
		long key_seq;
		int locktype; // 锁的硬件类型
		String lockm; // 锁的模式
		int logtype; // 日志类型
		int year; // 日志时间
		int month;
		int day;
		int hour;
		int minute;
		int sencond;
		StringBuilder stringbuilder1=null;
		LogEx.d(LOG_TAG, pkg.getData().toString());
		BLEKeyLockLog bkl = new BLEKeyLockLog();

		// 锁的ID
		mb = new byte[4];
		mb[3] = data[0];
		mb[2] = data[1];
		mb[1] = data[2];
		mb[0] = data[3];
		long lock_id_rand = SXLTools.bytesToLong(mb, 0);
		String lockid_Rand = String.valueOf(lock_id_rand);
		bkl.setLockID(lockid_Rand);
		
		// 密钥序号
		mb = new byte[4];
		mb[3] = data[4];
		mb[2] = data[5];
		mb[1] = data[6];
		mb[0] = data[7];
		key_seq = SXLTools.bytesToLong(mb, 0);
		bkl.setKeyID(""+key_seq);
		// 锁的类型
		mb = new byte[1];
		mb[0] = data[8];
		long lock_type = mb[0] & 0xff;
		LogEx.d(LOG_TAG, "locktype = " + lock_type);
		locktype = (short) lock_type;
		bkl.setLockType(locktype);
		// 锁的模式
		byte LockMode = data[9];
		lockm = SXLTools.byteToBit(LockMode);
		LogEx.d(LOG_TAG, "lockM = " + lockm);
		bkl.setLockMode(lockm);
		String lock_mode = SXLTools.byteToBit(LockMode);
		// The mode flags come from a different half of the byteToBit string for each lock type:
		// characters 3..0 for types 0 and 2, and characters 7..4 for type 1. Other types leave the
		// four flags unset.
		if(locktype==0||locktype==2){
			bkl.setEmergencyMode(lock_mode.charAt(3));
			bkl.setPreMode(lock_mode.charAt(2));
			bkl.setOfflineMode(lock_mode.charAt(1));
			bkl.setInitStatus(lock_mode.charAt(0));
		}else if (locktype==1){
			bkl.setEmergencyMode(lock_mode.charAt(7));
			bkl.setPreMode(lock_mode.charAt(6));
			bkl.setOfflineMode(lock_mode.charAt(5));
			bkl.setInitStatus(lock_mode.charAt(4));
		}
		

		// 日志类型
		mb = new byte[1];
		mb[0] = data[10];
		long log_type = mb[0] & 0xff;
		LogEx.d(LOG_TAG, "locktype = " + log_type);
		logtype = (short) log_type;
		bkl.setLogType(logtype);
		// 日志时间
		mb = new byte[2];
		// The year uses two bytes, and they too are swapped into the buffer before
		// SXLTools.byteToInt.
		mb[1] = data[11];
		mb[0] = data[12];
		year = SXLTools.byteToInt(mb);

		mb = new byte[1];
		mb[0] = data[13];
		month = (short) (mb[0] & 0xff);

		mb = new byte[1];
		mb[0] = data[14];
		day = (short) (mb[0] & 0xff);

		mb = new byte[1];
		mb[0] = data[15];
		hour = (short) (mb[0] & 0xff);

		mb = new byte[1];
		mb[0] = data[16];
		minute = (short) (mb[0] & 0xff);

		mb = new byte[1];
		mb[0] = data[17];
		sencond = (short) (mb[0] & 0xff);

		// The date parts are appended without zero padding, with "/" between year, month and day,
		// "/ " before the time, and ":" between hour, minute and second.
		stringbuilder1 = new StringBuilder();
		  stringbuilder1.append(year).append("/");
		  stringbuilder1.append(month).append("/");
		  stringbuilder1.append(day).append("/")
		  .append(" ");
		  stringbuilder1.append(hour).append(":");
		  stringbuilder1.append(minute).append(":");
           stringbuilder1.append(sencond);
		  String logdate = stringbuilder1.toString();
		 bkl.setDatetime(logdate);

		// 关锁码
		mb = new byte[4];
	    mb[3] = data[18];
		mb[2] = data[19];
		mb[1] = data[20];
		mb[0] = data[21];
		final long mLogCloseCode = SXLTools.bytesToLong(mb, 0);
		String mCloseCode=String.valueOf(mLogCloseCode);
		// Padding applies only to positive codes, so a zero close code stays "0" while 42 becomes
		// "000042".
		if(mLogCloseCode>0)
		{
			StringBuilder stringbuilder = new StringBuilder();
			if(mCloseCode.length()==0){
				stringbuilder.append("000000");
			}else if(mCloseCode.length()==1){
				stringbuilder.append("00000");
				stringbuilder.append(mCloseCode);
			}else if(mCloseCode.length()==2){
				stringbuilder.append("0000");
				stringbuilder.append(mCloseCode);
			}else if(mCloseCode.length()==3){
				stringbuilder.append("000");
				stringbuilder.append(mCloseCode);
			}else if(mCloseCode.length()==4){
				stringbuilder.append("00");
				stringbuilder.append(mCloseCode);
			}else if(mCloseCode.length()==5){
				stringbuilder.append("0");
				stringbuilder.append(mCloseCode);
			}else{
				stringbuilder.append(mCloseCode);
			}
			 mCloseCode = stringbuilder.toString();
		} 
		LogEx.d(LOG_TAG, "mCloseCode = " + mCloseCode);
		bkl.setCloseCode(mCloseCode);
		// The log event is sent here, before the method returns, so callers that change bkl
		// afterwards do so after the callback has already received it.
		BleKeyMgr.getInstance().sendEventCallBack(
				BleLockEventHandler.BLE_LOCK_LOG, 0, bkl, client.getMacAddr());
		return bkl;
	}

	/**
	 * 回复日志上传结果
	 * 
	 * @param seq
	 *            呼叫序号
	 * @param mRetCode
	 *            回复返回状态
	 * @param bleClient
	 * @return
	 * @throws Exception
	 */
	public int uploadLogResp(long seq, int mRetCode, BleClient bleClient)
			throws Exception {
		LogEx.i(LOG_TAG, "UploadLogResp Begin");
		DevCmdPackageV1 pkg = new DevCmdPackageV1();
		// When the IMEI is empty, the source address is left unset; otherwise it is RSHash over
		// the IMEI bytes with argument 4.
		String mImi = BleMgr.getInstance().getIMEI();
		if (TextUtils.isEmpty(mImi)) {
			LogEx.d(LOG_TAG, "mImi is null");
		} else {
			pkg.setSDevAddr(Hash.RSHash(mImi.getBytes(), 4));
		}
		pkg.setSID((byte) -1);
		pkg.setCMD((byte) BleConstant.CMD_UploadLog);
		pkg.setCMDRetCode(mRetCode);
		pkg.setDDevType((byte) BleConstant.DEV_Key);
		pkg.setDDevSubType((byte) BleConstant.DEV_Key);
		// The destination is the ekey id from the client's broadcast data, so getBleBrocast must
		// be available when this is called.
		pkg.setDDevAddr(bleClient.getBleBrocast().getEkeyId());
		pkg.setSDevType((byte) BleConstant.DEV_App);
		pkg.setSDevSubType((byte) BleConstant.DEV_App);
		pkg.setRandom(SXLTools.getRandomLong(BleConstant.Random_Length));
		pkg.setCallSEQ(seq);
		byte[] tmp = new byte[2];
		// Declares a data length of 30 with a two-byte zero payload, the same values doEmptyReply
		// uses.
		pkg.setDataLen(30);
		pkg.setData(tmp);
		// genSigen is called last, after every header field and the data are set, just before
		// posting.
		pkg.genSigen();
		bleClient.PostCmdPackage(pkg);
		// Returns RetCode_Success regardless of what PostCmdPackage does.
		return BleConstant.RetCode_Success;
	}

	/**
	 * 解析放服务器取得临时通行密钥请求包 call seq 请求序号==> callseq
	 * 
	 * @param pkg
	 *            数据包
	 * @param bleClient
	 *            client
	 * @return 主密钥信息
	 * @throws Exception
	 */
	public BleKey getTempCommkeyReq(DevCmdPackageV1 pkg, BleClient bleClient)
			throws Exception {
		LogEx.i(LOG_TAG, "GetTempCommkeyReq Begin");
		// A null client, a failed checkGetMesSign or a payload under 8 bytes each returns null,
		// which getTmpCommKey answers with RetCode_ERR.
		if (bleClient == null) {
			LogEx.i(LOG_TAG, "bleClient = null");
			return null;
		}
		if (!pkg.checkGetMesSign()) {
			LogEx.e(LOG_TAG, " GetTempCommkeyReq get return sign error!!! ");
			return null;
		}
		BleKey bleKey = new BleKey(bleClient.getBleBrocast());
		byte[] data = pkg.getData();
		if (data.length < 8) {
			return null;
		}
		int i = 0;
		byte mb[] = null;
		mb = new byte[4];
		mb[3] = data[i];
		i++;
		mb[2] = data[i];
		i++;
		mb[1] = data[i];
		i++;
		mb[0] = data[i];
		i++;
	
		// Only bytes 0–3 are decoded here, reversed like the other ids, and stored as the key's
		// temporary random in decimal.
		long rand = SXLTools.bytesToLong(mb, 0);
		
		String randStr = String.valueOf(rand);
		bleKey.setTmpCommKeyRandom(randStr);
		return bleKey;
	}

	/**
	 * 回复空的反馈包
	 * 
	 * @param bleClient
	 *            client
	 */
	public void doEmptyReply(BleClient bleClient, int cmd) {
		IDevCmdPackage idc = new DevCmdPackageV1();
		// setProtocolHead returns the package that is used from here on, built from the command, a
		// zero second argument and the client's lock id. The command arrives as an int widened
		// from the signed byte, so 81 stays 81.
		idc = idc.setProtocolHead(cmd, 0, bleClient.getLockId());
		byte[] tmp = new byte[2];
		idc.setDataLen(30);
		idc.setData(tmp);
		bleClient.PostCmdPackage(idc);

	}

	
}
