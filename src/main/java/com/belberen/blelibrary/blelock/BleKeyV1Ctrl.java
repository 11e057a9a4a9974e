/*
 * Builds, signs and sends command packages to a Bluetooth key or lock, then turns each reply into
 * a return code, a raw reply package or a BleLock. Every command follows one path: take an empty
 * package, set the protocol head with the command code and an ID, fill a DATA array, set the
 * length to 28 plus the DATA size (30 for the two-byte empty DATA), sign with genSigen, and send
 * with BLE_Send_TimeOut. Several commands end their DATA with a SHA1 over the leading bytes plus
 * the temporary communication key held by BleKey, or AES-encrypt with that key, so the key must be
 * set before those calls. Some methods check the reply signature and map code 0 to
 * RetCode_Success; others hand back the device code or the raw package unchecked. setupTime and
 * getKeyAndLockInfo also write parsed key settings back into BleKey and report a BleLock through
 * the BleKeyMgr event callback.
 */
package com.belberen.blelibrary.blelock;

import com.belberen.blelibrary.bledev.BleClient;
import com.belberen.blelibrary.bledev.BleConstant;
import com.belberen.blelibrary.bledev.DevLock;
import com.belberen.blelibrary.bledev.IDevCmdPackage;
import com.belberen.blelibrary.cryption.AES;
import com.belberen.blelibrary.cryption.SHA1;
import com.belberen.blelibrary.cryption.SXLTools;
import com.belberen.blelibrary.log.LogEx;

/**
 * 高版本蓝牙指令控制
 */
public class BleKeyV1Ctrl {
	/**
	 * Tag passed to every LogEx call in this class.
	 */
	private final String LOG_TAG = "BleKeyV1Ctrl";

	// =========================================== single instance ===============================================
	private static BleKeyV1Ctrl mInstance;

	/**
	 * The constructor is public, so callers can create instances besides the shared one. LOG_TAG
	 * is the only instance field, so every instance behaves the same.
	 */
	public BleKeyV1Ctrl() {
	}

	/**
	 * Creates the shared instance on the first call and returns that same object on later calls.
	 */
	public static BleKeyV1Ctrl getInstance() {
		if (mInstance == null) mInstance = new BleKeyV1Ctrl();
		return mInstance;
	}


    /**
     * 发送开锁准备指令(50)，返回验签通过的应答包
     * */
    public IDevCmdPackage doStartUnLock(BleClient bleClient) throws  Exception{
        LogEx.i(LOG_TAG,"GetOTCRandom Begin");
        // 准备发送命令包
        if(bleClient == null){
            LogEx.i(LOG_TAG, "BleClient = null");
            return null;
        }
        // Unlike the BleKey-based methods, this one takes the BleClient directly and gets its
        // package from the device type of the client's broadcast.
        IDevCmdPackage cmd = bleClient.getBleBrocast().getDevBleType().NewCmdPackage();
        int curCMDCode = BleConstant.CMD_DoStartUnLock;
        // setProtocolHead returns the package to use from here on, so its result replaces cmd.
        // This method puts the client's lock ID in the header; the other commands use the key's
        // ekey ID, and every command passes 0 as the middle argument.
        cmd = cmd.setProtocolHead(curCMDCode, 0, bleClient.getLockId());
        // The two DATA bytes stay zero. The length of 4 + 26 = 30 matches the 28 + DATA size rule
        // that the other commands follow.
        byte[] m_b_Data = new byte[2];
        cmd.setDataLen((4 + 26));
        cmd.setData(m_b_Data);
        // 计算签名数据
        cmd.genSigen();
        // 发送命令包给dataSource
        IDevCmdPackage pkgRet = bleClient.SendCmdPackage(cmd, BleConstant.BLE_Send_TimeOut);
        if (pkgRet == null) return null;
        // 对返回进行验签
        if (pkgRet.checkGetMesSign() == false) {
            LogEx.e(LOG_TAG, " SetupTime get return sign error!!! ");
            return null;
        }
        return pkgRet;
    }

    /**
     * 获取钥匙随机数(指令22)，返回验签通过的应答包
     */
    public IDevCmdPackage getKeyRandom(BleClient bleClient) throws Exception {
        // Same flow as doStartUnLock but with CMD_GETKEYRANDOM: zeroed two-byte DATA, the client's
        // lock ID in the header, and null for a missing client, no reply or a bad signature.
        LogEx.i(LOG_TAG, "getKeyRandom Begin");
        if (bleClient == null) {
            LogEx.i(LOG_TAG, "BleClient = null");
            return null;
        }
        IDevCmdPackage cmd = bleClient.getBleBrocast().getDevBleType().NewCmdPackage();
        int curCMDCode = BleConstant.CMD_GETKEYRANDOM;
        cmd = cmd.setProtocolHead(curCMDCode, 0, bleClient.getLockId());
        byte[] m_b_Data = new byte[2];
        cmd.setDataLen((4 + 26));
        cmd.setData(m_b_Data);
        // 计算签名数据
        cmd.genSigen();
        // 发送命令包给dataSource
        IDevCmdPackage pkgRet = bleClient.SendCmdPackage(cmd, BleConstant.BLE_Send_TimeOut);
        if (pkgRet == null) return null;
        // 对返回进行验签
        if (pkgRet.checkGetMesSign() == false) {
            LogEx.e(LOG_TAG, " getKeyRandom get return sign error!!! ");
            return null;
        }
        return pkgRet;
    }




