/*
 * Builds, signs and sends B266 lock commands over a BleClient, and returns the lock's verified
 * reply package. Every public method follows the same path: return null if there is no client,
 * then create a package from the client's broadcast device type. It sets the protocol head with
 * the command code, 0L and the client's lock id, fills a command-specific payload, and sets the
 * data length and data. It then calls genSigen, sends with BLE_Send_TimeOut and checks the reply's
 * signature. genSigen runs only after the length and payload are in place. A missing reply and a
 * failed signature check both yield null rather than an exception.
 */
package com.belberen.blelibrary.bleb266;

import com.belberen.blelibrary.bledev.BleClient;
import com.belberen.blelibrary.bledev.BleConstant;
import com.belberen.blelibrary.bledev.IDevCmdPackage;
import com.belberen.blelibrary.cryption.SXLTools;
import com.belberen.blelibrary.log.LogEx;

public class BleLockB266Ctrl {

	private final String LOG_TAG = "BleLockB266Ctrl";
	private static BleLockB266Ctrl mInstance= null;

	/**
	 * Creates the shared instance on the first call and returns that same object afterwards; since
	 * every method takes the BleClient as an argument, one instance serves any client.
	 */
	public static BleLockB266Ctrl getInstance(){
		if(mInstance ==null){
			mInstance = new BleLockB266Ctrl();
		}
		return mInstance;
	}

	/**
	 * Sends a new lock id as a fixed 4-byte payload; the id written into the protocol head is
	 * still the client's current lock id, not the new one.
	 */
	public IDevCmdPackage doSetLockID(long lockId,BleClient bleClient) throws Exception {
		LogEx.i(LOG_TAG, "doSetLockID Begin"+" "+ lockId);
		// 如果没有所属蓝牙客户端，则直接返回NULL
		if (bleClient == null) {
			LogEx.i(LOG_TAG, "BleClient = null");
			return null;
		}
		//创建命令包并封装协议头
		IDevCmdPackage pkgSend = bleClient.getBleBrocast().getDevBleType().NewCmdPackage()
				.setProtocolHead(BleConstant.CMD_DoSetLockID,0L,bleClient.getLockId());

		// 锁ID按小端字节序写入
		byte[] LockValueBytee = new byte[4];
		// LongToHex gives 4 bytes, which are written in reverse order: if it returns A B C D, the
		// payload is D C B A.
		byte[] LockValueData = SXLTools.LongToHex(lockId,4);
		LockValueBytee[0] = LockValueData[3];
		LockValueBytee[1] = LockValueData[2];
		LockValueBytee[2] = LockValueData[1];
		LockValueBytee[3] = LockValueData[0];


		// The length is a fixed 32, which equals the 28 plus payload size that the other commands
		// compute (28 + 4).
		pkgSend.setDataLen(32);
		pkgSend.setData(LockValueBytee);

		// Both logs run before genSigen, so they show the package as it stands before signing.
		LogEx.i(LOG_TAG, "data =  " +SXLTools.parseByte2HexStr(LockValueBytee));
		LogEx.i(LOG_TAG, "pkg data =  " +SXLTools.parseByte2HexStr(pkgSend.ToBytes()));

		pkgSend.genSigen();

		// 发送命令数据
		IDevCmdPackage pkgRet = bleClient.SendCmdPackage(pkgSend, BleConstant.BLE_Send_TimeOut);
		// A null reply from SendCmdPackage is passed on as null, and the caller cannot tell it
		// apart from the signature failure below.
		if (pkgRet == null){
			LogEx.i(LOG_TAG, "pkgRet = null");
			return null;
		}
		// 检测签名是否正确
		if (!pkgRet.checkGetMesSign()) {
			LogEx.e(LOG_TAG, " SetupTime get return sign error!!! ");
			return null;
		}
		return pkgRet;
	}

