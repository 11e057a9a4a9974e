/*
 * Builds, serializes, reassembles and parses one command packet exchanged with a BLE device. A
 * packet is a two-byte length (read little-endian by handleDatas) that counts everything after it.
 * Then come a 28-byte header (SID, CMD, return code, destination and source type, subtype and
 * four-byte address, random, call sequence, sign code) and a payload. Outgoing packets are filled
 * by a constructor or setProtocolHead, given data and length, signed by genSigen and cut by
 * subPack into 20-byte frames. Incoming chunks go to WriteBytes, which buffers them until the
 * declared length is reached; handleDatas then overwrites the fields and checkGetMesSign verifies
 * the sign code.
 */
package com.belberen.blelibrary.bledev;

import android.text.TextUtils;
import android.util.Log;

import com.belberen.blelibrary.cryption.Hash;
import com.belberen.blelibrary.cryption.SXLTools;
import com.belberen.blelibrary.log.LogEx;

import java.util.ArrayList;
import java.util.List;

public class DevCmdPackageB266 implements IDevCmdPackage
{
	private final String LOG_TAG = "DevCmdPackageB266";

	int _Idx = 0;

	public int mDataLen = 0;
	public byte mSID = 0x00;
	public byte mCMD = 0x00;
	public int mCMDRetCode = 0;
	public byte mDDevType = 0x00;
	public byte mDDevSubType = 0x00;
	public long mDDevAddr = 1;
	public byte mSDevType = 0x00;
	public byte mSDevSubType = 0x00;
	public long mSDevAddr = 0;
	public long mRandom = 0;
	public long mCallSEQ = 0;
	public byte[] mData;
	public long mSignCode = 0;

	// Reassembly state for packets arriving in several BLE chunks
	private int dataLen = 0;
	/**
	 * Hex text of all bytes received since the last complete or discarded packet, two characters
	 * per byte; dataLen stays 0 until the first four characters are parsed.
	 */
	private String dataStr = "";

	public DevCmdPackageB266()
	{
		// ToBytes copies and the signature hashes this whole array, so it must be replaced via
		// setData with the exact payload before either is used.
		mData = new byte[1024];
	}

	public DevCmdPackageB266(int cmd, long DDevAddr, long SDevAddr) 
	{
		mData = new byte[1024];
		Log.i(LOG_TAG, "setProtocolHead Begin, cmd = " + cmd);

		setSID((byte) 0xff);
		setCMD((byte) cmd);
		setCMDRetCode(BleConstant.RetCode_Success);

		setDDevType((byte) BleConstant.DEV_Key);
		setDDevSubType((byte) BleConstant.DEV_Key);
		setDDevAddr(DDevAddr );

		setSDevType((byte) BleConstant.DEV_App);
		setSDevSubType((byte) BleConstant.DEV_App);
		setSDevAddr(SDevAddr);
		setRandom(SXLTools.getRandomLong(BleConstant.Random_Length));
		setCallSEQ(0);
	}

	public DevCmdPackageB266(byte[] PkgBytes)
	{
		mData = new byte[1024];
	}

	public void setRandom(long llRand) {
		mRandom = llRand;
	}

	public long getRandom() {
		return mRandom;
	}

	public void setSignCode(long llR) {
		mSignCode = llR;
	}

	public long getSignCode() {
		return mSignCode;
	}

	public void setSDevSubType(byte by) {
		mSDevSubType = by;
	}

	public byte getSDevSubType() {
		return mSDevSubType;
	}


	public void setCallSEQ(long llSeq) {
		mCallSEQ = llSeq;
	}

	public long getCallSEQ() {
		return mCallSEQ;
	}

	public void setSDevAddr(long llAddr) {
		mSDevAddr = llAddr;
	}

	public long getSDevAddr() {
		return mSDevAddr;
	}

	public void setSDevType(byte byType) {
		mSDevType = byType;
	}

	public byte getSDevType() {
		return mSDevType;
	}

	public void setDDevAddr(long llAddr) {
		mDDevAddr = llAddr;
	}

	@Override
	public long getDDevAddr() {
		return mDDevAddr;
	}

	public void setSID(byte by) {
		mSID = by;
	}

	public byte getSID() {
		return mSID;
	}

	public void setCMD(byte bCMD) {
		mCMD = bCMD;
	}

