/*
 * Builds, parses and signs the command packets exchanged between the app and a key device over
 * BLE. A packet is a 2-byte length that counts every byte after itself, then a 28-byte header
 * (session id, command, return code, destination and source type, subtype and 4-byte address,
 * random value, call sequence, sign code), then the payload. Outgoing packets are filled by the
 * constructor or setProtocolHead, signed with genSigen, serialized by ToBytes and cut into 20-byte
 * frames by subPack. Incoming frames go to WriteBytes, which reassembles them as hex text and
 * hands a complete packet to handleDatas. checkGetMesSign then recomputes the signature over the
 * parsed fields.
 */
package com.belberen.blelibrary.bledev;

import android.text.TextUtils;

import com.belberen.blelibrary.cryption.Hash;
import com.belberen.blelibrary.cryption.SXLTools;
import com.belberen.blelibrary.log.LogEx;

import java.util.ArrayList;
import java.util.List;

public class DevCmdPackageW266 implements IDevCmdPackage {
    private final String LOG_TAG = "DevCmdPackageW266";
    int _Idx = 0;
    /**
     * Packet length field: the bytes after the 2-byte length, i.e. the 28 header bytes plus the
     * payload; ToBytes allocates this plus 2.
     */
    public int mDataLen = 0;
    public byte mSID = 0;
    public byte mCMD = 0;
    public int mCMDRetCode = 0;
    public byte mDDevType = 0;
    public byte mDDevSubType = 0;
    public long mDDevAddr = 1;
    public byte mSDevType = 0;
    public byte mSDevSubType = 0;
    public long mSDevAddr = 0;
    public long mRandom = 0;
    public long mCallSEQ = 0;
    /**
     * Reassembly state for WriteBytes: the expected length taken from the first frame and the hex
     * text of all frames so far; both are reset once a packet completes or is discarded.
     */
    private int dataLen = 0;
    private String dataStr = "";
    /**
     * Carried in header bytes 26 to 29; set by genSigen for outgoing packets and parsed by
     * handleDatas for incoming ones.
     */
    public long mSignCode = 0;
    /**
     * Payload; handleDatas replaces it with an array of exactly mDataLen - 28 bytes, and ToBytes
     * and the signing methods use its whole length.
     */
    public byte[] mData = new byte[1024];

    public DevCmdPackageW266() {
    }

    /**
     * Fills the header of an outgoing command from the app to a key device with explicit
     * addresses, a fresh random value and call sequence 0; data, length and sign code keep their
     * defaults.
     */
    public DevCmdPackageW266(int cmd, long ddev, long addSdev) {
        LogEx.i(LOG_TAG, "setProtocolHead Begin, cmd = " + cmd);
        setSID((byte) 0xFF);
        setCMD((byte) cmd);
        setCMDRetCode(BleConstant.RetCode_Success);
        setDDevType((byte) BleConstant.DEV_Key);
        setDDevSubType((byte) BleConstant.DEV_Key);
        setDDevAddr(ddev);

        setSDevType((byte) BleConstant.DEV_App);
        setSDevSubType((byte) BleConstant.DEV_App);
        setSDevAddr(addSdev);
        setRandom(SXLTools.getRandomLong(BleConstant.Random_Length));
        setCallSEQ(0);
    }

    public DevCmdPackageW266(byte[] mData) {

    }

    public void setRandom(long mRandom) {
        this.mRandom = mRandom;
    }

    public long getRandom() {
        return this.mRandom;
    }

    public void setSignCode(long mSec) {
        this.mSignCode = mSec;
    }

    public long getSignCode() {
        return this.mSignCode;
    }

    public void setSDevSubType(byte mSDevSubType) {
        this.mSDevSubType = mSDevSubType;
    }

    public byte getSDevSubType() {
        return this.mSDevSubType;
    }

    public void setCallSEQ(long mCallSEQ) {
        this.mCallSEQ = mCallSEQ;
    }

    public long getCallSEQ() {
        return this.mCallSEQ;
    }

    public void setSDevAddr(long mSDevAddr) {
        this.mSDevAddr = mSDevAddr;
    }

    public long getSDevAddr() {
        return this.mSDevAddr;
    }

    public void setSDevType(byte mSDevType) {
        this.mSDevType = mSDevType;
    }