	/**
	 * Sends a public key given as a hex string; the payload is the decoded bytes with no framing,
	 * so the data length grows with the key: 128 hex characters decode to 64 bytes and give 28 +
	 * 64 = 92.
	 */
	public IDevCmdPackage applyPublicKey(String applypublickey ,BleClient bleClient) throws Exception {
		LogEx.i(LOG_TAG, "applyPublicKey Begin");
		// 如果没有所属蓝牙客户端，则直接返回NULL
		if (bleClient == null) {
			LogEx.i(LOG_TAG, "BleClient = null");
			return null;
		}

		//创建命令包并封装协议头
		IDevCmdPackage pkgSend = bleClient.getBleBrocast().getDevBleType().NewCmdPackage()
				.setProtocolHead(BleConstant.CMD_DoSetPublicKey,0L,bleClient.getLockId());

		byte[] LockValueBytee = SXLTools.hexStringToBytes(applypublickey);
		byte[] LockValueData = new byte[LockValueBytee.length];
		System.arraycopy(LockValueBytee, 0, LockValueData, 0, LockValueBytee.length);

		//设置数据长度
		pkgSend.setDataLen(28 + LockValueData.length);
		// 设置数据包内容
		pkgSend.setData(LockValueData);

		// 生成签名数据
		pkgSend.genSigen();

		// 发送命令数据
		IDevCmdPackage pkgRet = bleClient.SendCmdPackage(pkgSend, BleConstant.BLE_Send_TimeOut);
		if (pkgRet == null){
			LogEx.i(LOG_TAG, "pkgRet = null");
			return null;
		}
		// 检测签名是否正确
		if (!pkgRet.checkGetMesSign()) {
			LogEx.e(LOG_TAG, " SetupTime get return sign error!!! ");
			return null;
		}
		return pkgRet;
	}

	/**
	 * Sends four hex-decoded fields placed back to back in the order commkey, kcv, old kcv,
	 * signature, with no separators or length bytes; with lengths 16, 4, 4 and 64 the offsets are
	 * 0, 16, 20 and 24, the payload is 88 bytes and the data length 116.
	 */
	public IDevCmdPackage setCommeyKey(String commkey,String kcvData,String oldkcvData,String signData,BleClient bleClient) throws Exception {
		LogEx.i(LOG_TAG, "applyPublicKey Begin");
		// 如果没有所属蓝牙客户端，则直接返回NULL
		if (bleClient == null) {
			LogEx.i(LOG_TAG, "BleClient = null");
			return null;
		}

		//创建命令包并封装协议头
		IDevCmdPackage pkgSend = bleClient.getBleBrocast().getDevBleType().NewCmdPackage()
				.setProtocolHead(BleConstant.CMD_DoSetCommKey,0L,bleClient.getLockId());


		byte[] commkeyData = SXLTools.hexStringToBytes(commkey);
		byte[] kcvHexData =  SXLTools.hexStringToBytes(kcvData);
		byte[] oldkcvHexData = SXLTools.hexStringToBytes(oldkcvData);
		byte[] signHexData =  SXLTools.hexStringToBytes(signData);

		LogEx.d(LOG_TAG, "commkey.length = " + commkeyData.length);
		LogEx.d(LOG_TAG, "kcvData.length = " + kcvHexData.length);
		LogEx.d(LOG_TAG, "oldkcvData.length = " + oldkcvHexData.length);
		LogEx.d(LOG_TAG, "signData.length = " + signHexData.length);

		int len = commkeyData.length + kcvHexData.length +oldkcvHexData.length+signHexData.length;

		byte[] data = new byte[len];

		System.arraycopy(commkeyData, 0, data, 0, commkeyData.length);

		System.arraycopy(kcvHexData, 0, data, commkeyData.length, kcvHexData.length);
		LogEx.d(LOG_TAG, "kcvData = " + SXLTools.BytesToHexString(kcvHexData));

		System.arraycopy(oldkcvHexData, 0, data, commkeyData.length+kcvHexData.length, oldkcvHexData.length);
		LogEx.d(LOG_TAG, "oldkcvData = " + SXLTools.BytesToHexString(oldkcvHexData));

		System.arraycopy(signHexData, 0, data, commkeyData.length+kcvHexData.length+oldkcvHexData.length, signHexData.length);
		LogEx.d(LOG_TAG, "signData = " + SXLTools.BytesToHexString(signHexData));

		LogEx.d(LOG_TAG, "data.length = " + data.length);

		//设置数据长度
		pkgSend.setDataLen(28 + data.length);
		// 设置数据包内容
		pkgSend.setData(data);


		// 生成签名数据
		pkgSend.genSigen();

		// 发送命令数据
		IDevCmdPackage pkgRet = bleClient.SendCmdPackage(pkgSend, BleConstant.BLE_Send_TimeOut);
		if (pkgRet == null){
			LogEx.i(LOG_TAG, "pkgRet = null");
			return null;
		}
		// 检测签名是否正确
		if (!pkgRet.checkGetMesSign()) {
			LogEx.e(LOG_TAG, " SetupTime get return sign error!!! ");
			return null;
		}
		return pkgRet;
	}