	@Override
	public byte getCMD() {
		return mCMD;
	}

	public void setCMDRetCode(int iRetCode) {
		mCMDRetCode = iRetCode;
	}

	@Override
	public int getCMDRetCode() {
		return mCMDRetCode;
	}

	public void setDDevType(byte byType) {
		mDDevType = byType;
	}

	public byte getDDevType() {
		return mDDevType;
	}

	public void setDDevSubType(byte byType) {
		mDDevSubType = byType;
	}

	public byte getDDevSubType() {
		return mDDevSubType;
	}

	@Override
	public void setData(byte[] aData) {
		mData = aData;
	}

	@Override
	public int getDataLen()
	{
		return mDataLen;
	}

	@Override
	public void setDataLen(int iLen)
	{
		mDataLen = iLen;
	}

	@Override
	public byte[] PkgData() {
		// mDataLen counts the 28 header bytes after the length field, so the payload is the first
		// mDataLen - 28 bytes of mData; e.g. mDataLen 36 gives 8 bytes, and 28 or less gives an
		// empty array.
		if ( mDataLen > 28)
		{
			int byLen = mDataLen-28;
			byte[] hexData = new byte[byLen];
			System.arraycopy(mData, 0, hexData, 0, byLen);
			return hexData;
		}
		else
		{
			byte[] hexData = new byte[0];
			return hexData;
		}
	}

	@Override
	public byte[] getData() {
		return mData;
	}

	@Override
	public IDevCmdPackage setProtocolHead(int cmd, long lSeq, String strDDevAddr) {
		LogEx.i(LOG_TAG, "setProtocolHead Begin, cmd = " + cmd);

		long SDevAddr = 0;
		String mImi = BleMgr.getInstance().getIMEI();
		// With an empty or null IMEI the source address already set on this object is kept.
		if (TextUtils.isEmpty(mImi)){
			LogEx.d(LOG_TAG, "mImi is null");
		}
		else {
			// Source address is derived from a hash of the IMEI
			SDevAddr = Hash.RSHash(mImi.getBytes(), 4);
			this.setSDevAddr(SDevAddr);
		}

		setSID((byte) 0xff);
		setCMD((byte) cmd);
		setCMDRetCode(BleConstant.RetCode_Success);

		setDDevType((byte) BleConstant.DEV_Key);
		setDDevSubType((byte) BleConstant.DEV_Key);
		// Long.valueOf throws NumberFormatException unless strDDevAddr is a decimal long.
		setDDevAddr(Long.valueOf(strDDevAddr) );

		setSDevType((byte) BleConstant.DEV_App);
		setSDevSubType((byte) BleConstant.DEV_App);
		setRandom(SXLTools.getRandomLong(BleConstant.Random_Length));
		setCallSEQ(0);
		// Returns this so calls can be chained; data length and payload are not touched.
		return this;
	}

	@Override
	public boolean WriteBytes(byte[] recByte)
	{
		LogEx.i(LOG_TAG, "收到原始数据:" + SXLTools.BytesToHexString(recByte, 0, recByte.length));
		// Chunks are appended as hex text, so byte counts below are compared at twice their value.
		dataStr += SXLTools.BytesToHexString(recByte, 0, recByte.length);
		LogEx.i(LOG_TAG, "收到原始数据:" + dataStr +"    dataLen = "+dataLen+ "   datastar len = "+dataStr.length());

		// First two bytes are the little-endian packet length
		if (dataLen==0&&dataStr.length()>=4){
			byte[] head = SXLTools.hexStringToBytes(dataStr.substring(0, 4));
			// E.g. head bytes 24 00 give 0x24 = 36 bytes to follow, i.e. 72 hex characters after
			// the first four.
			dataLen = (head[0] & 0xff) + (head[1] & 0xff) * 256;
		}

		LogEx.i(LOG_TAG, " dataStr长度 ："+(dataStr.length()-4)+"; dataLen ："+dataLen*2);
		// A declared length above 300 bytes is treated as corrupt and the whole buffer is dropped.
		if (dataLen>300){
			LogEx.e(LOG_TAG, " 收到数据长度： "+dataLen+" ，数据清除！！！");
			dataLen = 0;
			dataStr = "";
			return false;
		}
		// With 36 declared, a 20-byte first chunk leaves 36 characters after the length and waits,
		// and an 18-byte second chunk brings it to 72 and parses. Before four characters arrive
		// dataLen is 0 and the right side is negative, so it keeps waiting.
		if (dataLen*2 == dataStr.length()-4){
			Log.i(LOG_TAG, "收到整体命令:" + dataStr);

			// The full buffer, length bytes included, is parsed; the buffer is reset whatever the
			// parse result.
			boolean b = handleDatas(SXLTools.hexStringToBytes(dataStr));
			dataLen = 0;
			dataStr = "";
			return b;
		} else {
			// Overshooting the declared length discards everything received, including any bytes
			// that belong to a following packet.
			if (dataStr.length()-4>dataLen*2){
				Log.e(LOG_TAG, "收到数据错误，数据清除！！！");
				dataLen = 0;
				dataStr = "";
			}
		}
		return false;
	}