    public byte getSDevType() {
        return this.mSDevType;
    }


    public void setDDevAddr(long mDDevAddr) {
        this.mDDevAddr = mDDevAddr;
    }

    @Override
    public long getDDevAddr() {
        return this.mDDevAddr;
    }

    public void setSID(byte mSID) {
        this.mSID = mSID;
    }

    public byte getSID() {
        return this.mSID;
    }


    public void setCMD(byte mCMD) {
        this.mCMD = mCMD;
    }

    @Override
    public byte getCMD() {
        return this.mCMD;
    }

    public void setCMDRetCode(int mCMDRetCode) {
        this.mCMDRetCode = mCMDRetCode;
    }

    @Override
    public int getCMDRetCode() {
        return this.mCMDRetCode;
    }

    public void setDDevType(byte mDDevType) {
        this.mDDevType = mDDevType;
    }

    public byte getDDevType() {
        return this.mDDevType;
    }

    public void setDDevSubType(byte mDDevSubType) {
        this.mDDevSubType = mDDevSubType;
    }

    public byte getDDevSubType() {
        return this.mDDevSubType;
    }

    @Override
    public void setData(byte[] Data) {
        this.mData = Data;
    }

    @Override
    public int getDataLen() {
        return this.mDataLen;
    }

    @Override
    public void setDataLen(int mDataLen) {
        this.mDataLen = mDataLen;
    }

    @Override
    public byte[] PkgData() {

        // Returns only the payload, the first mDataLen - 28 bytes of mData, or an empty array when
        // the length covers no payload or mData is too short; e.g. mDataLen 40 yields 12 bytes.
        if (mDataLen > 28 && mData != null && mData.length >= mDataLen - 28) {
            byte[] hexByte = new byte[mDataLen - 28];
            System.arraycopy(mData, 0, hexByte, 0, mDataLen - 28);
            return hexByte;
        } else {
            byte[] data = new byte[0];
            return data;
        }
    }

    @Override
    public byte[] getData() {
        return mData;
    }

    /**
     * 设置指令头
     *
     * @param cmd
     * @param user_index
     * @param dDevAddr
     */
    @Override
    public IDevCmdPackage setProtocolHead(int cmd, long user_index, String dDevAddr) {
        // Sets the same header as the addressed constructor, but the source address is an RSHash
        // of the phone IMEI bytes and the destination address is parsed from a decimal string;
        // user_index is not read. With no IMEI the previous source address is kept. Returns this
        // so calls can be chained.
        LogEx.i(LOG_TAG, "setProtocolHead Begin, cmd = " + cmd);
        String mlmi = BleMgr.getInstance().getIMEI();
        if (TextUtils.isEmpty(mlmi)) {
            LogEx.d(LOG_TAG, "mImi is null");
        } else {
            //根据手机的IMEI码，算出APP ACEEEESS的标示
            long addSdev = Hash.RSHash(mlmi.getBytes(), 4);
            setSDevAddr(addSdev);
        }
        setSID((byte) 0xFF);
        setCMD((byte) cmd);
        setCMDRetCode(BleConstant.RetCode_Success);
        setDDevType((byte) BleConstant.DEV_Key);
        setDDevSubType((byte) BleConstant.DEV_Key);
        // Long.valueOf throws NumberFormatException if the address string is not a decimal number.
        setDDevAddr(Long.valueOf(dDevAddr));
        setSDevType((byte) BleConstant.DEV_App);
        setSDevSubType((byte) BleConstant.DEV_App);
        setRandom(SXLTools.getRandomLong(BleConstant.Random_Length));
        setCallSEQ(0);
        return this;
    }