	/**
	 * Payload is the OTC key, then the kcv, then a slot of exactly 4 bytes for the kcv version
	 * whatever kcvVerData decodes to: fewer bytes leave trailing zeros, more make arraycopy throw.
	 * With a 16-byte key and 4-byte kcv the buffer is 24 bytes and the version starts at offset
	 * 20.
	 */
	public IDevCmdPackage setOTCKey(String otckeyData,String kcvData,String kcvVerData,BleClient bleClient) throws Exception {
		LogEx.i(LOG_TAG, "setOTCKey Begin");
		// 如果没有所属蓝牙客户端，则直接返回NULL
		if (bleClient == null) {
			LogEx.i(LOG_TAG, "BleClient = null");
			return null;
		}

		//创建命令包并封装协议头
		IDevCmdPackage pkgSend = bleClient.getBleBrocast().getDevBleType().NewCmdPackage()
				.setProtocolHead(BleConstant.CMD_DoSetOTCKey,0L,bleClient.getLockId());


		byte[] otckeyHexData = SXLTools.hexStringToBytes(otckeyData);
		byte[] kcvHexData =  SXLTools.hexStringToBytes(kcvData);
		byte[] kcvVerHexData = SXLTools.hexStringToBytes(kcvVerData);


		int len = otckeyHexData.length + kcvHexData.length +4;
		byte[] data = new byte[len];

		System.arraycopy(otckeyHexData, 0, data, 0, otckeyHexData.length);
		LogEx.d(LOG_TAG, "otcKeyData.length = " + otckeyHexData.length);

		System.arraycopy(kcvHexData, 0, data, otckeyHexData.length, kcvHexData.length);
		LogEx.d(LOG_TAG, "kcvData = " + SXLTools.BytesToHexString(kcvHexData));

		System.arraycopy(kcvVerHexData, 0, data, otckeyHexData.length+kcvHexData.length, kcvVerHexData.length);
		LogEx.d(LOG_TAG, "kcvVerData = " + SXLTools.BytesToHexString(kcvVerHexData));

		LogEx.d(LOG_TAG, "data.length = " + data.length);

		//设置数据长度
		pkgSend.setDataLen(28 + data.length);
		// 设置数据包内容
		pkgSend.setData(data);


		// 生成签名数据
		pkgSend.genSigen();

		// 发送命令数据
		IDevCmdPackage pkgRet = bleClient.SendCmdPackage(pkgSend, BleConstant.BLE_Send_TimeOut);
		if (pkgRet == null){
			LogEx.i(LOG_TAG, "pkgRet = null");
			return null;
		}
		// 检测签名是否正确
		if (!pkgRet.checkGetMesSign()) {
			LogEx.e(LOG_TAG, " SetupTime get return sign error!!! ");
			return null;
		}
		return pkgRet;
	}