	private boolean handleDatas(byte[] recByte){
		// Requires at least the 30 header bytes and a declared length from 28 up to what was
		// received.
		if (recByte == null || recByte.length < 30) {
			LogEx.e(LOG_TAG, "handleDatas packet too short");
			return false;
		}
		int pkgLen = (recByte[0] & 0xff) + (recByte[1] & 0xff) * 256;
		if (pkgLen < 28 || pkgLen + 2 > recByte.length) {
			LogEx.e(LOG_TAG, "handleDatas invalid packet length: " + pkgLen);
			return false;
		}
		// From here every header field is overwritten, even when the empty-payload check below
		// returns false.
		mDataLen = (recByte[0] & 0xff) + (recByte[1] & 0xff) * 256;
		mSID = recByte[2];
		mCMD = recByte[3];

		LogEx.i(LOG_TAG, "DataLen = " + mDataLen + "; SID = " + mSID + "; CMD = " + mCMD);

		mCMDRetCode = (recByte[4] & 0xff) + (recByte[5] & 0xff) * 256;

		mDDevType = recByte[6];
		mDDevSubType = recByte[7];
		// Four-byte fields are little-endian and unsigned: the top byte's int product can go
		// negative and masking with 0xffffffffL restores it, so bytes 01 00 00 80 give 1 +
		// 2147483648 = 2147483649.
		mDDevAddr = (recByte[8] & 0xff) + (recByte[9] & 0xff) * 256
				+ (recByte[10] & 0xff) * 65536
				+ ((recByte[11] & 0xff) * 16777216 & 0xffffffffl);

		mSDevType = recByte[12];
		mSDevSubType = recByte[13];
		mSDevAddr = (recByte[14] & 0xff) + (recByte[15] & 0xff) * 256
				+ (recByte[16] & 0xff) * 65536
				+ ((recByte[17] & 0xff) * 16777216 & 0xffffffffl);

		mRandom = (recByte[18] & 0xff) + (recByte[19] & 0xff) * 256
				+ (recByte[20] & 0xff) * 65536
				+ ((recByte[21] & 0xff) * 16777216 & 0xffffffffl);

		mCallSEQ = (recByte[22] & 0xff) + (recByte[23] & 0xff) * 256
				+ (recByte[24] & 0xff) * 65536
				+ ((recByte[25] & 0xff) * 16777216 & 0xffffffffl);

		mSignCode = (recByte[26] & 0xff) + (recByte[27] & 0xff) * 256
				+ (recByte[28] & 0xff) * 65536
				+ ((recByte[29] & 0xff) * 16777216 & 0xffffffffl);
		// Payload follows the 30-byte header
		mData = new byte[getDataLen() - 28];
		// A header-only packet (length 28) returns false although its fields are already stored.
		if(mData.length==0){
			return false;
		}

		// Copies exactly the payload bytes; received bytes beyond the declared length are ignored.
		for (int i = 0; i < getDataLen() - 28; i++) {
			mData[i] = recByte[i + 30];
		}

		return true;
	}

	@Override
	public boolean IsResultPkg(IDevCmdPackage pkg)
	{
		LogEx.d(LOG_TAG,"pkg.getCMD() = "+pkg.getCMD()+"  this.CMD "+mCMD);
		// A reply matches this request by command byte only; SID, addresses and call sequence are
		// not compared.
		return (pkg.getCMD() == mCMD);
	}