    @Override
    public boolean WriteBytes(byte[] data) {
        // Returns true only when this chunk completes a packet that handleDatas accepts; a partial
        // packet returns false and keeps its text for the next call.
        boolean rc = false;
        LogEx.i(LOG_TAG, "收到原始数据:" + SXLTools.BytesToHexString(data, 0, data.length));
        dataStr += SXLTools.BytesToHexString(data, 0, data.length);
        LogEx.i(LOG_TAG, "收到原始数据:" + dataStr + "    dataLen = " + dataLen + "   datastar len = " + dataStr.length());
        // The length is read once per packet, low byte first, from the first two bytes of the
        // incoming chunk; e.g. 0x28 0x00 gives 40.
        if (dataLen == 0 && dataStr.length() >= 4) {
            dataLen = (data[0] & 0xff) + (data[1] & 0xff) * 256;
        }
        LogEx.i(LOG_TAG, " dataStr长度 ：" + (dataStr.length() - 4) + "; dataLen ：" + dataLen * 2);
        // A declared length above 300 is treated as garbage and the buffer is dropped.
        if (dataLen > 300) {
            LogEx.e(LOG_TAG, " 收到数据长度： " + dataLen + " ，数据清除！！！");
            dataLen = 0;
            dataStr = "";
        } else if (dataLen * 2 == dataStr.length() - 4) {
            LogEx.i(LOG_TAG, "收到整体命令:" + dataStr);
            rc = handleDatas(SXLTools.hexStringToBytes(dataStr));
            dataLen = 0;
            dataStr = "";
        } else if (dataStr.length() - 4 > dataLen * 2) {
            LogEx.e(LOG_TAG, "收到数据错误，数据清除！！！");
            dataLen = 0;
            dataStr = "";
        }
        return rc;
    }

    private boolean handleDatas(byte[] hexByte) {
        // 30 bytes is the length field plus the 28-byte header, so a shorter buffer cannot hold a
        // header.
        if (hexByte == null || hexByte.length < 30) {
            LogEx.e(LOG_TAG, "收到数据长度不足: " + (hexByte == null ? 0 : hexByte.length));
            return false;
        }
        // Fields are decoded low byte first at the fixed offsets that ToBytes writes.
        mDataLen = (hexByte[0] & 0xff) | (hexByte[1] & 0xff) * 256;
        mSID = hexByte[2];
        mCMD = hexByte[3];
        LogEx.i(LOG_TAG, "DataLen = " + mDataLen + "; SID = " + mSID + "; CMD = " + mCMD);
        mCMDRetCode = (hexByte[4] & 0xff) | (hexByte[5] & 0xff) * 256;
        mDDevType = hexByte[6];
        mDDevSubType = hexByte[7];
        // The top byte is multiplied as an int, which goes negative from 0x80 upward, so the
        // product is masked to 32 unsigned bits; e.g. 0x80 gives int -2147483648 and, masked,
        // 2147483648.
        mDDevAddr = hexByte[8] & 0xff | (hexByte[9] & 0xff) * 256 | (hexByte[10] & 0xff) * 65536 | (((hexByte[11] & 0xFF) * 16777216) & 0xFFFFFFFFl);
        mSDevType = hexByte[12];
        mSDevSubType = hexByte[13];
        mSDevAddr = hexByte[14] & 0xff | (hexByte[15] & 0xff) * 256 | (hexByte[16] & 0xff) * 65536 | (((hexByte[17] & 0xFF) * 16777216) & 0xFFFFFFFFl);
        mRandom = hexByte[18] & 0xff | (hexByte[19] & 0xff) * 256 | (hexByte[20] & 0xff) * 65536 | (((hexByte[21] & 0xFF) * 16777216) & 0xFFFFFFFFl);
        mCallSEQ = hexByte[22] & 0xff | (hexByte[23] & 0xff) * 256 | (hexByte[24] & 0xff) * 65536 | (((hexByte[25] & 0xFF) * 16777216) & 0xFFFFFFFFl);
        mSignCode = hexByte[26] & 0xff | (hexByte[27] & 0xff) * 256 | (hexByte[28] & 0xff) * 65536 | (((hexByte[29] & 0xFF) * 16777216) & 0xFFFFFFFFl);

        // The declared length must cover the header and fit inside the received buffer.
        if (getDataLen() < 28 || getDataLen() + 2 > hexByte.length) {
            LogEx.e(LOG_TAG, "收到数据长度错误: DataLen = " + getDataLen());
            return false;
        }
        // The payload starts at offset 30; a packet with no payload returns false even though its
        // header was parsed.
        mData = new byte[getDataLen() - 28];
        if (mData.length == 0) {
            return false;
        }
        for (int i = 0; i < (getDataLen() - 28); i++) {
            mData[i] = hexByte[i + 30];
        }
        return true;
    }