	/**
	 * 设置时间
	 * 时间格式为 yyyyMMddHHmmss，发送年(2字节)、月、日、时、分、秒共7字节，
	 * 后接 SHA1(时间 + CommKey) 20字节。
	 * 返回包中带有钥匙参数及锁的状态，解析后通过事件回调上报。
	 * @return 成功返回 RetCode_Success，失败返回 RetCode_NULL 或设备返回码
	 * @throws Exception
	 */
	public int setupTime( String time, BleKey bleKey) throws Exception {
		// Expects time as yyyyMMddHHmmss. The substrings below throw
		// StringIndexOutOfBoundsException if it is shorter than 12 characters, and
		// NumberFormatException if a part is not a number.
		LogEx.d(LOG_TAG,"SetupTime Begin， time：" + time );
		// The client is checked before the time is parsed, so a missing client returns
		// RetCode_NULL even when the time string is malformed.
		if(bleKey.getBleClient() == null){
			LogEx.e(LOG_TAG, "m_ds = null");
			return BleConstant.RetCode_NULL;
		}
		// 准备发送命令包
		IDevCmdPackage cmd = bleKey.getEmptyPackage();
		
		// The package comes from the key, and its header carries the key's ekey ID rather than a
		// lock ID.
		int curCMDCode = BleConstant.CMD_SetupTime;
		
		cmd = cmd.setProtocolHead(curCMDCode, 0, bleKey.getEkeyID());
		// 处理发送命令包的DATA
		byte[] m_b_Data = new byte[27];

		// DATA layout: bytes 0 to 6 hold the time, and bytes 7 to 26 hold a 20-byte SHA1, 27 bytes
		// in all.
		int year = Integer.valueOf(time.substring(0, 4));// 年
		int mouth = Integer.valueOf(time.substring(4, 6));// 月
		int day = Integer.valueOf(time.substring(6, 8));// 日
		int hour = Integer.valueOf(time.substring(8, 10));// 时
		int min = Integer.valueOf(time.substring(10, 12));// 分
		// Seconds take everything from index 12 to the end, so any characters after the fourteenth
		// digit become part of the seconds value.
		int ss = Integer.valueOf(time.substring(12, time.length()));// 秒
		// A four-digit year needs two bytes. They are copied in the order IntToHex(year, 2)
		// produces.
		byte[] yearByte = SXLTools.IntToHex(year, 2);
		m_b_Data[0] = yearByte[0];
		m_b_Data[1] = yearByte[1];
		// Month, day, hour, minute and second each fit in one byte, so the plain casts keep the
		// value; for example "07" becomes 0x07.
		byte mouthByte = (byte) mouth;
		m_b_Data[2] = mouthByte;
		byte dayByte = (byte) day;
		m_b_Data[3] = dayByte;
		byte hourByte = (byte) hour;
		m_b_Data[4] = hourByte;
		byte minByte = (byte) min;
		m_b_Data[5] = minByte;
		byte ssByte = (byte) ss;
		m_b_Data[6] = ssByte;

		// The temporary key is checked only after the time is encoded. Without it, RetCode_NULL
		// returns before anything is sent.
		String CommKey_Key = bleKey.getTmpCommKey();
		if (CommKey_Key != null) {
			LogEx.e(LOG_TAG, "EkeyID = " + bleKey.getEkeyID());

		} else {
			LogEx.e(LOG_TAG, " CommKey_Key == null");
			return BleConstant.RetCode_NULL;
		}
		byte[] CHMbuf2 = SXLTools.hexStringToBytes(CommKey_Key);
		// 23 = 7 time bytes + 16 key bytes. A key that decodes to more than 16 bytes makes the
		// copy below throw.
		byte[] SHA1data2 = new byte[23];
		System.arraycopy(m_b_Data, 0, SHA1data2, 0, 7);
		System.arraycopy(CHMbuf2, 0, SHA1data2, 7, CHMbuf2.length);
		// A SHA1 digest is 20 bytes, which fills DATA from byte 7 exactly to its last index, 26.
		byte[] CHM2 = SHA1
				.Sha1ForDevice(SHA1data2);

		System.arraycopy(CHM2, 0, m_b_Data, 7, CHM2.length);

		// 55 = 28 + 27 DATA bytes.
		cmd.setDataLen((28 + 27));
		cmd.setData(m_b_Data);
		// 计算签名数据
		cmd.genSigen();
		// 发送命令包给dataSource
		IDevCmdPackage pkgRet = bleKey.getBleClient().SendCmdPackage(cmd, BleConstant.BLE_Send_TimeOut);
		if (pkgRet == null) {
			LogEx.d(LOG_TAG, "pkgRet == null");
			return BleConstant.RetCode_NULL;
		}
		// The device code is logged before the signature check. A failed check returns
		// RetCode_NULL, not that code.
		LogEx.d(LOG_TAG, "pkgRet.getCMDRetCode() = " + pkgRet.getCMDRetCode());
		// 对返回进行验签
		if (pkgRet.checkGetMesSign() == false) {
			LogEx.e(LOG_TAG, " SetupTime get return sign error!!! ");
			return BleConstant.RetCode_NULL;
		}
		// 验签成功后进行处理返回状态以及DATA
		if (pkgRet.getCMDRetCode() == 0 || pkgRet.getCMDRetCode() == 2){
			// Device codes 0 and 2 are both parsed as success; any other code is returned
			// unchanged at the end. Fewer than 5 DATA bytes means no lock details: a BleLock
			// filled with "0" and linked status 0 is reported through BLE_SETTIME_REPLY, and the
			// call succeeds.
			if (pkgRet.getData().length < 5) {
				BleLock l = new BleLock();
				l.setLockNo("0");
				l.setLinkedStatus(0);
				l.setCloseCode("0");
				l.setLockRandom("0");
				l.setLockMode("0");
				l.setLogNum("0");
				l.setSensorStatus("0");
				l.setLockType("0");
				BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_SETTIME_REPLY, 0, l,
						bleKey.getMacAddress());
				return BleConstant.RetCode_Success;
			} else if (pkgRet.getData().length < 25) {
				// Replies of 5 to 24 bytes are too short for the layout read below, which reaches
				// index 24, so they are rejected.
				LogEx.e(LOG_TAG, " SetupTime return data length error!!! ");
				return BleConstant.RetCode_NULL;
			} else {
				LogEx.d(LOG_TAG, "pkgRet.getCMDRetCode()= " + pkgRet.getCMDRetCode());
				LogEx.d(LOG_TAG, "pkgRet.data()= " + SXLTools.parseByte2HexStr(pkgRet.getData()));
				// Byte 0 is the voltage. It is stored on the client's broadcast object, not on the
				// key.
				bleKey.getBleClient().getBleBrocast().setVoltage(pkgRet.getData()[0]);
				// Byte 1 is expanded into a bit string. Characters 0 to 6 each become one key
				// setting, stored as a one-character string.
				String keyMode = SXLTools.byteToBit(pkgRet.getData()[1]);
				bleKey.setKeyMode(keyMode);
				bleKey.setHummerSwitch("" + keyMode.charAt(6));
				bleKey.setEkeyUnlockType("" + keyMode.charAt(5));
				bleKey.setEkeyLockType("" + keyMode.charAt(4));
				bleKey.setLockRouse("" + keyMode.charAt(3));
				bleKey.setRouseType("" + keyMode.charAt(2));
				bleKey.setPressMode("" + keyMode.charAt(1));
				bleKey.setLockAuth("" + keyMode.charAt(0));
				LogEx.d(LOG_TAG, "key mode = " + keyMode);
				LogEx.d(LOG_TAG, "HummerSwitch = " + bleKey.getHummerSwitch());
				LogEx.d(LOG_TAG, "EkeyUnlockType = " + bleKey.getEkeyUnlockType());
				LogEx.d(LOG_TAG, "EkeyLockType = " + bleKey.getEkeyLockType());
				LogEx.d(LOG_TAG, "LockRouse = " + bleKey.getLockRouse());
				LogEx.d(LOG_TAG, "RouseType = " + bleKey.getRouseType());
				LogEx.d(LOG_TAG, "PressConfirm = " + bleKey.getPressMode());
				LogEx.d(LOG_TAG, "LockAuth = " + bleKey.getLockAuth());

				// Bytes 2, 3 and 4 are each passed on their own to byteToInt and stored on the key
				// as decimal strings.
				bleKey.setBleTimeOver(""
						+ SXLTools.byteToInt(new byte[] { pkgRet.getData()[2] }));
				LogEx.d(LOG_TAG, "ble over time = " + bleKey.getBleTimeOver());
				bleKey.setOfflineKey(""
						+ SXLTools.byteToInt(new byte[] { pkgRet.getData()[3] }));
				LogEx.d(LOG_TAG, "keyoffline = " + bleKey.getOfflineKey());
				bleKey.setOffLineLogNum(""
						+ SXLTools.byteToInt(new byte[] { pkgRet.getData()[4] }));
				LogEx.d(LOG_TAG,
						"OffLineLogNum = " + bleKey.getOffLineLogNum());
				// Bytes 5 to 8 are reversed into keyRandom before bytesToLong. Data bytes 01 02 03
				// 04 become the array 04 03 02 01, so data byte 8 is read first.
				byte keyRandom[] = new byte[4];
				keyRandom[3] = pkgRet.getData()[5];
				keyRandom[2] = pkgRet.getData()[6];
				keyRandom[1] = pkgRet.getData()[7];
				keyRandom[0] = pkgRet.getData()[8];
				bleKey.setTmpCommKeyRandom(""
						+ SXLTools.bytesToLong(keyRandom, 0));
				LogEx.d(LOG_TAG,"keyRandom = " + bleKey.getTmpCommKeyRandom());
				// 锁ID
				byte lockID[] = new byte[4];
				// The lock ID in bytes 9 to 12 is reversed the same way. A result of 0 or less
				// later selects the unlinked placeholder lock.
				lockID[3] = pkgRet.getData()[9];
				lockID[2] = pkgRet.getData()[10];
				lockID[1] = pkgRet.getData()[11];
				lockID[0] = pkgRet.getData()[12];
				long lockid = SXLTools.bytesToLong(lockID, 0);
				LogEx.d(LOG_TAG,"lockid = " + lockid );
				// 锁类型
				int locktype = pkgRet.getData()[13] & 0x0ff;
				LogEx.d(LOG_TAG,"locktype = " + locktype);
				// 锁状态
				String lockM = SXLTools.byteToBit(pkgRet.getData()[14]);
				LogEx.d(LOG_TAG,"lockM = " + lockM);
				byte lockRandom[] = new byte[4];
				lockRandom[3] = pkgRet.getData()[15];
				lockRandom[2] = pkgRet.getData()[16];
				lockRandom[1] = pkgRet.getData()[17];
				lockRandom[0] = pkgRet.getData()[18];
				long lockrandom = SXLTools.bytesToLong(
						lockRandom, 0);
				String mLockCode = String.valueOf(SXLTools.bytesToLong(
						lockRandom, 0));
				// A positive lock random is left-padded with zeros to six digits; for example,
				// 4521 becomes "004521". Values of six or more digits pass through unchanged, and
				// a non-positive value keeps its plain decimal text.
				if(lockrandom > 0){
					LogEx.d(LOG_TAG,"mLockCode  = " + mLockCode);
					StringBuilder sb = new StringBuilder();
					if (mLockCode.length() == 0) {
						sb.append("000000");
					} else if (mLockCode.length() == 1) {
						sb.append("00000");
						sb.append(mLockCode);
					} else if (mLockCode.length() == 2) {
						sb.append("0000");
						sb.append(mLockCode);
					} else if (mLockCode.length() == 3) {
						sb.append("000");
						sb.append(mLockCode);
					} else if (mLockCode.length() == 4) {
						sb.append("00");
						sb.append(mLockCode);
					} else if (mLockCode.length() == 5) {
						sb.append("0");
						sb.append(mLockCode);
					} else {
						sb.append(mLockCode);
					}
					mLockCode = sb.toString();
				}
				LogEx.d(LOG_TAG,"lockRandom = " + mLockCode);
				// Bytes 19 to 22 form the close code. They are reversed and padded to six digits
				// by the same rules as the lock random.
				byte closeRandom[] = new byte[4];
				closeRandom[3] = pkgRet.getData()[19];
				closeRandom[2] = pkgRet.getData()[20];
				closeRandom[1] = pkgRet.getData()[21];
				closeRandom[0] = pkgRet.getData()[22];
				long closerandom = SXLTools.bytesToLong(
						closeRandom, 0);
				String mCloseCode = String.valueOf(SXLTools.bytesToLong(
						closeRandom, 0));
				if(closerandom > 0){
					StringBuilder closesb = new StringBuilder();
					if (mCloseCode.length() == 0) {
						closesb.append("000000");
					} else if (mCloseCode.length() == 1) {
						closesb.append("00000");
						closesb.append(mCloseCode);
					} else if (mCloseCode.length() == 2) {
						closesb.append("0000");
						closesb.append(mCloseCode);
					} else if (mCloseCode.length() == 3) {
						closesb.append("000");
						closesb.append(mCloseCode);
					} else if (mCloseCode.length() == 4) {
						closesb.append("00");
						closesb.append(mCloseCode);
					} else if (mCloseCode.length() == 5) {
						closesb.append("0");
						closesb.append(mCloseCode);
					} else {
						closesb.append(mCloseCode);
					}
					mCloseCode = closesb.toString();
				}
				LogEx.d(LOG_TAG,"mCloseCode = " + mCloseCode);

				// Byte 23 is only logged. Byte 24 is the sensor status, which is stored on the
				// lock as a bit string.
				int fixde = SXLTools
						.byteToInt(new byte[] { pkgRet.getData()[23] });
				LogEx.d(LOG_TAG,"fixde = " + fixde);
				byte senSorStatus = pkgRet.getData()[24];
				LogEx.d(LOG_TAG,"SensorStatus = " + senSorStatus);
				// A positive lock ID means a lock is linked and gets the parsed fields. Otherwise
				// the lock is filled with the same "0" values as in the short-reply case.
				BleLock l = new BleLock();
				if (lockid > 0) {	
					
					l.setLockNo(lockid + "");
					l.setLinkedStatus(1);
					l.setCloseCode(mCloseCode);
					l.setLockRandom(mLockCode);
					l.setLockMode(lockM);
					// The log count is DATA byte 4 turned directly into text as a signed Java
					// byte, so a byte above 127 appears negative; for example, 0xC8 gives "-56".
					l.setLogNum(pkgRet.getData()[4] + "");
					l.setSensorStatus(SXLTools.byteToBit(senSorStatus));
					l.setLockType(locktype + "");
					// The lock status is chosen from the lock type: 0 gives 0, 1 and 16 give 1,
					// and 32 gives 2. Any other type leaves setLockStatus uncalled.
					switch(locktype){
					case 0:
						l.setLockStatus(0);
						break;
					case 1:
						l.setLockStatus(1);
						break;
					case 32:
						l.setLockStatus(2);
						break;
					case 16:
						l.setLockStatus(1);
						break;
					}
				} else {
					l.setLockNo("0");
					l.setLinkedStatus(0);
					l.setCloseCode("0");
					l.setLockRandom("0");
					l.setLockMode("0");
					l.setLogNum("0");
					l.setSensorStatus("0");
					l.setLockType("0");
				}
				// 发送事件：验签成功
				BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_SETTIME_REPLY, 0, l,
						bleKey.getMacAddress());

				// The event fires before the method returns, so listeners receive the parsed lock
				// while the caller gets only the return code.
				return BleConstant.RetCode_Success;
			}
		} else {
			// This branch is reached only after the signature has passed; the device code comes
			// back exactly as reported.
			LogEx.d(LOG_TAG,"mes= " + pkgRet.getCMDRetCode()); 
			return pkgRet.getCMDRetCode();
		}
	}


	/**
	 * 初始化锁
	 * DATA共121字节：锁ID(4)、OTCKey、OTCKCV、LockMode、Code，
	 * 末尾为 SHA1(前101字节 + CommKey)。
	 * @param lock 被初始化的锁
	 * @return 成功返回 RetCode_Success，失败返回 RetCode_NULL 或设备返回码
	 */
	public int initLock(BleKey bleKey, DevLock lock) throws Exception {
		LogEx.i(LOG_TAG, "InitLock Begin");
		if (bleKey.getBleClient() == null) {
			LogEx.i(LOG_TAG, "m_ds = null");
			return BleConstant.RetCode_NULL;
		}
		LogEx.i(LOG_TAG, "m_ds = null");
		// 准备发送命令包
		IDevCmdPackage cmd = bleKey.getEmptyPackage();
		// 命令类型编号
		int curCMDCode = BleConstant.CMD_InitLock;

		// The key's ekey ID goes in the header, as in setupTime.
		cmd = cmd.setProtocolHead(curCMDCode, 0, bleKey.getEkeyID());
		LogEx.i(LOG_TAG, "m_ds = null");
		// 处理发送命令包的DATA
		byte[] m_b_Data = new byte[121];
		// 锁ID
		 byte[] dataLockId = SXLTools.LongToHex(lock.getLockID(), 4 );
		// Layout: lock ID at 0 to 3, OTCKey from 4, OTCKCV from 20, lock mode at 36, Code from 37,
		// and a 20-byte SHA1 at 101 to 120. The ID bytes are written in the order LongToHex
		// produces, with no reversal.
		System.arraycopy(dataLockId, 0, m_b_Data, 0, dataLockId.length);
		// OTCKey
		String otcKey = lock.getOTCKey();
		byte[] dataOTCKey = SXLTools.hexStringToBytes(otcKey);

		// OTCKey has room for 16 bytes (4 to 19). A shorter value leaves zero bytes before OTCKCV.
		System.arraycopy(dataOTCKey, 0, m_b_Data, 4, dataOTCKey.length);
		// OTCKCV
		String OTCKCV = lock.getOTCKCV();
		byte[] dataOTCKCV = SXLTools.hexStringToBytes(OTCKCV);

		// OTCKCV has room for 16 bytes (20 to 35) before the lock mode byte at 36.
		System.arraycopy(dataOTCKCV, 0, m_b_Data, 20, dataOTCKCV.length);
		// LockMode
		m_b_Data[36] = lock.getLockMode();
		// Code
		String code = lock.getCode();
		byte[] dataCode = SXLTools.hexStringToBytes(code);
		// Code has room for 64 bytes (37 to 100) before the hash region. Bytes it does not reach
		// stay zero and are still hashed.
		System.arraycopy(dataCode, 0, m_b_Data, 37, dataCode.length);
		// 生成末尾HASH(前101字节+CommKey)
		// 获取临时通讯密钥
		if (bleKey.getTmpCommKey() == null) {
			// The key is checked after DATA is filled but before anything is sent. Without a key
			// nothing goes out.
			return BleConstant.RetCode_NULL; 
		} else {
			byte[] CommKey_Key = SXLTools.hexStringToBytes(bleKey.getTmpCommKey());
			// 117 = 101 DATA bytes + 16 key bytes, so the hash covers every field written before
			// it.
			byte[] SHA1data2 = new byte[117];
			System.arraycopy(m_b_Data, 0, SHA1data2, 0, 101);
			System.arraycopy(CommKey_Key, 0, SHA1data2, 101, CommKey_Key.length);
			byte[] CHM2 = SHA1.Sha1ForDevice(SHA1data2);
			System.arraycopy(CHM2, 0, m_b_Data, 101, CHM2.length);
		}
		
		// 149 = 28 + 121.
		cmd.setDataLen((28 + 121));
		cmd.setData(m_b_Data);
		// 计算签名数据
		cmd.genSigen();	
		LogEx.d(LOG_TAG, "data length " + cmd.getData().length);
		// 发送命令包给dataSource
		IDevCmdPackage pkgRet = bleKey.getBleClient().SendCmdPackage(cmd, BleConstant.BLE_Send_TimeOut);
		if (pkgRet == null)
			return BleConstant.RetCode_NULL;
		// 对返回进行验签
		if (pkgRet.checkGetMesSign() == false) {
			LogEx.e(LOG_TAG, " InitLock get return sign error!!! ");
			return BleConstant.RetCode_NULL;
		}
		// After a good signature, device code 0 maps to RetCode_Success and any other code passes
		// through.
		if (pkgRet.getCMDRetCode() == 0) {
			return BleConstant.RetCode_Success;
		} else {
			return pkgRet.getCMDRetCode();
		}
	}
	
	/**
	 * 初始化钥匙
	 * DATA共32字节：钥匙管理密钥(16) + 添加密钥(16)
	 * @param bleKey
	 * @param bleKeyKey  钥匙管理密钥
	 * @param addKey 添加密钥
	 * @return 成功返回 RetCode_Success，失败返回 RetCode_NULL 或设备返回码
	 * @throws Exception
	 */
	public int initKey(BleKey bleKey, String bleKeyKey, String addKey) throws Exception {
		LogEx.i(LOG_TAG,"InitKey Begin");
		if(bleKey.getBleClient() == null){
			LogEx.i(LOG_TAG, "m_ds = null");
			return BleConstant.RetCode_NULL;
		}
		// 准备发送命令包
		IDevCmdPackage cmd = bleKey.getEmptyPackage();
		
		int curCMDCode = BleConstant.CMD_InitKey;
		
		cmd = cmd.setProtocolHead(curCMDCode, 0, bleKey.getEkeyID());
		// 处理发送命令包的DATA

		byte[] dataBleKeyKey = SXLTools.hexStringToBytes(bleKeyKey);
		// Both keys are decoded from hex. This command never reads the temporary communication
		// key, so it adds no SHA1 or encryption.
		byte[] date_addKey = SXLTools.hexStringToBytes(addKey);
		byte[] m_b_Data = new byte[16+16];
		// Only the first 16 bytes of each decoded key are copied, so longer input is cut off.
		// Input shorter than 16 bytes makes arraycopy throw.
		System.arraycopy(dataBleKeyKey, 0, m_b_Data, 0, 16);
		System.arraycopy(date_addKey, 0, m_b_Data, 16, 16);
			
		// 60 = 28 + 32.
		cmd.setDataLen((28 + m_b_Data.length));
		cmd.setData(m_b_Data);
		// 计算签名数据
		cmd.genSigen();	
		// 发送命令包给dataSource
		IDevCmdPackage pkgRet = bleKey.getBleClient().SendCmdPackage(cmd, BleConstant.BLE_Send_TimeOut);
		if(pkgRet == null ){
			LogEx.e(LOG_TAG, "pkgRet == null");
			return BleConstant.RetCode_NULL;
		}
		// 对返回进行验签
		if(pkgRet.checkGetMesSign() == false){
			LogEx.e(LOG_TAG, " InitKey get return sign error!!");
			return BleConstant.RetCode_NULL;
		}
		if (pkgRet.getCMDRetCode() == 0) {
			return BleConstant.RetCode_Success;
		} else {
			return pkgRet.getCMDRetCode();
		}
	}
	
	/**
	 * 恢复锁
	 * 使用初始化锁指令，DATA共121字节：锁ID(4)、OTCKey、OTCKCV、LockMode，
	 * 末尾为 SHA1(前101字节 + CommKey)。
	 * @return 成功返回 RetCode_Success，失败返回 RetCode_NULL 或设备返回码
	 */
	public int recoveryLock(BleKey bleKey, DevLock lock) throws Exception {
		LogEx.i(LOG_TAG,"RecoveryLock Begin");
		if(bleKey.getBleClient() == null){
			LogEx.i(LOG_TAG,"m_ds = null");
			return BleConstant.RetCode_NULL;
		}
		// 准备发送命令包
		IDevCmdPackage cmd = bleKey.getEmptyPackage();
		
		// Sends the same CMD_InitLock command, with the same layout and hash, as initLock. No Code
		// is written, so bytes 37 to 100 stay zero and the hash covers those zeros.
		int curCMDCode = BleConstant.CMD_InitLock;
		
		cmd = cmd.setProtocolHead(curCMDCode, 0, bleKey.getEkeyID());
		// 处理发送命令包的DATA
		byte[] m_b_Data = new byte[121];
		// 锁ID
		byte[] dataLockId = SXLTools.LongToHex(lock.getLockID(), 4 );
		System.arraycopy(dataLockId, 0, m_b_Data, 0, dataLockId.length);
		// OTCKey
		String otcKey = lock.getOTCKey();
		byte[] dataOTCKey = SXLTools.hexStringToBytes(otcKey);
		System.arraycopy(dataOTCKey, 0, m_b_Data, 4, dataOTCKey.length);
		// OTCKCV
		String OTCKCV = lock.getOTCKCV();
		byte[] dataOTCKCV = SXLTools.hexStringToBytes(OTCKCV);

		System.arraycopy(dataOTCKCV, 0, m_b_Data, 20, dataOTCKCV.length);
		// LockMode
		m_b_Data[36] = lock.getLockMode();
		// 生成末尾HASH(前101字节+CommKey)
		String CommKey_Key = bleKey.getTmpCommKey();
		if(CommKey_Key == null)
			return BleConstant.RetCode_NULL;
		else{
			byte[] CHMbuf2 = SXLTools.hexStringToBytes(CommKey_Key);
			byte[] SHA1data2 = new byte[117];
			System.arraycopy(m_b_Data, 0, SHA1data2, 0, 101);
			System.arraycopy(CHMbuf2, 0, SHA1data2, 101, CHMbuf2.length);
			byte[] CHM2 = SHA1.Sha1ForDevice(SHA1data2);
			System.arraycopy(CHM2, 0, m_b_Data, 101, CHM2.length);
		}

		
		cmd.setDataLen((28+m_b_Data.length));
		cmd.setData(m_b_Data);
		// 计算签名数据
		cmd.genSigen();	
		// 发送命令包给dataSource
		IDevCmdPackage pkgRet = bleKey.getBleClient().SendCmdPackage(cmd, BleConstant.BLE_Send_TimeOut);
		if(pkgRet == null ){
			return BleConstant.RetCode_NULL;
		}else{
			// 对返回进行验签
			if(pkgRet.checkGetMesSign() == false){
				LogEx.e(LOG_TAG, " RecoveryLock get return sign error!!! ");
				return BleConstant.RetCode_NULL;				
			}else{
				// The reply DATA and code are logged before the mapping: 0 becomes
				// RetCode_Success, and any other code is returned as is.
				LogEx.e(LOG_TAG, "pkgRet DATA =  " + SXLTools.BytesToHexString(pkgRet.getData(), 0, pkgRet.getData().length));
				LogEx.e(LOG_TAG, "pkgRet.getCMDRetCode() " + pkgRet.getCMDRetCode());
				if (pkgRet.getCMDRetCode() == 0) {
					return BleConstant.RetCode_Success;
				} else {
					return pkgRet.getCMDRetCode();
				}
			}			
		}
	}
	
    /**
     * 开启/关闭离线开锁
     * DATA共37字节：F(1) + O(16)，末尾为 SHA1(前17字节 + CommKey)。
     * @param bleKey
     * @param X 开关标志
     * @param Op 离线参数
     * @return 设备返回码，失败返回 RetCode_NULL
     * @throws Exception
     */
    public int openCloseOffLine(BleKey bleKey, int X, String Op) throws Exception {
        LogEx.i(LOG_TAG,"openCloseOffLine Begin");
        if(bleKey.getBleClient() == null){
            LogEx.i(LOG_TAG,"m_ds = null");
            return BleConstant.RetCode_NULL;
        }
        // 准备发送命令包
        IDevCmdPackage cmd = bleKey.getEmptyPackage();

        // DATA is 37 bytes: the flag at 0, Op from 1 to 16, and a 20-byte SHA1 from 17. The flag
        // keeps only the low 8 bits of X, so 1 and 257 both become 0x01.
        int curCMDCode = BleConstant.CMD_OPENCLOSEOFFLINE;
        
        cmd = cmd.setProtocolHead(curCMDCode, 0, bleKey.getEkeyID());
        // 处理发送命令包的DATA
        byte[] m_b_Data = new byte[37];

        // F
        m_b_Data[0] = (byte)X;
        
       String commkey = bleKey.getTmpCommKey();
        if(commkey == null){
            return BleConstant.RetCode_NULL;
         }
        byte[] CommKey_Key = SXLTools.hexStringToBytes(commkey);
        // O
        byte[] dataOP = SXLTools.hexStringToBytes(Op);
        if (X == 1) {
            // Op is placed at byte 1 and has room for 16 bytes before the hash starts at 17.
            System.arraycopy(dataOP, 0, m_b_Data, 1, dataOP.length);
        }else{
            System.arraycopy(dataOP, 0, m_b_Data, 1, dataOP.length);
        }
        // 生成末尾HASH(前17字节+CommKey)
        byte[] SHA1data2 = new byte[33];
        // The 33-byte hash input is 17 DATA bytes followed by the 16 key bytes.
        System.arraycopy(m_b_Data, 0, SHA1data2, 0, 17);
        System.arraycopy(CommKey_Key, 0, SHA1data2, 17, CommKey_Key.length);
        byte[] CHM2 = SHA1.Sha1ForDevice(SHA1data2);
        System.arraycopy(CHM2, 0, m_b_Data, 17, CHM2.length);
        
        cmd.setDataLen(28 + m_b_Data.length);
        cmd.setData(m_b_Data);
        // 计算签名数据
        cmd.genSigen();
        // The full signed package is logged as hex before it is sent.
        LogEx.i(LOG_TAG, "send data " + SXLTools.parseByte2HexStr(cmd.ToBytes()));
        // 发送命令包给dataSource
        IDevCmdPackage pkgRet = bleKey.getBleClient().SendCmdPackage(cmd, BleConstant.BLE_Send_TimeOut);
        if(pkgRet == null ){
            return BleConstant.RetCode_NULL;
        }else{
            LogEx.i(LOG_TAG, "pkgRet  " + SXLTools.parseByte2HexStr(pkgRet.ToBytes()));
            // The reply signature is not checked here, and the device code is returned without
            // being mapped to RetCode_Success.
            return pkgRet.getCMDRetCode();
        }                
    }
    
    /**
     * 发送离线密码
     * 使用临时通讯密钥AES加密离线密码后发送
     * @return 设备返回码，失败返回 RetCode_NULL
     * @throws Exception 
     */
    public int sendOfflinePwd(BleKey bleKey, String CmdData) throws Exception {
    	LogEx.i(LOG_TAG,"sendOfflinePwd Begin sessionKey =  " );
        if(bleKey.getBleClient() == null){
            LogEx.i(LOG_TAG,"m_ds = null");
            return BleConstant.RetCode_NULL;
        }
        // 准备发送命令包
        IDevCmdPackage cmd = bleKey.getEmptyPackage();
        int curCMDCode = BleConstant.CMD_SENDOFFLINE_PWD;
        
        cmd = cmd.setProtocolHead(curCMDCode, 0, bleKey.getEkeyID());
        // 处理发送命令包的DATA
        byte[] m_b_Data = new byte[16];
        // CmdData must decode to at least 4 bytes for the index reads below, and to no more than
        // 16 for the copy.
        byte[] dataCode = SXLTools.hexStringToBytes(CmdData);
        System.arraycopy(dataCode, 0, m_b_Data, 0, dataCode.length);
        LogEx.d(LOG_TAG," encrypt Data length " + dataCode.length);   
        LogEx.d(LOG_TAG," no encrypt Data length " + dataCode.length);   
        byte lockIDArr4 = dataCode[3];
        byte lockIDArr3 = dataCode[2];
        byte lockIDArr2 = dataCode[1];
        byte lockIDArr1 = dataCode[0];    
        LogEx.d(LOG_TAG, "lockid length =  " + dataCode.length);
        String CommKey_key = bleKey.getTmpCommKey();
        // Without a temporary key, RetCode_NULL returns before any encryption or sending.
        if(CommKey_key == null){
           return BleConstant.RetCode_NULL;
        }
        // 源数据
        byte[] nomal_cmdData = dataCode;
        //转换过后秘钥数组
        byte[] CommKey_Key = SXLTools.hexStringToBytes(CommKey_key);
        // The bytes sent are the AES encryption of the decoded CmdData under the temporary key.
        // The DATA length is whatever AES.Encrypt returns, and the package length is that plus 28.
        byte[] encryptData = AES.Encrypt(nomal_cmdData, CommKey_Key);
         
        cmd.setDataLen(28 + encryptData.length);
        cmd.setData(encryptData);
        // 计算签名数据
        cmd.genSigen();
        LogEx.i(LOG_TAG, "send data " + SXLTools.parseByte2HexStr(cmd.ToBytes()));
        // 发送命令包给dataSource
        IDevCmdPackage pkgRet = bleKey.getBleClient().SendCmdPackage(cmd, BleConstant.BLE_Send_TimeOut);
        if(pkgRet == null ){
            return BleConstant.RetCode_NULL;
        }else{
            LogEx.i(LOG_TAG, "pkgRet  " + SXLTools.parseByte2HexStr(pkgRet.ToBytes()));
            // No signature check here; the device code is returned unmapped.
            return pkgRet.getCMDRetCode();
        }                
    }
    
    /**
     * 删除离线密码
     * DATA共24字节：密码(4，逆序) + 随机数YR(4) + AES(补位后的YR, CommKey)
     *
     * @param bleKey
     * @param X1
     * @return 设备返回码，失败返回 RetCode_NULL
     * @throws Exception
     */
    public int deleteOfflinePwd(BleKey bleKey, String X1) throws Exception {
        LogEx.i(LOG_TAG,"deleteOfflinePwd Begin");
        if (bleKey.getBleClient() == null) {
            LogEx.i(LOG_TAG, "m_ds = null");
            return BleConstant.RetCode_NULL;
        }
        
        long ran = SXLTools.getRandomLong(BleConstant.Random_Length);
        
        IDevCmdPackage cmd = bleKey.getEmptyPackage();
        int curCMDCode = BleConstant.CMD_DELETEOFFLINE_PWD;
        
        cmd = cmd.setProtocolHead(curCMDCode, 0, bleKey.getEkeyID());
        
        // DATA is 24 bytes: 4 password bytes, 4 random bytes YR, then AES output filling bytes 8
        // to 23.
        byte[] m_b_Data = new byte[24];
        // X1 must be decimal text. Long.parseLong throws NumberFormatException otherwise, before
        // the key is checked.
        byte[] datePWD = SXLTools.LongToHex(Long.parseLong(X1), 4);
        // The four bytes from LongToHex are reversed. If it returns 00 00 00 2A for 42, DATA
        // starts 2A 00 00 00.
        byte[] date1 = new byte[4];
        date1[0] = datePWD[3];
        date1[1] = datePWD[2];
        date1[2] = datePWD[1];
        date1[3] = datePWD[0]; 
        System.arraycopy(date1, 0, m_b_Data, 0, 4);
        // YR is a fresh random drawn on each call and written at bytes 4 to 7.
        byte[] YR = SXLTools.LongToHex(SXLTools.getRandomLong(BleConstant.Random_Length), 4);
        // YR
        System.arraycopy(YR, 0, m_b_Data, 4, YR.length);
        // AesBuWei's result for YR is what gets encrypted. The ciphertext must be at most 16 bytes
        // to fit bytes 8 to 23.
        byte[] yr_date = AES.AesBuWei(YR);
        
        // KK            
        String CommKey_Key = bleKey.getTmpCommKey();
        // The key is checked after the randoms are drawn. Without it, RetCode_NULL returns and
        // nothing is sent.
        if(CommKey_Key == null)
            return BleConstant.RetCode_NULL;
        byte[] ciphertext = AES.Encrypt(yr_date, SXLTools.hexStringToBytes(CommKey_Key));
        
        System.arraycopy(ciphertext, 0, m_b_Data, 8, ciphertext.length);
        
      
        cmd.setDataLen((28 + m_b_Data.length));
        cmd.setData(m_b_Data);
        // 计算签名数据
        cmd.genSigen();
        LogEx.i(LOG_TAG, "send data " + SXLTools.parseByte2HexStr(cmd.ToBytes()));
        // 发送命令包给dataSource
        IDevCmdPackage pkgRet = bleKey.getBleClient().SendCmdPackage(cmd, BleConstant.BLE_Send_TimeOut);
        if(pkgRet == null ){
            return BleConstant.RetCode_NULL;
        }else{
            LogEx.i(LOG_TAG, "pkgRet  " + SXLTools.parseByte2HexStr(pkgRet.ToBytes()));
            // The device code is returned unmapped, with no signature check.
            return pkgRet.getCMDRetCode();              
        }
    }
    
    /**
     * 发送静态码，DATA为 X1 与 X2 两段十六进制数据的拼接
     * @param bleKey
     * @param X1
     * @param X2
     * @return 应答包
     */
    
    public IDevCmdPackage setStaticCode(BleKey bleKey, String X1, String X2) throws Exception {
        LogEx.i(LOG_TAG,"sendStaticCode Begin");
        if(bleKey.getBleClient() == null){
            LogEx.i(LOG_TAG,"m_ds = null");
            return null;
        }
        // 准备发送命令包
        IDevCmdPackage cmd = bleKey.getEmptyPackage();
        int curCMDCode = BleConstant.CMD_SendStaticCode;
        
        cmd = cmd.setProtocolHead(curCMDCode, 0, bleKey.getEkeyID());
        // 处理发送命令包的DATA
        byte[] b =  SXLTools.parseHexStr2Byte(X1);
        byte[] b2 =  SXLTools.parseHexStr2Byte(X2);
        // Both strings are decoded with parseHexStr2Byte. DATA is X1's bytes followed directly by
        // X2's, so for example 4 and 6 bytes give 10 DATA bytes and a length of 38.
        byte[] bb = new byte[b.length+b2.length];      
        
        System.arraycopy(b, 0, bb, 0, b.length);
        System.arraycopy(b2, 0, bb, b.length, b2.length);
        cmd.setDataLen(28+bb.length);
        cmd.setData(bb);
        // 计算签名数据
        cmd.genSigen();
        LogEx.i(LOG_TAG, "send data " + SXLTools.parseByte2HexStr(cmd.ToBytes()));
        // 发送命令包给dataSource
        IDevCmdPackage pkgRet = bleKey.getBleClient().SendCmdPackage(cmd, BleConstant.BLE_Send_TimeOut);
        // The reply is returned without a null or signature check. "send success" is logged even
        // when the reply is null.
        LogEx.i(LOG_TAG, "send success");
        return pkgRet;
    }

    /**
     * 发送开关锁的关闭授权码
     * @param bleKey
     * @param CmdData 十六进制数据
     * @return 应答包
     * @throws Exception
     */
    public IDevCmdPackage sendAuthCloseCode(BleKey bleKey, String CmdData) throws Exception {
        LogEx.i(LOG_TAG,"sendAuthCloseCode Begin");
        if(bleKey.getBleClient() == null){
            LogEx.i(LOG_TAG,"m_ds = null");
            return null;
        }
        // 准备发送命令包
        IDevCmdPackage cmd = bleKey.getEmptyPackage();
        int curCMDCode = BleConstant.CMD_SendAuthCloseCode;

        cmd = cmd.setProtocolHead(curCMDCode, 0, bleKey.getEkeyID());
        // 处理发送命令包的DATA
        byte[] b = SXLTools.parseHexStr2Byte(CmdData);
        // The decoded bytes are copied into an array of the same size, so DATA equals the decoded
        // CmdData byte for byte.
        byte[] m_b_Data = new byte[b.length];
        System.arraycopy(b, 0, m_b_Data, 0, b.length);
        cmd.setDataLen(28 + m_b_Data.length);
        cmd.setData(m_b_Data);
        // 计算签名数据
        cmd.genSigen();
        LogEx.i(LOG_TAG, "send data " + SXLTools.parseByte2HexStr(cmd.ToBytes()));
        // 发送命令包给dataSource
        IDevCmdPackage pkgRet = bleKey.getBleClient().SendCmdPackage(cmd, BleConstant.BLE_Send_TimeOut);
        LogEx.i(LOG_TAG, "send success");
        // The raw reply is returned, which may be null and whose signature is unchecked.
        return pkgRet;
    }

    /**
     * 发送临时授权码
     * DATA共8字节：X3(4，逆序) + X4(4，逆序)
     * @param bleKey
     * @param X3
     * @param X4
     * @return 设备返回码，失败返回 RetCode_NULL
     */
    
    public int sendOTCCode(BleKey bleKey, String X3, String X4) throws Exception {
        LogEx.i(LOG_TAG,"sendOTCCode Begin");
        if(bleKey.getBleClient() == null){
            LogEx.i(LOG_TAG,"m_ds = null");
            return BleConstant.RetCode_NULL;
        }
        // 准备发送命令包
        IDevCmdPackage cmd = bleKey.getEmptyPackage();
        int curCMDCode = BleConstant.CMD_SendOTCCode;
        
        cmd = cmd.setProtocolHead(curCMDCode, 0, bleKey.getEkeyID());
        // 处理发送命令包的DATA
        byte[] dataX3 = new byte[8];
        // Layout: X3 reversed in bytes 0 to 3 and X4 reversed in bytes 4 to 7. Both are decimal
        // text, and Long.valueOf throws NumberFormatException otherwise.
        byte[] x3X =  SXLTools.LongToHex(Long.valueOf(X3), 4);

        dataX3[0] = x3X[3];
        dataX3[1] = x3X[2];
        dataX3[2] = x3X[1];
        dataX3[3] = x3X[0];
        byte[] x4X =  SXLTools.LongToHex(Long.valueOf(X4), 4);
        dataX3[4] = x4X[3];
        dataX3[5] = x4X[2];
        dataX3[6] = x4X[1];
        dataX3[7] = x4X[0];
        
               
        // 36 = 28 + 8.
        cmd.setDataLen(28 + dataX3.length);
        cmd.setData(dataX3);
        // 计算签名数据
        cmd.genSigen();
        LogEx.i(LOG_TAG, "send data " + SXLTools.parseByte2HexStr(cmd.ToBytes()));
        // 发送命令包给dataSource
        IDevCmdPackage pkgRet = bleKey.getBleClient().SendCmdPackage(cmd, BleConstant.BLE_Send_TimeOut);
        LogEx.i(LOG_TAG, "send success");
        // No signature check. A null reply gives RetCode_NULL; any other reply gives its device
        // code.
        if(pkgRet == null ){
            return BleConstant.RetCode_NULL;
        }else{
            return pkgRet.getCMDRetCode();
        }                
    }

    /**
     * 发送预发临时授权码
     * DATA共4字节：X5(4，逆序)
     * @param bleKey
     * @param X5
     * @return 设备返回码，失败返回 RetCode_NULL
     */

    public int sendPreOTCCode(BleKey bleKey, String X5) throws Exception {
        LogEx.i(LOG_TAG,"sendOTCCode Begin");
        if(bleKey.getBleClient() == null){
            LogEx.i(LOG_TAG,"m_ds = null");
            return BleConstant.RetCode_NULL;
        }
        // 准备发送命令包
        IDevCmdPackage cmd = bleKey.getEmptyPackage();
        int curCMDCode = BleConstant.CMD_SendPreOTCCode;

        cmd = cmd.setProtocolHead(curCMDCode, 0, bleKey.getEkeyID());
        // 处理发送命令包的DATA
        byte[] datax5 = new byte[4];
        // DATA is X5 in four bytes with LongToHex's order reversed. If LongToHex yields 00 00 01
        // 00 for 256, DATA is 00 01 00 00.
        byte[] x5x =  SXLTools.LongToHex(Long.valueOf(X5), 4);
        datax5[0] = x5x[3];
        datax5[1] = x5x[2];
        datax5[2] = x5x[1];
        datax5[3] = x5x[0];

        // 32 = 28 + 4.
        cmd.setDataLen(28 + datax5.length);
        cmd.setData(datax5);
        // 计算签名数据
        cmd.genSigen();
        LogEx.i(LOG_TAG, "send data " + SXLTools.parseByte2HexStr(cmd.ToBytes()));
        // 发送命令包给dataSource
        IDevCmdPackage pkgRet = bleKey.getBleClient().SendCmdPackage(cmd, BleConstant.BLE_Send_TimeOut);
        LogEx.i(LOG_TAG, "send success");
        if(pkgRet == null ){
            return BleConstant.RetCode_NULL;
        }else{
            return pkgRet.getCMDRetCode();
        }
    }
    /**
     * 请求上传锁日志
     * @return 验签通过的应答包，失败返回null
     */
    public IDevCmdPackage requestUpLockLog(BleKey bleKey) {
        LogEx.i(LOG_TAG,"requestUpLockLog Begin");
        if(bleKey.getBleClient() == null){
            LogEx.i(LOG_TAG,"m_ds = null");
            return null;
        }
        // 准备发送命令包
        IDevCmdPackage cmd = bleKey.getEmptyPackage();
        int curCMDCode = BleConstant.CMD_REQ_UP_LOCKLOG;
        
        cmd = cmd.setProtocolHead(curCMDCode, 0, bleKey.getEkeyID());
        // 处理发送命令包的DATA
        byte[]  m_b_Data =  new byte[2];
        //  空的
               
        cmd.setDataLen(4 + 26);
        cmd.setData(m_b_Data);
        // 计算签名数据
        cmd.genSigen();
        LogEx.i(LOG_TAG, "send data " + SXLTools.parseByte2HexStr(cmd.ToBytes()));
        // 发送命令包给dataSource
        IDevCmdPackage pkgRet = null;
		// The method declares no checked exception. A send failure is caught, its stack trace
		// printed, and the flow continues with a null reply.
		try {
			pkgRet = bleKey.getBleClient().SendCmdPackage(cmd, BleConstant.BLE_Send_TimeOut);
		} catch (Exception e) {
			e.printStackTrace();
		}
        LogEx.i(LOG_TAG, "send success");
        // Null is returned alike for a missing client, a failed send, no reply or a bad signature.
        if(pkgRet == null ){
            return null;
        }else{
            // 对返回进行验签
            if(pkgRet.checkGetMesSign() == false){
                LogEx.e(LOG_TAG, " GetLockInfo get return sign error!!! ");
                return null;               
            }else{
                return pkgRet;
            }
        }
    	
    }
    
    /**
     * 开始升级锁具
     * DATA共38字节：密钥部分1(16) + 密钥部分2(16) + 页数(2，逆序) + 校验和(4，逆序)
     * @param bleKey
     * @param X1
     * @param X2
     * @return 成功返回 RetCode_Success，失败返回 RetCode_NULL 或设备返回码
     * @throws Exception
     */

    public int OpenUpdateLock(BleKey bleKey, String X1, String X2, int pageCount, long checkSum) throws Exception {
        LogEx.i(LOG_TAG,"OpenUpdateLock Begin");
        if(bleKey.getBleClient() == null){
            LogEx.i(LOG_TAG,"m_ds = null");
            return BleConstant.RetCode_NULL;
        }
        // 准备发送命令包
        IDevCmdPackage cmd = bleKey.getEmptyPackage();
        int curCMDCode = BleConstant.CMD_UpdateOpen;

        cmd = cmd.setProtocolHead(curCMDCode, 0, bleKey.getEkeyID());
        // 处理发送命令包的DATA
        byte[] m_b_Data = new byte[16+16+2+4];   
        byte[] fixKey = BleConstant.FixKey_For_Updatelock.getBytes();
        byte[] keyPart1 = SXLTools.hexStringToBytes(X1);
        byte[] keyPart2 = SXLTools.hexStringToBytes(X2);
        // The page count is sent as 2 bytes with its order swapped from IntToHex; the checksum as
        // 4 bytes reversed from LongToHex.
        byte[] pageNo = SXLTools.IntToHex(pageCount, 2);        
        byte[] pageNo2 = new byte[2];
        pageNo2[0] = pageNo[1];
        pageNo2[1] = pageNo[0];
        byte[] checkSumBytes = SXLTools.LongToHex(checkSum, 4);
        byte[] checkSumLE = new byte[4];
        checkSumLE[0] = checkSumBytes[3];
        checkSumLE[1] = checkSumBytes[2];
        checkSumLE[2] = checkSumBytes[1];
        checkSumLE[3] = checkSumBytes[0];

        // Layout is key part 1 at 0 to 15, key part 2 at 16 to 31, page count at 32 and 33, and
        // checksum at 34 to 37. Each key part must decode to at least 16 bytes.
        System.arraycopy(keyPart1, 0, m_b_Data, 0, 16);
        System.arraycopy(keyPart2, 0, m_b_Data, 16, 16);
        System.arraycopy(pageNo2, 0, m_b_Data, 32, 2);
        System.arraycopy(checkSumLE, 0, m_b_Data, 34, 4);
        // 66 = 28 + 38.
        cmd.setDataLen(28 + m_b_Data.length);
        cmd.setData(m_b_Data);
        // 计算签名数据
        cmd.genSigen();
        // 发送命令包给dataSource
        IDevCmdPackage pkgRet = bleKey.getBleClient().SendCmdPackage(cmd, BleConstant.BLE_Send_TimeOut);
        if(pkgRet == null ){
            return BleConstant.RetCode_NULL;
        }else{
            // 对返回进行验签
            if(pkgRet.checkGetMesSign() == false){
                LogEx.i(LOG_TAG, " OpenUpdateLock get return sign error!!");
                return BleConstant.RetCode_NULL;               
            }else{
                // 验签成功
                if(pkgRet.getCMDRetCode() == 0x00){
                    // Reached only after the signature passes. Code 0 maps to RetCode_Success; any
                    // other device code is returned for the caller to interpret.
                    return BleConstant.RetCode_Success;
                }else{                
                    // 返回各种错误状态信息
                    return pkgRet.getCMDRetCode();
                }
            }                 
            
        }   
    	
    }
    
    /**
     * 发送锁具升级固件
     * 功能：把升级文件的一个页传输到锁具。
     * @param bleKey
     * @param Page    页号
     * @param Data     锁具升级文件的一页内容，256 bytes
     * @return 成功返回 RetCode_Success，失败返回 RetCode_NULL 或设备返回码
     */
    public int SendLockUpdate(BleKey bleKey, int Page, byte[] Data, long checkSum) throws Exception {
        LogEx.i(LOG_TAG,"SendLockUpdate Begin");
        if(bleKey.getBleClient() == null){
            LogEx.i(LOG_TAG,"m_ds = null");
            return BleConstant.RetCode_NULL;
        }
        // 准备发送命令包
        IDevCmdPackage cmd = bleKey.getEmptyPackage();
        int curCMDCode = BleConstant.CMD_SendLockUpdate;

        cmd = cmd.setProtocolHead(curCMDCode, 0, bleKey.getEkeyID());
        // 处理发送命令包的DATA
        byte[] m_b_Data = new byte[2+256+4];   
        // 页号
        byte[] pageNo = SXLTools.IntToHex(Page, 2);        
        // Only the first two of the four bytes are filled, and only those two are copied. This
        // swaps IntToHex's order, so if IntToHex gives 00 05 for page 5, DATA starts 05 00.
        byte[] pageNo2 = new byte[4];
        pageNo2[0] = pageNo[1];
        pageNo2[1] = pageNo[0];
        // 校验和
        byte[] checkSumBytes = SXLTools.LongToHex(checkSum, 4);
        byte[] checkSumLE = new byte[4];
        checkSumLE[0] = checkSumBytes[3];
        checkSumLE[1] = checkSumBytes[2];
        checkSumLE[2] = checkSumBytes[1];
        checkSumLE[3] = checkSumBytes[0];

        System.arraycopy(pageNo2, 0, m_b_Data, 0, 2);
        // Data must hold at least 256 bytes. Only the first 256 are sent, and a shorter array
        // makes arraycopy throw.
        System.arraycopy(Data, 0, m_b_Data, 2, 256); 
        // Layout is page at 0 and 1, firmware page at 2 to 257, and checksum at 258 to 261: 262
        // DATA bytes, length 290.
        System.arraycopy(checkSumLE, 0, m_b_Data, 258, 4);
        
        cmd.setDataLen(28 + m_b_Data.length);
        cmd.setData(m_b_Data);
        // 计算签名数据
        cmd.genSigen();
        // 发送命令包给dataSource
        IDevCmdPackage pkgRet = bleKey.getBleClient().SendCmdPackage(cmd, BleConstant.BLE_Send_TimeOut);
        if(pkgRet == null ){
            return BleConstant.RetCode_NULL;
        }else{
            // 对返回进行验签
            if(pkgRet.checkGetMesSign() == false){
                LogEx.i(LOG_TAG, " OpenUpdateLock get return sign error!!");
                return BleConstant.RetCode_NULL;               
            }else{
                // 验签成功
                if(pkgRet.getCMDRetCode() == 0x00){
                    // Same mapping as OpenUpdateLock: 0 after a good signature is RetCode_Success,
                    // and any other code is returned.
                    return BleConstant.RetCode_Success;
                }else{                
                    // 返回各种错误状态信息
                    return pkgRet.getCMDRetCode();
                }
            }                 
            
        }   
    	
    }

    /**
     * 获取钥匙参数与所连锁的信息，解析后通过事件回调上报
     * @return 锁信息，失败返回null
     */

    public BleLock getKeyAndLockInfo(BleKey bleKey){
        LogEx.i(LOG_TAG,"getKeyAndLockInfo Begin");
        if(bleKey.getBleClient() == null){
            LogEx.i(LOG_TAG,"m_ds = null");
            return null;
        }
        // 准备发送命令包
        IDevCmdPackage cmd = bleKey.getEmptyPackage();
        int curCMDCode = BleConstant.CMD_KEY_LOCK_DEVICEINFO;

        cmd = cmd.setProtocolHead(curCMDCode, 0, bleKey.getEkeyID());
        // 处理发送命令包的DATA
        byte[]  m_b_Data =  new byte[2];
        //  空的

        cmd.setDataLen(4 + 26);
        cmd.setData(m_b_Data);
        // 计算签名数据
        cmd.genSigen();
        LogEx.i(LOG_TAG, "send data " + SXLTools.parseByte2HexStr(cmd.ToBytes()));
        // 发送命令包给dataSource
        IDevCmdPackage pkgRet = null;
        // Send failures are caught and printed, so they reach the caller only as a null return.
        try {
            pkgRet = bleKey.getBleClient().SendCmdPackage(cmd, BleConstant.BLE_Send_TimeOut);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogEx.i(LOG_TAG, "send success");
        if(pkgRet == null ){
            return null;
        }else{

            // 对返回进行验签
            if(pkgRet.checkGetMesSign() == false){
                LogEx.e(LOG_TAG, " GetLockInfo get return sign error!!! ");
                return null;
            }else{
                // Requires code 0 and at least 25 DATA bytes, the same layout setupTime parses.
                // Anything else returns null without raising an event.
                if (pkgRet.getCMDRetCode() == 0 && pkgRet.getData().length > 24) {

                    LogEx.i(LOG_TAG,"m_ds = null");
                    LogEx.d(LOG_TAG, "pkgRet.getCMDRetCode()= " + pkgRet.getCMDRetCode());
                    // Bytes 0 to 12 are read exactly as in setupTime, and write the same voltage
                    // and key settings.
                    bleKey.getBleClient().getBleBrocast().setVoltage(pkgRet.getData()[0]);
                    String keyMode = SXLTools.byteToBit(pkgRet.getData()[1]);
                    bleKey.setKeyMode(keyMode);
                    bleKey.setHummerSwitch("" + keyMode.charAt(6));
                    bleKey.setEkeyUnlockType("" + keyMode.charAt(5));
                    bleKey.setEkeyLockType("" + keyMode.charAt(4));
                    bleKey.setLockRouse("" + keyMode.charAt(3));
                    bleKey.setRouseType("" + keyMode.charAt(2));
                    bleKey.setPressMode("" + keyMode.charAt(1));
                    bleKey.setLockAuth("" + keyMode.charAt(0));
                    LogEx.d(LOG_TAG, "key mode = " + keyMode);
                    LogEx.d(LOG_TAG, "HummerSwitch = " + bleKey.getHummerSwitch());
                    LogEx.d(LOG_TAG, "EkeyUnlockType = " + bleKey.getEkeyUnlockType());
                    LogEx.d(LOG_TAG, "EkeyLockType = " + bleKey.getEkeyLockType());
                    LogEx.d(LOG_TAG, "LockRouse = " + bleKey.getLockRouse());
                    LogEx.d(LOG_TAG, "RouseType = " + bleKey.getRouseType());
                    LogEx.d(LOG_TAG, "PressConfirm = " + bleKey.getPressMode());
                    LogEx.d(LOG_TAG, "LockAuth = " + bleKey.getLockAuth());

                    bleKey.setBleTimeOver(""
                            + SXLTools.byteToInt(new byte[] { pkgRet.getData()[2] }));
                    LogEx.d(LOG_TAG, "ble over time = " + bleKey.getBleTimeOver());
                    bleKey.setOfflineKey(""
                            + SXLTools.byteToInt(new byte[] { pkgRet.getData()[3] }));
                    LogEx.d(LOG_TAG, "keyoffline = " + bleKey.getOfflineKey());
                    bleKey.setOffLineLogNum(""
                            + SXLTools.byteToInt(new byte[] { pkgRet.getData()[4] }));
                    LogEx.d(LOG_TAG,
                            "OffLineLogNum = " + bleKey.getOffLineLogNum());
                    byte keyRandom[] = new byte[4];
                    keyRandom[3] = pkgRet.getData()[5];
                    keyRandom[2] = pkgRet.getData()[6];
                    keyRandom[1] = pkgRet.getData()[7];
                    keyRandom[0] = pkgRet.getData()[8];
                    bleKey.setTmpCommKeyRandom(""
                            + SXLTools.bytesToLong(keyRandom, 0));
                    LogEx.d(LOG_TAG,"keyRandom = " + bleKey.getTmpCommKeyRandom());
                    // 锁ID
                    byte lockID[] = new byte[4];
                    lockID[3] = pkgRet.getData()[9];
                    lockID[2] = pkgRet.getData()[10];
                    lockID[1] = pkgRet.getData()[11];
                    lockID[0] = pkgRet.getData()[12];
                    long lockid = SXLTools.bytesToLong(lockID, 0);
                    LogEx.d(LOG_TAG,"lockid = " + lockid );
                    // 锁类型
                    int locktype = SXLTools
                            .byteToInt(new byte[] { pkgRet.getData()[13] });
                    // The lock type comes from byteToInt instead of setupTime's 0x0ff mask, and no
                    // lock status is derived from it.
                    LogEx.d(LOG_TAG,"locktype = " + locktype);
                    // 锁状态
                    String lockM = SXLTools.byteToBit(pkgRet.getData()[14]);
                    LogEx.d(LOG_TAG,"lockM = " + lockM);
                    byte lockRandom[] = new byte[4];
                    lockRandom[3] = pkgRet.getData()[15];
                    lockRandom[2] = pkgRet.getData()[16];
                    lockRandom[1] = pkgRet.getData()[17];
                    lockRandom[0] = pkgRet.getData()[18];
                    // The lock random and close code stay plain decimal text without six-digit
                    // padding; for example, 4521 stays "4521".
                    long lockrandom = SXLTools.bytesToLong(
                            lockRandom, 0);
                    LogEx.d(LOG_TAG,"lockRandom = " + lockrandom);
                    byte closeRandom[] = new byte[4];
                    closeRandom[3] = pkgRet.getData()[19];
                    closeRandom[2] = pkgRet.getData()[20];
                    closeRandom[1] = pkgRet.getData()[21];
                    closeRandom[0] = pkgRet.getData()[22];
                    long closerandom = SXLTools.bytesToLong(
                            closeRandom, 0);
                    LogEx.d(LOG_TAG,"CloseRand = " + closerandom);
                    int fixde = SXLTools
                            .byteToInt(new byte[] { pkgRet.getData()[23] });
                    LogEx.d(LOG_TAG,"fixde = " + fixde);
                    byte senSorStatus = pkgRet.getData()[24];
                    LogEx.d(LOG_TAG,"SensorStatus = " + SXLTools.byteToBit(senSorStatus));
                    // The event goes to BLE_DEVICEINFO_REPLY with the client's MAC address, and
                    // the same BleLock is returned to the caller.
                    if (lockid > 0) {

                        BleLock l = new BleLock();
                        l.setLockNo(lockid + "");
                        l.setLinkedStatus(1);
                        l.setCloseCode(closerandom + "");
                        l.setLockRandom(lockrandom + "");
                        l.setLockMode(lockM);
                        l.setLogNum(pkgRet.getData()[4] + "");
                        l.setSensorStatus(SXLTools.byteToBit(senSorStatus));
                        l.setLockType(locktype + "");
                        // 发送事件：验签成功
                        BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_DEVICEINFO_REPLY, 0, l,
                                bleKey.getBleClient().getMacAddr());
                        return l;
                    } else {
                        // In the unlinked case, the lock number keeps the raw ID text, and the
                        // close code and lock random are empty strings rather than "0".
                        BleLock l = new BleLock();
                        l.setLockNo(lockid + "");
                        l.setLinkedStatus(0);
                        l.setCloseCode("");
                        l.setLockRandom("");
                        l.setLockMode("0");
                        l.setLogNum("0");
                        l.setSensorStatus("0");
                        l.setLockType("0");
                        // 发送事件：验签成功
                        BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.BLE_DEVICEINFO_REPLY, 0, l,
                                bleKey.getBleClient().getMacAddr());
                        return l;
                    }
                } else {
                    // Covers both a nonzero device code and DATA shorter than 25 bytes.
                    LogEx.d(LOG_TAG,"linked lock is null");
                    return null;
                }
            }


        }
    }


    
    
    /**
     * 发送预发临时授权因子，DATA为 X 的十六进制数据
     * @param bleKey
     * @param uuid
     * @param X
     * @return 设备返回码，失败返回 RetCode_NULL
     */
 public int setPreisueOTCFactor(BleKey bleKey, String uuid, String X) throws Exception {
        LogEx.i(LOG_TAG,"sendOTCCode Begin");
        if(bleKey.getBleClient() == null){
            LogEx.i(LOG_TAG,"m_ds = null");
            return BleConstant.RetCode_NULL;
        }
        IDevCmdPackage cmd = bleKey.getEmptyPackage();
		// 命令类型编号
		int curCMDCode = BleConstant.CMD_SendPreOtcFactor;
		cmd = cmd.setProtocolHead(curCMDCode, 0, bleKey.getEkeyID());
		// X is decoded from hex and sent as the whole DATA, with no hashing or length check, so
		// the package length follows X's size.
		byte[] m_b_Data = SXLTools.hexStringToBytes(X);
		LogEx.d(LOG_TAG," ---  " + m_b_Data.length);
		cmd.setDataLen( 28 + m_b_Data.length);
		cmd.setData(m_b_Data);
		// 计算签名数据
		cmd.genSigen();
        LogEx.i(LOG_TAG, "send data " + SXLTools.parseByte2HexStr(cmd.ToBytes()));
        // 发送命令包给dataSource
        IDevCmdPackage pkgRet = bleKey.getBleClient().SendCmdPackage(cmd, BleConstant.BLE_Send_TimeOut);
        LogEx.i(LOG_TAG, "send success");
        if(pkgRet == null ){
            return BleConstant.RetCode_NULL;
        }else{          
            // No signature check; the device code is returned unmapped.
            return pkgRet.getCMDRetCode();
        }                
    }

    /**
     * 获得临时随机码
     * @return 应答包，失败返回null
     */
    public IDevCmdPackage getTmpRandom(BleKey bleKey) throws Exception {
        LogEx.i(LOG_TAG,"getTmpRandom Begin");
        if(bleKey.getBleClient() == null){
            LogEx.i(LOG_TAG,"m_ds = null");
            return null;
        }
        IDevCmdPackage cmd = bleKey.getEmptyPackage();
		// 命令类型编号
		int curCMDCode = BleConstant.CMD_GETTMPRANDOM;
		cmd = cmd.setProtocolHead(curCMDCode, 0, bleKey.getEkeyID());
		// Empty two-byte DATA, like the other query commands. The reply is returned without a
		// signature check.
		byte[] m_b_Data = new byte[2];
		cmd.setDataLen( 4 + 26);
		cmd.setData(m_b_Data);
		// 计算签名数据
		cmd.genSigen();
        LogEx.i(LOG_TAG, "getTmpRandom " + SXLTools.parseByte2HexStr(cmd.ToBytes()));
        // 发送命令包给dataSource
        IDevCmdPackage pkgRet = bleKey.getBleClient().SendCmdPackage(cmd, BleConstant.BLE_Send_TimeOut);
        LogEx.i(LOG_TAG, "send success");
        if(pkgRet == null ){
            return null;
        }else{
            return pkgRet;
        }                
    }
    /**
     * 发送静态码，DATA为 CmdData 的十六进制数据
     * @param bleKey
     * @param CmdData
     * @return 应答包
     * @throws Exception
     */
    public IDevCmdPackage sendStaticCode(BleKey bleKey, String CmdData) throws Exception {
        LogEx.i(LOG_TAG,"selectDeviceInfo Begin");
        if(bleKey.getBleClient() == null){
            LogEx.i(LOG_TAG,"m_ds = null");
            return null;
        }
        IDevCmdPackage cmd = bleKey.getEmptyPackage();
		// 命令类型编号
		int curCMDCode = BleConstant.CMD_SendStaticCode;
		cmd = cmd.setProtocolHead(curCMDCode, 0, bleKey.getEkeyID());
		// Same command code as setStaticCode, but one hex string forms the entire DATA.
		byte[] m_b_Data = SXLTools.parseHexStr2Byte(CmdData);
		cmd.setDataLen( 28 + m_b_Data.length);
		cmd.setData(m_b_Data);
		// 计算签名数据
		cmd.genSigen();
        LogEx.i(LOG_TAG, "send data " + SXLTools.parseByte2HexStr(cmd.ToBytes()));
        // 发送命令包给dataSource
        IDevCmdPackage pkgRet = bleKey.getBleClient().SendCmdPackage(cmd, BleConstant.BLE_Send_TimeOut);
        LogEx.i(LOG_TAG, "send success");
        // The reply is returned without a null or signature check.
        return pkgRet;
     
    }

    /**
     * 查询所有离线密码
     * @return 应答包
     * @throws Exception 
     */
    public IDevCmdPackage selectOfflinePwd(BleKey bleKey) throws Exception {
		LogEx.i(LOG_TAG, "sendAuthCloseCode Begin");
		if (bleKey.getBleClient() == null) {
			LogEx.i(LOG_TAG, "m_ds = null");
			return null;
		}
		// 准备发送命令包
		IDevCmdPackage cmd = bleKey.getEmptyPackage();
		
		int curCMDCode = BleConstant.CMD_SelectAllOFFlinePwd;
		
		cmd = cmd.setProtocolHead(curCMDCode, 0, bleKey.getEkeyID());
		// 处理发送命令包的DATA
		byte[] m_b_Data = new byte[2];
		// Empty two-byte DATA; 30 = 28 + 2.
		cmd.setDataLen(4 + 26);
		cmd.setData(m_b_Data);
		// 计算签名数据
		cmd.genSigen();
		LogEx.i(LOG_TAG, "send data " + SXLTools.parseByte2HexStr(cmd.ToBytes()));
		// 发送命令包给dataSource
		IDevCmdPackage pkgRet = bleKey.getBleClient().SendCmdPackage(cmd, BleConstant.BLE_Send_TimeOut);
		LogEx.i(LOG_TAG, "send success");
		// Returns the raw reply, possibly null, with no signature check.
		return pkgRet;

	}
 
    /**
     * 获取固件版本
     * @param bleKey
     * @return 应答包
     * @throws Exception
     */
    public IDevCmdPackage getDeviceVersion(BleKey bleKey) throws Exception {
		LogEx.i(LOG_TAG, "selectDeviceInfo Begin");
		if (bleKey.getBleClient() == null) {
			LogEx.i(LOG_TAG, "m_ds = null");
			return null;
		}
		// 准备发送命令包
		IDevCmdPackage cmd = bleKey.getEmptyPackage();
		
		int curCMDCode = BleConstant.CMD_GETDeviceVersion;
		
		cmd = cmd.setProtocolHead(curCMDCode, 0, bleKey.getEkeyID());
		// 处理发送命令包的DATA
		byte[] m_b_Data = new byte[2];
		cmd.setDataLen(4 + 26);
		cmd.setData(m_b_Data);
		// 计算签名数据
		cmd.genSigen();
		LogEx.i(LOG_TAG, "send data " + SXLTools.parseByte2HexStr(cmd.ToBytes()));
		// 发送命令包给dataSource
		IDevCmdPackage pkgRet = bleKey.getBleClient().SendCmdPackage(cmd, BleConstant.BLE_Send_TimeOut);
		LogEx.i(LOG_TAG, "send success");
		// The raw reply is returned, and reading the version from it is left to the caller.
		return pkgRet;
	}
    
    /**
     * 获取EKEY信息
     * @param bleKey
     * @return 应答包，失败返回null
     * @throws Exception
     */
    public IDevCmdPackage getKeyInfo(BleKey bleKey) throws Exception {
        LogEx.i(LOG_TAG,"sendOTCCode Begin");
        if(bleKey.getBleClient() == null){
            LogEx.i(LOG_TAG,"m_ds = null");
            return null;
        }
        // 准备发送命令包
        IDevCmdPackage cmd = bleKey.getEmptyPackage();
		// 命令类型编号
		int curCMDCode = BleConstant.CMD_GETKeyInfo;
		cmd = cmd.setProtocolHead(curCMDCode, 0, bleKey.getEkeyID());
		byte[] m_b_Data = new byte[2];
		cmd.setDataLen( 4 + 26);
		cmd.setData(m_b_Data);
		// 计算签名数据
		cmd.genSigen();
        LogEx.i(LOG_TAG, "send data " + SXLTools.parseByte2HexStr(cmd.ToBytes()));
        // 发送命令包给dataSource
        IDevCmdPackage pkgRet = bleKey.getBleClient().SendCmdPackage(cmd, BleConstant.BLE_Send_TimeOut);
        LogEx.i(LOG_TAG, "send success");
        if(pkgRet == null ){
            return null;
        }else{
            // Returned without a signature check.
            return pkgRet;                
        }                
    }


    /**
     * 配置零位校准锁参数
     * DATA为空
     */
    public IDevCmdPackage recordLockFixDeg(BleKey bleKey) throws Exception {
        LogEx.i(LOG_TAG,"recordLockFixDeg Begin");
        if(bleKey.getBleClient() == null){
            LogEx.i(LOG_TAG,"m_ds = null");
            return null;
        }
        IDevCmdPackage cmd = bleKey.getEmptyPackage();
		// 命令类型编号
		int curCMDCode = BleConstant.CMD_RECORD_FIXDEG;
		cmd = cmd.setProtocolHead(curCMDCode, 0, bleKey.getEkeyID());
		// DATA is two zero bytes, matching the other empty commands.
		byte[] m_b_Data = new byte[2];
		cmd.setDataLen( 4 + 26);
		cmd.setData(m_b_Data);
		// 计算签名数据
		cmd.genSigen();
        LogEx.i(LOG_TAG, "send data " + SXLTools.parseByte2HexStr(cmd.ToBytes()));
        // 发送命令包给dataSource
        IDevCmdPackage pkgRet = bleKey.getBleClient().SendCmdPackage(cmd, BleConstant.BLE_Send_TimeOut);
        LogEx.i(LOG_TAG, "send success");
        if(pkgRet == null ){
            return null;
        }else{
            return pkgRet;                
        }
    }

    /**
     * 设置临时通讯密钥有效期
     * DATA共24字节：有效期(4) + SHA1(有效期 + CommKey)
     * @param bleKey
     * @param validTime 十六进制的有效期
     * @return 应答包，失败返回null
     * @throws Exception
     */
    public IDevCmdPackage setTmpCommkeyLifecycle(BleKey bleKey, String validTime) throws Exception {
        LogEx.i(LOG_TAG,"setOffLineVaildTime Begin");
        if(bleKey.getBleClient() == null){
            LogEx.i(LOG_TAG,"m_ds = null");
            return null;
        }
        IDevCmdPackage cmd = bleKey.getEmptyPackage();
		// 命令类型编号
		int curCMDCode = BleConstant.CMD_SETOFFLINE_VAILDTime;
		cmd = cmd.setProtocolHead(curCMDCode, 0, bleKey.getEkeyID());
		// validTime is decoded from hex into the front of a 24-byte DATA. Only its first 4 bytes
		// are hashed, and bytes 4 to 23 are then written over by the digest.
		byte[] b = SXLTools.parseHexStr2Byte(validTime);
		byte[] m_b_Data = new byte[24];
		System.arraycopy(b, 0, m_b_Data, 0, b.length);
		String CommKey_Key = bleKey.getTmpCommKey();
		// A missing key returns null, the same value as a missing client or no reply.
		if (CommKey_Key == null) {
			return null;
		}
		byte[] CHMbuf2 = SXLTools.hexStringToBytes(CommKey_Key);
		// The 20-byte hash input is 4 validity bytes plus 16 key bytes.
		byte[] SHA1data2 = new byte[20];
		SHA1data2[0] = m_b_Data[0];
		SHA1data2[1] = m_b_Data[1];
		SHA1data2[2] = m_b_Data[2];
		SHA1data2[3] = m_b_Data[3];
		System.arraycopy(CHMbuf2, 0, SHA1data2, 4, CHMbuf2.length);
		byte[] CHM2 = SHA1.Sha1ForDevice(SHA1data2);
		// The 20-byte digest fills bytes 4 to 23, the rest of DATA.
		System.arraycopy(CHM2, 0, m_b_Data, 4, CHM2.length);
		cmd.setDataLen( 28 + m_b_Data.length);
		cmd.setData(m_b_Data);
		// 计算签名数据
		cmd.genSigen();
        LogEx.i(LOG_TAG, "send data " + SXLTools.parseByte2HexStr(cmd.ToBytes()));
        // 发送命令包给dataSource
        IDevCmdPackage pkgRet = bleKey.getBleClient().SendCmdPackage(cmd, BleConstant.BLE_Send_TimeOut);
        LogEx.i(LOG_TAG, "send success");
        // The raw reply is returned, with no signature check.
        return pkgRet;
    }

    /**
     * 设置钥匙参数
     * DATA共22字节：钥匙模式(1) + 蓝牙超时时间(1) + SHA1(前2字节 + CommKey)
     * @param bleKey
     * @param keyMode 钥匙模式
     * @param timeOver 蓝牙超时时间
     * @return 应答包，失败返回null
     * @throws Exception
     */
    public IDevCmdPackage setKeyParams(BleKey bleKey, int keyMode, String timeOver) throws Exception {
        LogEx.i(LOG_TAG,"setKeyParams Begin  keyMode = " + keyMode + " TimeOver =  " + timeOver + "  ");
        if(bleKey.getBleClient() == null){
            LogEx.i(LOG_TAG,"m_ds = null");
            return null;
        }
        IDevCmdPackage cmd = bleKey.getEmptyPackage();
		// 命令类型编号
		int curCMDCode = BleConstant.CMD_KEY_SETPARAMS;
		cmd = cmd.setProtocolHead(curCMDCode, 0, bleKey.getEkeyID());
		byte[] m_b_Data = new byte[22];
		// Each parameter shrinks to one byte: the element at index 3 of intToBytes2's result.
		// timeOver must be decimal text, or Integer.valueOf throws NumberFormatException.
		m_b_Data[0] = SXLTools.intToBytes2(keyMode)[3];
		m_b_Data[1] = SXLTools.intToBytes2(Integer.valueOf(timeOver))[3];
		String CommKey_Key = bleKey.getTmpCommKey();
		// Returns null without sending when no temporary key is set.
		if (CommKey_Key == null) {
			return null;
		}
		byte[] CHMbuf2 = SXLTools.hexStringToBytes(CommKey_Key);
		// 18 = 2 parameter bytes + 16 key bytes. The 20-byte digest then fills DATA bytes 2 to 21.
		byte[] SHA1data2 = new byte[18];
		SHA1data2[0] = m_b_Data[0];
		SHA1data2[1] = m_b_Data[1];
		System.arraycopy(CHMbuf2, 0, SHA1data2, 2, CHMbuf2.length);
		byte[] CHM2 = SHA1.Sha1ForDevice(SHA1data2);
		System.arraycopy(CHM2, 0, m_b_Data, 2, CHM2.length);
		cmd.setDataLen( 28 + m_b_Data.length);
		cmd.setData(m_b_Data);
		// 计算签名数据
		cmd.genSigen();
        LogEx.i(LOG_TAG, "send data " + SXLTools.parseByte2HexStr(cmd.ToBytes()));
        // 发送命令包给dataSource
        IDevCmdPackage pkgRet = bleKey.getBleClient().SendCmdPackage(cmd, BleConstant.BLE_Send_TimeOut);
        LogEx.i(LOG_TAG, "send success");
        return pkgRet;
    }



    /**
     * 获取锁信息：锁ID、初始化状态、锁模式、版本、锁状态、CLT状态
     * @param bleKey
     * @return 锁信息，失败返回null
     * @throws Exception
     */
    public BleLock getLockInfo(BleKey bleKey) throws Exception {
		LogEx.i(LOG_TAG, "GetLockInfo Begin");
		if (bleKey.getBleClient() == null) {
			LogEx.i(LOG_TAG, "m_ds = null");
			return null;
		}
		// 准备发送命令包
		IDevCmdPackage cmd = bleKey.getEmptyPackage();

		int curCMDCode = BleConstant.CMD_GetLockInfo;

		cmd = cmd.setProtocolHead(curCMDCode, 0, bleKey.getEkeyID());
		// 处理发送命令包的DATA
		byte[] m_b_Data = new byte[2];
		cmd.setDataLen(4 + 26);
		cmd.setData(m_b_Data);
		// 计算签名数据
		cmd.genSigen();
		LogEx.i(LOG_TAG, "m_ds = null");
		// 发送命令包给dataSource
		IDevCmdPackage pkgRet = bleKey.getBleClient().SendCmdPackage(cmd, BleConstant.BLE_Send_TimeOut);
		LogEx.i(LOG_TAG, "m_ds = null");
		if (pkgRet == null) {

			return null;
		} else {
			// 处理返回包
			// 对返回进行验签
			if (pkgRet.checkGetMesSign() == false) {
				LogEx.e(LOG_TAG, " GetLockInfo get return sign error!!! ");
				return null;
			} else {
				// Requires code 0 and at least 12 DATA bytes, since indices 0 to 11 are read;
				// otherwise null.
				if (pkgRet.getCMDRetCode() == 0 && pkgRet.getData().length > 11) {
					LogEx.i(LOG_TAG, "m_ds = null");
					BleLock lock = new BleLock();
					// 锁ID
					byte lockID[] = new byte[4];
					// The lock ID in bytes 0 to 3 is reversed before bytesToLong, as in the other
					// reply parsers.
					lockID[3] = pkgRet.getData()[0];
					lockID[2] = pkgRet.getData()[1];
					lockID[1] = pkgRet.getData()[2];
					lockID[0] = pkgRet.getData()[3];
					lock.setLockNo(SXLTools.bytesToLong(lockID, 0)+"");
					// The init status is the signed byte as decimal text, so 0x01 gives "1".
					lock.setInitStatus(pkgRet.getData()[4]+"");
					
					String lockMode = SXLTools
							.byteToBit(pkgRet.getData()[5]);
					lock.setLockMode(lockMode);
					
					// The version text is byte 7, a dot, byte 6, a space, then byte 9, a dot, byte
					// 8. Bytes 6=3, 7=1, 8=0 and 9=2 give "1.3 2.0".
					int i = SXLTools.byteToInt(new byte[] {pkgRet.getData()[6]});
					String  s = SXLTools.byteToInt(new byte[] {pkgRet.getData()[7]})+"."+i+" " ;
					
					int i2 = SXLTools.byteToInt(new byte[] {pkgRet.getData()[8]});
					s += SXLTools.byteToInt(new byte[] {pkgRet.getData()[9]})+"."+i2;
					
					lock.setVerInfo(s);
					
					
					// The lock status is parsed from the signed byte's decimal text, so 0xFF
					// becomes -1.
					lock.setLockStatus(Integer.valueOf(pkgRet.getData()[10]+""));
					
					// The CLT state is likewise the signed byte turned into text.
					lock.setCLTState(pkgRet.getData()[11]+"");// CLT 状态
		
					LogEx.i(LOG_TAG, "GetLockInfo Begin");
					return lock;
				}else{
					LogEx.d(LOG_TAG, "linked lock is null");
					return null;
				}
			}
		}
	}
}