	/**
	 * Sends four lock parameters as a 9-byte payload: a leading 0x04 matching the number of
	 * tag/value pairs, then tag 0x3A door count, 0x3B broadcast mode, 0x3C multi-lock mode and
	 * 0x31 multi-lock gap, each followed by one value byte. Unknown strings fall back to a default
	 * byte instead of being rejected, but null strings throw.
	 */
	public IDevCmdPackage setParam(String Para_DoorsNum, String Para_BLE_BRO_MODE , String Para_MultLOCK_MODE,String Para_MultLOCK_GAP,BleClient bleClient) throws Exception {
		LogEx.d(LOG_TAG, "setParam Begin" + "   Para_DoorsNum = " +Para_DoorsNum
				+" Para_BLE_BRO_MODE =  "+Para_BLE_BRO_MODE + " Para_MultLOCK_MODE =  "+Para_MultLOCK_MODE
				+ " Para_MultLOCK_GAP =  "+Para_MultLOCK_GAP);

		// 如果没有所属蓝牙客户端，则直接返回NULL
		if (bleClient == null) {
			LogEx.i(LOG_TAG, "BleClient = null");
			return null;
		}
		//创建命令包并封装协议头
		IDevCmdPackage pkgSend = bleClient.getBleBrocast().getDevBleType().NewCmdPackage()
				.setProtocolHead(BleConstant.CMD_DoSetParam,0L,bleClient.getLockId());
		// The gap must parse as a decimal int or NumberFormatException is thrown before anything
		// is sent; only the byte at index 3 of IntToByte's result goes into the payload.
		byte[] LockGapDemo = SXLTools.IntToByte(Integer.valueOf(Para_MultLOCK_GAP));
		LogEx.i(LOG_TAG, Para_MultLOCK_GAP + "  len  =  " + 9 );
		byte[] data = new byte[9];

		data[0] = 0x04;
		data[1] = 0x3A;
		// Only "1", "2" and "3" map to themselves; any other value, including "4", "0" or an empty
		// string, is sent as 0x04.
		if(Para_DoorsNum.equalsIgnoreCase("1"))
			data[2] = 0x01;
		else if(Para_DoorsNum.equalsIgnoreCase("2"))
			data[2] = 0x02;
		else if(Para_DoorsNum.equalsIgnoreCase("3"))
			data[2] = 0x03;
		else
			data[2] = 0x04;

		data[3] = 0x3B;
		// The match is a case-sensitive substring test, so "0xAA" gives 0xAA while "aa" falls
		// through to 0x55.
		if(Para_BLE_BRO_MODE.contains("AA"))
			data[4] = (byte)0xAA;
		else
			data[4] = (byte)0x55;

		data[5] = 0x3C;

		// Substring tests run from 0 up to 4 and the first hit wins, so "10" becomes 0x00 and "21"
		// becomes 0x01; a string with none of these digits becomes 0x05.
		if (Para_MultLOCK_MODE.contains("0"))
			data[6] = (byte)0x00;
		else if (Para_MultLOCK_MODE.contains("1"))
			data[6] = (byte)0x01;
		else if (Para_MultLOCK_MODE.contains("2"))
			data[6] = (byte)0x02;
		else if (Para_MultLOCK_MODE.contains("3"))
			data[6] = (byte)0x03;
		else if (Para_MultLOCK_MODE.contains("4"))
			data[6] = (byte)0x04;
		else
			data[6] = (byte)0x05;

		data[7] = 0x31;
		data[8] = LockGapDemo[3];
		//设置数据长度
		pkgSend.setDataLen(28 + data.length);
		// 设置数据包内容
		pkgSend.setData(data);

		// 生成签名数据
		pkgSend.genSigen();

		// 发送命令数据
		IDevCmdPackage pkgRet = bleClient.SendCmdPackage(pkgSend, BleConstant.BLE_Send_TimeOut);
		if (pkgRet == null){
			LogEx.i(LOG_TAG, "pkgRet = null");
			return null;
		}
		// 检测签名是否正确
		if (!pkgRet.checkGetMesSign()) {
			LogEx.e(LOG_TAG, " SetupTime get return sign error!!! ");
			return null;
		}
		return pkgRet;
	}