    @Override
    public boolean IsResultPkg(IDevCmdPackage ackPkg) {
        // A reply matches a request by command byte only; addresses and sequence are not compared.
        LogEx.d(LOG_TAG, "pkg.getCMD() = " + ackPkg.getCMD() + "  this.CMD " + this.mCMD);
        if (ackPkg.getCMD() == this.mCMD) {
            return true;
        }
        return false;
    }

    @Override
    public byte[] ToBytes() {
        LogEx.i(LOG_TAG, " ToByteArray Begin");
        // Total size is the length field plus mDataLen, so mDataLen must be at least 28 plus the
        // payload length or the copy at offset 30 does not fit.
        int bcount = getDataLen() + 2;
        byte[] hexByte = new byte[bcount];

        // The two bytes are stored in the reverse of the order IntToHex returns them, giving the
        // low-byte-first layout that handleDatas reads.
        byte[] datalen = SXLTools.IntToHex(getDataLen(), 2);
        hexByte[0] = datalen[1];
        hexByte[1] = datalen[0];

        hexByte[2] = getSID();
        hexByte[3] = mCMD;

        byte[] cMDRetCode = new byte[4];
        // Only the low two bytes of the return code are sent.
        cMDRetCode[0] = (byte) (getCMDRetCode() & 0xff);
        cMDRetCode[1] = (byte) ((getCMDRetCode() & 0xff00) >> 8);
        hexByte[4] = cMDRetCode[0];
        hexByte[5] = cMDRetCode[1];
        LogEx.i(LOG_TAG, " CMDRetCode hexByte[5][6] = " + cMDRetCode[1] + cMDRetCode[0]);
        hexByte[6] = getDDevType();
        hexByte[7] = getDDevSubType();

        // Each 4-byte field is stored in the reverse of LongToHex's order, the same way as the
        // length.
        byte[] dDevAddr = SXLTools.LongToHex(getDDevAddr(), 4);
        hexByte[8] = dDevAddr[3];
        hexByte[9] = dDevAddr[2];
        hexByte[10] = dDevAddr[1];
        hexByte[11] = dDevAddr[0];
        hexByte[12] = getSDevType();
        hexByte[13] = getSDevSubType();

        byte[] sDevAddr = SXLTools.LongToHex(getSDevAddr(), 4);
        hexByte[14] = sDevAddr[3];
        hexByte[15] = sDevAddr[2];
        hexByte[16] = sDevAddr[1];
        hexByte[17] = sDevAddr[0];

        byte[] srandom = SXLTools.LongToHex(getRandom(), 4);
        hexByte[18] = srandom[3];
        hexByte[19] = srandom[2];
        hexByte[20] = srandom[1];
        hexByte[21] = srandom[0];

        byte[] callSEQ = SXLTools.LongToHex(getCallSEQ(), 4);
        hexByte[22] = callSEQ[3];
        hexByte[23] = callSEQ[2];
        hexByte[24] = callSEQ[1];
        hexByte[25] = callSEQ[0];

        byte[] mSignCode = SXLTools.LongToHex(getSignCode(), 4);
        hexByte[26] = mSignCode[3];
        hexByte[27] = mSignCode[2];
        hexByte[28] = mSignCode[1];
        hexByte[29] = mSignCode[0];
        if (getData() == null) {
            return hexByte;
        }
        System.arraycopy(getData(), 0, hexByte, 30, getData().length);
        return hexByte;
    }

    /**
     * Builds the bytes that are signed: destination address, source address, payload, random value
     * and call sequence, each 4-byte field ordered as in ToBytes; e.g. a 12-byte payload gives 28
     * bytes. Type bytes, command and the sign code itself are not covered.
     */
    public byte[] getSignData() {
        byte[] hexByte;
        int i;
        int idx = 0;
        hexByte = new byte[16 + this.mData.length];
        LogEx.i(LOG_TAG, "Send message GetSignData， hexByte.length =  " + hexByte.length);

        byte[] dDevAddr = SXLTools.LongToHex(this.getDDevAddr(), 4);
        hexByte[idx++] = dDevAddr[3];
        hexByte[idx++] = dDevAddr[2];
        hexByte[idx++] = dDevAddr[1];
        hexByte[idx++] = dDevAddr[0];

        byte[] sDevAddr = SXLTools.LongToHex(this.getSDevAddr(), 4);
        hexByte[idx++] = sDevAddr[3];
        hexByte[idx++] = sDevAddr[2];
        hexByte[idx++] = sDevAddr[1];
        hexByte[idx++] = sDevAddr[0];

        if (this.mData != null) {
            LogEx.i(LOG_TAG, " data.length = " + this.mData.length);
            for (i = 0; i < this.mData.length; ++i) {
                hexByte[idx++] = this.mData[i];
            }
        }

        byte[] srandom = SXLTools.LongToHex(this.getRandom(), 4);
        hexByte[idx++] = srandom[3];
        hexByte[idx++] = srandom[2];
        hexByte[idx++] = srandom[1];
        hexByte[idx++] = srandom[0];

        byte[] callSEQ = SXLTools.LongToHex(this.getCallSEQ(), 4);
        hexByte[idx++] = callSEQ[3];
        hexByte[idx++] = callSEQ[2];
        hexByte[idx++] = callSEQ[1];
        hexByte[idx++] = callSEQ[0];

        return hexByte;
    }