	@Override
	public byte[] ToBytes() {
		LogEx.i(LOG_TAG, " ToByteArray Begin");
		// The buffer size comes from mDataLen while the tail copy uses the whole data array, so
		// that array must fit in mDataLen - 28 bytes or arraycopy throws; a shorter array leaves
		// zero bytes at the end.
		byte hexByte[] = new byte[getDataLen() + 2];

		int i = 0;
		byte by2Bytes[] = SXLTools.IntToHex(getDataLen(), 2);


		// Each multi-byte value is written in the reverse of the order SXLTools returns its bytes.
		hexByte[i++] = by2Bytes[1];
		hexByte[i++] = by2Bytes[0];
		hexByte[i++] = getSID();
		hexByte[i++] = mCMD;

		by2Bytes = new byte[4];
		// Only the low 16 bits of the return code are sent; by2Bytes is reused as scratch for each
		// field.
		by2Bytes[0] = (byte) (getCMDRetCode() & 0xff);
		by2Bytes[1] = (byte) ((getCMDRetCode() & 0xff00) >> 8);

		hexByte[i++] = by2Bytes[0];
		hexByte[i++] = by2Bytes[1];

		LogEx.i(LOG_TAG, " CMDRetCode hexByte[5][6] = "+hexByte[i-2]+""+hexByte[i-1]);

		hexByte[i++] = getDDevType();
		hexByte[i++] = getDDevSubType();
		by2Bytes = SXLTools.LongToHex(getDDevAddr(), 4);
		hexByte[i++] = by2Bytes[3];
		hexByte[i++] = by2Bytes[2];
		hexByte[i++] = by2Bytes[1];
		hexByte[i++] = by2Bytes[0];

		hexByte[i++] = getSDevType();
		hexByte[i++] = getSDevSubType();
		by2Bytes = SXLTools.LongToHex(getSDevAddr(), 4);
		hexByte[i++] = by2Bytes[3];
		hexByte[i++] = by2Bytes[2];
		hexByte[i++] = by2Bytes[1];
		hexByte[i++] = by2Bytes[0];

		by2Bytes = SXLTools.LongToHex(getRandom(), 4);
		hexByte[i++] = by2Bytes[3];
		hexByte[i++] = by2Bytes[2];
		hexByte[i++] = by2Bytes[1];
		hexByte[i++] = by2Bytes[0];

		by2Bytes = SXLTools.LongToHex(getCallSEQ(), 4);
		hexByte[i++] = by2Bytes[3];
		hexByte[i++] = by2Bytes[2];
		hexByte[i++] = by2Bytes[1];
		hexByte[i++] = by2Bytes[0];

		by2Bytes = SXLTools.LongToHex(getSignCode(), 4);
		hexByte[i++] = by2Bytes[3];
		hexByte[i++] = by2Bytes[2];
		hexByte[i++] = by2Bytes[1];
		hexByte[i++] = by2Bytes[0];
		// nIdx is 30 here: 2 length bytes plus the 28-byte header.
		int nIdx = i;
		if (getData() == null) {
			return hexByte;
		}
		System.arraycopy(getData(), 0, hexByte, nIdx, getData().length);
		return hexByte;
	}

	// Signed block: DDevAddr, SDevAddr, data, random, call sequence
	public byte[] getSignData() {
		// The 16 extra bytes hold the two addresses, random and call sequence; SID, CMD, types and
		// return code are not covered by the signature.
		byte hexByte[] = new byte[getData().length + 16];
		Log.i(LOG_TAG, "Send message GetSignData， hexByte.length =  " + hexByte.length);
		int i = 0;

		byte by2Bytes[] = SXLTools.LongToHex(getDDevAddr(), 4);

		hexByte[i++] = by2Bytes[3];
		hexByte[i++] = by2Bytes[2];
		hexByte[i++] = by2Bytes[1];
		hexByte[i++] = by2Bytes[0];

		by2Bytes = SXLTools.LongToHex(getSDevAddr(), 4);
		hexByte[i++] = by2Bytes[3];
		hexByte[i++] = by2Bytes[2];
		hexByte[i++] = by2Bytes[1];
		hexByte[i++] = by2Bytes[0];
		if (getData() != null) {
			Log.i(LOG_TAG, " data.length = " + getData().length);
			for (int j = 0; j < getData().length; j++) {
				hexByte[i++] = getData()[j];
			}
		}

		by2Bytes = SXLTools.LongToHex(getRandom(), 4);
		hexByte[i++] = by2Bytes[3];
		hexByte[i++] = by2Bytes[2];
		hexByte[i++] = by2Bytes[1];
		hexByte[i++] = by2Bytes[0];

		by2Bytes = SXLTools.LongToHex(getCallSEQ(), 4);
		hexByte[i++] = by2Bytes[3];
		hexByte[i++] = by2Bytes[2];
		hexByte[i++] = by2Bytes[1];
		hexByte[i++] = by2Bytes[0];


		return hexByte;
	}