	/**
	 * Same encoding as the four-parameter overload plus a fifth pair, tag 0x0E, for the
	 * fixed-disable flag, so the leading count is 0x05, the payload 11 bytes and the data length
	 * 39.
	 */
	public IDevCmdPackage setParam(String Para_DoorsNum, String Para_BLE_BRO_MODE , String Para_MultLOCK_MODE,String Para_MultLOCK_GAP,String Para_Fixed_Disable,BleClient bleClient) throws Exception {
		LogEx.d(LOG_TAG, "setParam Begin" + "   Para_DoorsNum = " +Para_DoorsNum
				+" Para_BLE_BRO_MODE =  "+Para_BLE_BRO_MODE + " Para_MultLOCK_MODE =  "+Para_MultLOCK_MODE
				+ " Para_MultLOCK_GAP =  "+Para_MultLOCK_GAP + " Para_Fixed_Disable =  " + Para_Fixed_Disable);

		// 如果没有所属蓝牙客户端，则直接返回NULL
		if (bleClient == null) {
			LogEx.i(LOG_TAG, "BleClient = null");
			return null;
		}
		//创建命令包并封装协议头
		IDevCmdPackage pkgSend = bleClient.getBleBrocast().getDevBleType().NewCmdPackage()
				.setProtocolHead(BleConstant.CMD_DoSetParam,0L,bleClient.getLockId());

		byte[] LockGapDemo = SXLTools.IntToByte(Integer.valueOf(Para_MultLOCK_GAP));
		LogEx.i(LOG_TAG, Para_MultLOCK_GAP + "  len  =  " + 11 );
		byte[] data = new byte[11];

		data[0] = 0x05;
		data[1] = 0x3A;
		if(Para_DoorsNum.equalsIgnoreCase("1"))
			data[2] = 0x01;
		else if(Para_DoorsNum.equalsIgnoreCase("2"))
			data[2] = 0x02;
		else if(Para_DoorsNum.equalsIgnoreCase("3"))
			data[2] = 0x03;
		else
			data[2] = 0x04;

		data[3] = 0x3B;
		if(Para_BLE_BRO_MODE.contains("AA"))
			data[4] = (byte)0xAA;
		else
			data[4] = (byte)0x55;

		data[5] = 0x3C;

		if (Para_MultLOCK_MODE.contains("0"))
			data[6] = (byte)0x00;
		else if (Para_MultLOCK_MODE.contains("1"))
			data[6] = (byte)0x01;
		else if (Para_MultLOCK_MODE.contains("2"))
			data[6] = (byte)0x02;
		else if (Para_MultLOCK_MODE.contains("3"))
			data[6] = (byte)0x03;
		else if (Para_MultLOCK_MODE.contains("4"))
			data[6] = (byte)0x04;
		else
			data[6] = (byte)0x05;

		data[7] = 0x31;
		data[8] = LockGapDemo[3];
		data[9] = 0x0E;

		// A null or empty flag defaults to "1", so only an explicit "0" sends 0x00 and every other
		// value sends 0x55.
		if(Para_Fixed_Disable == null || "".equals(Para_Fixed_Disable)){
			Para_Fixed_Disable= "1";
		}
        if(Para_Fixed_Disable.equalsIgnoreCase("0"))
            data[10] = 0x00;
        else
			data[10] = 0x55;

		//设置数据长度
		pkgSend.setDataLen(28 + data.length);
		// 设置数据包内容
		pkgSend.setData(data);

		// 生成签名数据
		pkgSend.genSigen();

		// 发送命令数据
		IDevCmdPackage pkgRet = bleClient.SendCmdPackage(pkgSend, BleConstant.BLE_Send_TimeOut);
		if (pkgRet == null){
			LogEx.i(LOG_TAG, "pkgRet = null");
			return null;
		}
		// 检测签名是否正确
		if (!pkgRet.checkGetMesSign()) {
			LogEx.e(LOG_TAG, " SetupTime get return sign error!!! ");
			return null;
		}
		return pkgRet;

	}