    @Override
    public void genSigen() {
        this.setSignCode(this.genSignForDev());
    }

    /**
     * APHash of getSignData; genSigen stores it as the sign code, so it must run before ToBytes.
     */
    public long genSignForDev() {
        byte[] signData = this.getSignData();
        long rCode = Hash.APHash(signData);
        return rCode;
    }

    /**
     * Recomputes the signature of a parsed packet over the same layout as getSignData, reading the
     * payload through getData.
     */
    public long getSigen() {
        int idx = 0;
        byte[] hexByte = new byte[16 + this.getData().length];
        byte[] dDevAddr = SXLTools.LongToHex(this.getDDevAddr(), 4);
        hexByte[idx++] = dDevAddr[3];
        hexByte[idx++] = dDevAddr[2];
        hexByte[idx++] = dDevAddr[1];
        hexByte[idx++] = dDevAddr[0];

        byte[] sDevAddr = SXLTools.LongToHex(this.getSDevAddr(), 4);
        hexByte[idx++] = sDevAddr[3];
        hexByte[idx++] = sDevAddr[2];
        hexByte[idx++] = sDevAddr[1];
        hexByte[idx++] = sDevAddr[0];

        if (this.getData() != null) {
            for (int i = 0; i < getData().length; i++) {
                hexByte[idx++] = this.getData()[i];
            }
        }

        byte[] srandom = SXLTools.LongToHex(this.getRandom(), 4);
        hexByte[idx++] = srandom[3];
        hexByte[idx++] = srandom[2];
        hexByte[idx++] = srandom[1];
        hexByte[idx++] = srandom[0];

        byte[] callSEQ = SXLTools.LongToHex(this.getCallSEQ(), 4);
        hexByte[idx++] = callSEQ[3];
        hexByte[idx++] = callSEQ[2];
        hexByte[idx++] = callSEQ[1];
        hexByte[idx++] = callSEQ[0];

        long resLong = Hash.APHash(hexByte);
        LogEx.i(LOG_TAG, " GetSigen resLong = " + resLong);
        return resLong;
    }

    @Override
    public boolean checkGetMesSign() {
        long sigen = this.getSigen();
        if (sigen != this.getSignCode()) {
            LogEx.e(LOG_TAG, " checkGetMesSign get return sign error!!");
            return false;
        }
        return true;
    }


    @Override
    public List<byte[]> subPack() {
        byte[] sendByte = ToBytes();
        List<byte[]> packList = new ArrayList<byte[]>();
        int packCount = 0;//总包数量
        int lastPackLen = sendByte.length % 20;
        if (lastPackLen == 0) {
            packCount = sendByte.length / 20;
        } else {
            packCount = sendByte.length / 20 + 1;
        }
        //分包
        for (int i = 1; i <= packCount; i++) {
            byte[] PackBuff = new byte[20];
            if (i == packCount) {
                if (lastPackLen == 0) {
                    System.arraycopy(sendByte, (i - 1) * 20, PackBuff, 0, 20);
                } else {
                    System.arraycopy(sendByte, (i - 1) * 20, PackBuff, 0, lastPackLen);
                }
            } else {
                System.arraycopy(sendByte, (i - 1) * 20, PackBuff, 0, 20);
            }
            packList.add(PackBuff);
        }
        return packList;
    }

    public void PropareReply(DevCmdPackageW266 req, DevCmdPackageW266 ack) {

    }

}