	@Override
	public void genSigen()
	{
		// Must run after addresses, random, call sequence and data are final, since changing any
		// of them makes the stored sign code stale.
		setSignCode(genSignForDev());
	}

	public long genSignForDev()
	{
		long ll = Hash.APHash(getSignData());
		return ll;
	}

	public long getSigen() {
		// Rebuilds the same byte block as getSignData and hashes it with APHash, so for a parsed
		// packet it yields the sign the sender should have sent.
		byte hexByte[] = new byte[getData().length + 16];
		int i = 0;
		byte by2Bytes[] = SXLTools.LongToHex(getDDevAddr(), 4);
		hexByte[i++] = by2Bytes[3];
		hexByte[i++] = by2Bytes[2];
		hexByte[i++] = by2Bytes[1];
		hexByte[i++] = by2Bytes[0];
		by2Bytes = SXLTools.LongToHex(getSDevAddr(), 4);
		hexByte[i++] = by2Bytes[3];
		hexByte[i++] = by2Bytes[2];
		hexByte[i++] = by2Bytes[1];
		hexByte[i++] = by2Bytes[0];
		if (getData() != null) {
			for (int j = 0; j < getData().length; j++) {
				hexByte[i++] = getData()[j];
			}
		}

		by2Bytes = SXLTools.LongToHex(getRandom(), 4);
		hexByte[i++] = by2Bytes[3];
		hexByte[i++] = by2Bytes[2];
		hexByte[i++] = by2Bytes[1];
		hexByte[i++] = by2Bytes[0];
		by2Bytes = SXLTools.LongToHex(getCallSEQ(), 4);
		hexByte[i++] = by2Bytes[3];
		hexByte[i++] = by2Bytes[2];
		hexByte[i++] = by2Bytes[1];
		hexByte[i++] = by2Bytes[0];

		long resLong = Hash.APHash(hexByte);
		LogEx.i(LOG_TAG, " GetSigen resLong = " + resLong);

		return resLong;
	}

	@Override
	public boolean checkGetMesSign() {
		// Compares the recomputed hash with the sign code read from the header; the sign code
		// itself is never part of the hashed block.
		if (getSigen() != getSignCode()) {
			LogEx.e(LOG_TAG, " checkGetMesSign get return sign error!!");
			return false;
		}
		return true;
	}

	// Splits the packet into 20-byte BLE frames
	@Override
	public List<byte[]> subPack() {
		byte[] hexByte = ToBytes();
		List<byte[]> list = new ArrayList<byte[]>();
		// Frame count is the length divided by 20, rounded up; e.g. 45 bytes give sub 5 and three
		// frames.
		int sub = hexByte.length % 20;
		int subLength = 0;
		if (sub == 0) {
			subLength = hexByte.length / 20;
		} else {
			subLength = hexByte.length / 20 + 1;
		}
		for (int g = 1; g <= subLength; g++) {
			// Every frame is a full 20 bytes, so when the length is not a multiple of 20 the last
			// frame is padded with zeros (15 zero bytes in the 45-byte example).
			byte[] by = new byte[20];
			if (g == subLength) {
				if (sub == 0) {
					System.arraycopy(hexByte, (g - 1) * 20, by, 0, 20);
				} else {
					System.arraycopy(hexByte, (g - 1) * 20, by, 0, sub);
				}
			} else {
				System.arraycopy(hexByte, (g - 1) * 20, by, 0, 20);
			}
			list.add(by);
		}
		return list;
	}


	public void PropareReply(DevCmdPackageB266 pkg, DevCmdPackageB266 rply)
	{
		
	}



}