	/**
	 * Payload is 9 bytes: the user id's bytes from offset 0, zero-padded, then the timeout in byte
	 * 8. An id of up to 8 bytes fits; a 9-byte id has its last byte overwritten by the timeout,
	 * and a longer one makes arraycopy throw. getBytes uses the platform default charset.
	 */
	public IDevCmdPackage startUnLock(String Usid, int timeout ,BleClient bleClient) throws Exception {
		LogEx.i(LOG_TAG, "startUnLock Begin" + " timeout = " +timeout + "  usrid = " +Usid );
		// 如果没有所属蓝牙客户端，则直接返回NULL
		if (bleClient == null) {
			LogEx.i(LOG_TAG, "BleClient = null");
			return null;
		}
		//创建命令包并封装协议头
		IDevCmdPackage pkgSend = bleClient.getBleBrocast().getDevBleType().NewCmdPackage()
				.setProtocolHead(BleConstant.CMD_DoW266StartUnLock, 0L, bleClient.getLockId());

		byte[] data = new byte[9];

		byte[] usid = Usid.getBytes();

		System.arraycopy(usid, 0, data, 0, usid.length);

		//设置timeout
		data[8] = (byte)timeout;

		// The cast keeps only the low 8 bits of timeout, so 300 is sent as 44; the log masks with
		// 0xFF to show the sent byte as unsigned.
		LogEx.d(LOG_TAG,timeout + " timeout " + (data[8]& 0xFF));

		//设置数据长度
		pkgSend.setDataLen(28 + data.length);
		// 设置数据包内容
		pkgSend.setData(data);

		// 生成签名数据
		pkgSend.genSigen();

		// 发送命令数据
		IDevCmdPackage pkgRet = bleClient.SendCmdPackage(pkgSend, BleConstant.BLE_Send_TimeOut);
		if (pkgRet == null){
			LogEx.i(LOG_TAG, "pkgRet = null");
			return null;
		}
		// 检测签名是否正确
		if (!pkgRet.checkGetMesSign()) {
			LogEx.e(LOG_TAG, " SetupTime get return sign error!!! ");
			return null;
		}
		return pkgRet;
	}

	/**
	 * Sends the OTC code's bytes in an 8-byte buffer: shorter codes are padded with zeros, and
	 * codes over 8 bytes make arraycopy throw.
	 */
	public IDevCmdPackage sendOTC(String otccode, BleClient bleClient) throws Exception {
		LogEx.i(LOG_TAG, "sendOTC Begin");
		// 如果没有所属蓝牙客户端，则直接返回NULL
		if (bleClient == null) {
			LogEx.i(LOG_TAG, "BleClient = null");
			return null;
		}
		//创建命令包并封装协议头
		IDevCmdPackage pkgSend = bleClient.getBleBrocast().getDevBleType().NewCmdPackage()
				.setProtocolHead(BleConstant.CMD_DoW266SendOTC,0L,bleClient.getLockId());
		byte[] data = new byte[8];

		byte[] hexOTC = otccode.getBytes();

		System.arraycopy(hexOTC, 0, data, 0, hexOTC.length);

		LogEx.d(LOG_TAG, "otcCode.length = " + hexOTC.length);

		//设置数据长度
		pkgSend.setDataLen(28 + data.length);
		// 设置数据包内容
		pkgSend.setData(data);

		// 生成签名数据
		pkgSend.genSigen();

		// 发送命令数据
		IDevCmdPackage pkgRet = bleClient.SendCmdPackage(pkgSend, BleConstant.BLE_Send_TimeOut);
		if (pkgRet == null){
			LogEx.i(LOG_TAG, "pkgRet = null");
			return null;
		}
		// 检测签名是否正确
		if (!pkgRet.checkGetMesSign()) {
			LogEx.e(LOG_TAG, " SetupTime get return sign error!!! ");
			return null;
		}
		return pkgRet;
	}

	/**
	 * Sends six one-byte fields in the order year, month, day, hour, minute, second; each is the
	 * byte at index 0 of IntToByteArray's result for that value.
	 */
	public IDevCmdPackage setTime(int year,int month,int day,int hour,int minute,int second,BleClient bleClient) throws Exception {
		LogEx.i(LOG_TAG, "setTime Begin"+  " year = " +year + "  month = " +month);
		// 如果没有所属蓝牙客户端，则直接返回NULL
		if (bleClient == null) {
			LogEx.i(LOG_TAG, "BleClient = null");
			return null;
		}
		//创建命令包并封装协议头
		IDevCmdPackage pkgSend = bleClient.getBleBrocast().getDevBleType().NewCmdPackage()
				.setProtocolHead(BleConstant.CMD_W266SendSetTime,0L,bleClient.getLockId());
		byte[] data = new byte[6];

		data[0] = SXLTools.IntToByteArray(year)[0];
		data[1] = SXLTools.IntToByteArray(month)[0];
		data[2] = SXLTools.IntToByteArray(day)[0];
		data[3] = SXLTools.IntToByteArray(hour)[0];
		data[4] = SXLTools.IntToByteArray(minute)[0];
		data[5] = SXLTools.IntToByteArray(second)[0];

		// testData only feeds the logs below, which read each sent byte back through byteToInt; it
		// does not change the payload.
		byte[] testData = new byte[1];

		testData[0] = SXLTools.IntToByteArray(year)[0];
		LogEx.i(LOG_TAG, "setTime Begin"+  " year = " + SXLTools.byteToInt(testData));

		testData[0] = SXLTools.IntToByteArray(month)[0];
		LogEx.i(LOG_TAG, "setTime Begin"+  " month = " + SXLTools.byteToInt(testData));

		testData[0] = SXLTools.IntToByteArray(day)[0];
		LogEx.i(LOG_TAG, "setTime Begin"+  " day = " + SXLTools.byteToInt(testData));

		testData[0] = SXLTools.IntToByteArray(hour)[0];
		LogEx.i(LOG_TAG, "setTime Begin"+  " hour = " + SXLTools.byteToInt(testData));

		testData[0] = SXLTools.IntToByteArray(minute)[0];
		LogEx.i(LOG_TAG, "setTime Begin"+  " minute = " + SXLTools.byteToInt(testData));

		testData[0] = SXLTools.IntToByteArray(second)[0];
		LogEx.i(LOG_TAG, "setTime Begin"+  " seconds = " + SXLTools.byteToInt(testData));


		//设置数据长度
		pkgSend.setDataLen(28 + data.length);
		// 设置数据包内容
		pkgSend.setData(data);

		// 生成签名数据
		pkgSend.genSigen();

		// 发送命令数据
		IDevCmdPackage pkgRet = bleClient.SendCmdPackage(pkgSend, BleConstant.BLE_Send_TimeOut);
		if (pkgRet == null){
			LogEx.i(LOG_TAG, "pkgRet = null");
			return null;
		}
		// 检测签名是否正确
		if (!pkgRet.checkGetMesSign()) {
			LogEx.e(LOG_TAG, " SetupTime get return sign error!!! ");
			return null;
		}
		return pkgRet;
	}

	/**
	 * Uses the same 9-byte layout and limits as startUnLock, with the user id in bytes 0 to 7 and
	 * the timeout in byte 8, sent under the recovery command code.
	 */
	public IDevCmdPackage startRecovery(String Usid, int timeout ,BleClient bleClient) throws Exception {
		LogEx.i(LOG_TAG, "startRecovery Begin" + " timeout = " +timeout + "  usrid = " +Usid );
		// 如果没有所属蓝牙客户端，则直接返回NULL
		if (bleClient == null) {
			LogEx.i(LOG_TAG, "BleClient = null");
			return null;
		}
		//创建命令包并封装协议头
		IDevCmdPackage pkgSend = bleClient.getBleBrocast().getDevBleType().NewCmdPackage()
				.setProtocolHead(BleConstant.CMD_DoW266StartRecovery, 0L, bleClient.getLockId());

		byte[] data = new byte[9];

		byte[] usid = Usid.getBytes();

		System.arraycopy(usid, 0, data, 0, usid.length);

		//设置timeout
		data[8] = (byte)timeout;

		LogEx.d(LOG_TAG,timeout + " timeout " + (data[8]& 0xFF));

		//设置数据长度
		pkgSend.setDataLen(28 + data.length);
		// 设置数据包内容
		pkgSend.setData(data);

		// 生成签名数据
		pkgSend.genSigen();

		// 发送命令数据
		IDevCmdPackage pkgRet = bleClient.SendCmdPackage(pkgSend, BleConstant.BLE_Send_TimeOut);
		if (pkgRet == null){
			LogEx.i(LOG_TAG, "pkgRet = null");
			return null;
		}
		// 检测签名是否正确
		if (!pkgRet.checkGetMesSign()) {
			LogEx.e(LOG_TAG, " SetupTime get return sign error!!! ");
			return null;
		}
		return pkgRet;
	}
}
