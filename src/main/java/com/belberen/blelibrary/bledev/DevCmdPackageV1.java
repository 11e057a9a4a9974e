/*
 * Builds, serialises, signs and reassembles command frames for a BLE device protocol. Each frame
 * has a 2-byte length, a 28-byte header and a payload. Outgoing packets get their header from the
 * constructor or setProtocolHead, then genSigen fills mSignCode, then subPack splits the ToBytes
 * output into 20-byte pieces. Incoming notifications are fed to WriteBytes, which accumulates hex
 * text in dataStr/dataLen until a whole frame arrives. handleDatas then decodes it into the same
 * fields, and checkGetMesSign recomputes the hash to compare with the received sign code.
 */
package com.belberen.blelibrary.bledev;

import android.text.TextUtils;
import android.util.Log;

import com.belberen.blelibrary.cryption.Hash;
import com.belberen.blelibrary.cryption.SXLTools;
import com.belberen.blelibrary.log.LogEx;

import java.util.ArrayList;
import java.util.List;

public class DevCmdPackageV1 implements IDevCmdPackage {

    private final String LOG_TAG = "DevCmdPackageV1";
    int _Idx = 0;

    /**
     * Counts the 28 header bytes after the length field plus the payload, so a full frame is
     * mDataLen + 2 bytes; e.g. 30 means a 2-byte payload in a 32-byte frame.
     */
    public int mDataLen = 0;  //整个负载字节长度  2Byte
    public byte mSID = 0; //服务ID  1Byte
    public byte mCMD = 0; //执行的命令  1Byte
    public int mCMDRetCode = 0;//命令返回代码，参见RetCode  2Byte
    public byte mDDevType = 0;//目的设备类别  1Byte
    public byte mDDevSubType = 0;//目的设备子类别  1Byte
    public long mDDevAddr = 1;//目的设备ID 4Byte
    public byte mSDevType = 0;//源设备类别 1Byte
    public byte mSDevSubType = 0;//源设备子类别 1Byte
    public long mSDevAddr = 0;//源设备id  4Byte
    public long mRandom = 0;//随机数，由调用方给出  4Byte

    public long mCallSEQ = 0;//调用序列，由调用方给出  4Byte

    /**
     * Reassembly state for WriteBytes: dataLen is the expected frame length read from the first
     * fragment (0 until known) and dataStr holds every fragment so far as hex text, two characters
     * per byte; both are reset after each complete or rejected frame.
     */
    private int dataLen = 0;
    private String dataStr = "";


    public long mSignCode = 0;//计算数据包数字签名  4Byte

    public byte[] mData = new byte[1024];


    public DevCmdPackageV1() {
    }

    /**
     * Fills an outgoing header addressed from the app to a key device with a fresh random value
     * and sequence 0; unlike setProtocolHead the source address is taken as given rather than
     * hashed from the IMEI.
     */
    public DevCmdPackageV1(int cmd, long devAddr, long sdevAddr) {
        Log.i(LOG_TAG, "setProtocolHead Begin, cmd = " + cmd);
        setSID((byte) 0xFF);
        setCMD((byte) cmd);
        setCMDRetCode(com.belberen.blelibrary.bledev.BleConstant.RetCode_Success);

        setDDevType((byte) com.belberen.blelibrary.bledev.BleConstant.DEV_Key);
        setDDevSubType((byte) com.belberen.blelibrary.bledev.BleConstant.DEV_Key);
        setDDevAddr(devAddr);
        setSDevType((byte) com.belberen.blelibrary.bledev.BleConstant.DEV_App);
        setSDevSubType((byte) com.belberen.blelibrary.bledev.BleConstant.DEV_App);
        setSDevAddr(sdevAddr);
        setRandom(com.belberen.blelibrary.cryption.SXLTools.getRandomLong(com.belberen.blelibrary.bledev.BleConstant.Random_Length));
        setCallSEQ(0);
    }

    public DevCmdPackageV1(byte[] reve) {

    }


    public void PropareReply(DevCmdPackageV1 dev,DevCmdPackageV1 result){


    }

    public void setRandom(long random) {
        mRandom = random;
    }

    public long getRandom() {
        return mRandom;
    }

    public void setSignCode(long signCode) {
        mSignCode = signCode;
    }

    public long getSignCode() {
        return mSignCode;
    }

    public void setSDevSubType(byte sDevSubType) {
        mSDevSubType = sDevSubType;
    }

    public byte getSDevSubType() {
        return mSDevSubType;
    }

    public void setCallSEQ(long callSEQ) {
        mCallSEQ = callSEQ;
    }

    public long getCallSEQ() {
        return mCallSEQ;
    }

    public void setSDevAddr(long sDevAddr) {
        mSDevAddr = sDevAddr;
    }

    public long getSDevAddr() {
        return mSDevAddr;
    }

    public void setSDevType(byte sDevType) {
        mSDevType = sDevType;
    }

    public byte getSDevType() {
        return mSDevType;
    }

    public void setDDevAddr(long dDevAddr) {
        mDDevAddr = dDevAddr;
    }

    @Override
    public long getDDevAddr() {
        return mDDevAddr;
    }

    public void setSID(byte SID) {
        mSID = SID;
    }

    public byte getSID() {
        return mSID;
    }

    public void setCMD(byte CMD) {
        mCMD = CMD;
    }

    @Override
    public byte getCMD() {
        return mCMD;
    }

    public void setCMDRetCode(int CMDRetCode) {
        mCMDRetCode = CMDRetCode;
    }

    @Override
    public int getCMDRetCode() {
        return mCMDRetCode;
    }

    public void setDDevType(byte DDevType) {
        mDDevType = DDevType;
    }

    public byte getDDevType() {
        return mDDevType;
    }

    public void setDDevSubType(byte DDevSubType) {
        mDDevSubType = DDevSubType;
    }

    public byte getDDevSubType() {
        return mDDevSubType;
    }


    @Override
    public void setData(byte[] data) {
        mData = data;
    }

    @Override
    public int getDataLen() {
        return mDataLen;
    }

    @Override
    public void setDataLen(int dataLen) {
        mDataLen = dataLen;
    }

    @Override
    public byte[] PkgData() {
        if (mDataLen > 28) {
            byte[] data = new byte[mDataLen - 28];
            System.arraycopy(mData, 0, data, 0, mDataLen - 28);
            return data;
        } else {
            byte[] data = new byte[0];
            return data;
        }
    }


    @Override
    public byte[] getData() {
        return mData;
    }

    @Override
    public IDevCmdPackage setProtocolHead(int cmd, long devAddr, String dDevAddr) {
        LogEx.i(LOG_TAG, "setProtocolHead Begin, cmd = " + cmd);
        String imi = BleMgr.getInstance().getIMEI();
        if (TextUtils.isEmpty(imi)) {
            LogEx.d(LOG_TAG, "mImi is null");
        } else {
            setSDevAddr(com.belberen.blelibrary.cryption.Hash.RSHash(imi.getBytes(), 4));
        }
        setSID((byte) 0xFF);
        setCMD((byte) cmd);
        setCMDRetCode(com.belberen.blelibrary.bledev.BleConstant.RetCode_Success);

        setDDevType((byte) com.belberen.blelibrary.bledev.BleConstant.DEV_Key);
        setDDevSubType((byte) com.belberen.blelibrary.bledev.BleConstant.DEV_Key);
        setDDevAddr(Long.valueOf(dDevAddr));
        setSDevType((byte) com.belberen.blelibrary.bledev.BleConstant.DEV_App);
        setSDevSubType((byte) com.belberen.blelibrary.bledev.BleConstant.DEV_App);
        setRandom(com.belberen.blelibrary.cryption.SXLTools.getRandomLong(com.belberen.blelibrary.bledev.BleConstant.Random_Length));
        setCallSEQ(0);
        return this;
    }

    @Override
    public boolean WriteBytes(byte[] hexByte3) {
        LogEx.i(LOG_TAG, "收到原始数据:" + com.belberen.blelibrary.cryption.SXLTools.BytesToHexString(hexByte3, 0, hexByte3.length));

        dataStr = dataStr + com.belberen.blelibrary.cryption.SXLTools.BytesToHexString(hexByte3, 0, hexByte3.length);
        LogEx.i(LOG_TAG, "收到原始数据:" + dataStr + "    dataLen = " + dataLen + "   datastar len = "+dataStr.length());
        // The length is taken from the first two bytes of the fragment that first gives dataStr at
        // least 4 hex characters, low byte first.
        if (dataLen == 0 && dataStr.length() >= 4) {
            dataLen = (hexByte3[0] & 0xFF) + (hexByte3[1] & 0xFF) * 256;
        }
        LogEx.i(LOG_TAG," dataStr长度 ："  + (dataStr.length()-4) + "; dataLen ："+dataLen*2);
        // Lengths above 300 are treated as garbage and the buffer is dropped, so a bad first
        // fragment cannot make the code wait forever.
        if (dataLen > 300) {
            LogEx.e(LOG_TAG, " 收到数据长度： "+dataLen+" ，数据清除！！！");
            dataLen = 0;
            dataStr = "";
            return false;
        }
        // dataStr.length() - 4 is the hex length after the length field; e.g. dataLen 30 completes
        // once 64 hex characters (32 bytes) have arrived, since 64 - 4 = 60 = 30 * 2.
        if ( dataLen*2 == dataStr.length() - 4) {
            String data = dataStr;
            Log.i(LOG_TAG, "收到整体命令:" + data);
            boolean tag = handleDatas(com.belberen.blelibrary.cryption.SXLTools.hexStringToBytes(data));

            dataLen = 0;
            dataStr = "";
            return tag;
        } else if(dataStr.length() - 4 > dataLen*2){
            Log.e(LOG_TAG, "收到数据错误，数据清除！！！");
            dataLen = 0;
            dataStr = "";
        }
        return false;
    }

    /**
     * Decodes a complete frame at fixed offsets: length 0-1, SID 2, CMD 3, return code 4-5,
     * destination type/subtype/address 6-11, source type/subtype/address 12-17, random 18-21,
     * sequence 22-25, sign code 26-29, payload from 30; all multi-byte fields are little-endian.
     */
    private boolean handleDatas(byte[] hexByte2) {
        if (hexByte2 == null || hexByte2.length < 30) {
            LogEx.e(LOG_TAG, "handleDatas packet too short");
            return false;
        }
        mDataLen = (hexByte2[0] & 0xFF) + (hexByte2[1] & 0xFF) * 256;
        mSID = hexByte2[2];
        mCMD = hexByte2[3];
        LogEx.i(LOG_TAG, "DataLen = " + mDataLen + "; SID = " + mSID + "; CMD = " + mCMD);
        mCMDRetCode = (hexByte2[4] & 0xFF) + (hexByte2[5] & 0xFF) * 256;
        mDDevType = hexByte2[6];
        mDDevSubType = hexByte2[7];
        // The top byte is multiplied as an int, which goes negative for values of 0x80 and up, so
        // it is masked to an unsigned long; e.g. top byte 0x80 gives -2147483648, masked to
        // 2147483648.
        mDDevAddr = ((long) (hexByte2[8] & 0xFF)) + (hexByte2[9] & 0xFF) * 256 + (hexByte2[10] & 0xFF) * 256 * 256 + ((hexByte2[11] & 0xFF) * 256 * 256 * 256 & 0xFFFFFFFFL);
        mSDevType = hexByte2[12];
        mSDevSubType = hexByte2[13];
        mSDevAddr = ((long) (hexByte2[14] & 0xFF)) + (hexByte2[15] & 0xFF) * 256 + (hexByte2[16] & 0xFF) * 256 * 256 + ((hexByte2[17] & 0xFF) * 256 * 256 * 256 & 0xFFFFFFFFL);
        mRandom = ((long) (hexByte2[18] & 0xFF)) + (hexByte2[19] & 0xFF) * 256 + (hexByte2[20] & 0xFF) * 256 * 256 + ((hexByte2[21] & 0xFF) * 256 * 256 * 256 & 0xFFFFFFFFL);
        mCallSEQ = ((long) (hexByte2[22] & 0xFF)) + (hexByte2[23] & 0xFF) * 256 + (hexByte2[24] & 0xFF) * 256 * 256 + ((hexByte2[25] & 0xFF) * 256 * 256 * 256 & 0xFFFFFFFFL);
        mSignCode = ((long) (hexByte2[26] & 0xFF)) + (hexByte2[27] & 0xFF) * 256 + (hexByte2[28] & 0xFF) * 256 * 256 + ((hexByte2[29] & 0xFF) * 256 * 256 * 256 & 0xFFFFFFFFL);

        // The declared length must cover the header and fit in the buffer, otherwise copying the
        // payload would read past the end.
        if (getDataLen() < 28 || getDataLen() + 2 > hexByte2.length) {
            LogEx.e(LOG_TAG, "handleDatas invalid DataLen = " + getDataLen());
            return false;
        }
        mData = new byte[getDataLen() - 28];
        // A frame with only a header (mDataLen == 28) still updates every header field but reports
        // false because it has no payload.
        if (mData.length == 0) {
            return false;
        } else {
            for (int i = 0; i < getDataLen() - 28; i++) {
                mData[i] = hexByte2[i + 30];
            }
            return true;
        }
    }

    @Override
    public boolean IsResultPkg(IDevCmdPackage pkg)
    {
        LogEx.d(LOG_TAG, "pkg.getCMD() = " +  pkg.getCMD() + "  this.CMD " + this.mCMD);
        return (pkg.getCMD() == this.mCMD);
    }

    @Override
    public byte[] ToBytes() {
        LogEx.i(LOG_TAG, " ToByteArray Begin");
        byte[] hexByte = new byte[getDataLen() + 2];
        byte[] bb = SXLTools.IntToHex(getDataLen(), 2);
        hexByte[0] = bb[1];
        hexByte[1] = bb[0];
        hexByte[2] = getSID();
        hexByte[3] = getCMD();
        byte[] sbb = new byte[4];
        sbb[0] = (byte) (getCMDRetCode() & 0xff);
        sbb[1] = (byte) ((getCMDRetCode() & 0xff00) >> 8);
        hexByte[4] = sbb[0];
        hexByte[5] = sbb[1];
        LogEx.i(LOG_TAG, " CMDRetCode hexByte[5][6] = " + sbb[1] + sbb[0]);
        hexByte[6] = getDDevType();
        hexByte[7] = getDDevSubType();
        bb = SXLTools.LongToHex(getDDevAddr(), 4);
        hexByte[8] = bb[3];
        hexByte[9] = bb[2];
        hexByte[10] = bb[1];
        hexByte[11] = bb[0];
        hexByte[12] = getSDevType();
        hexByte[13] = getSDevSubType();
        bb = SXLTools.LongToHex(getSDevAddr(), 4);
        hexByte[14] = bb[3];
        hexByte[15] = bb[2];
        hexByte[16] = bb[1];
        hexByte[17] = bb[0];
        bb = SXLTools.LongToHex(getRandom(), 4);
        hexByte[18] = bb[3];
        hexByte[19] = bb[2];
        hexByte[20] = bb[1];
        hexByte[21] = bb[0];
        bb = SXLTools.LongToHex(getCallSEQ(), 4);
        hexByte[22] = bb[3];
        hexByte[23] = bb[2];
        hexByte[24] = bb[1];
        hexByte[25] = bb[0];
        bb = SXLTools.LongToHex(getSignCode(), 4);
        hexByte[26] = bb[3];
        hexByte[27] = bb[2];
        hexByte[28] = bb[1];
        hexByte[29] = bb[0];
        if (getData()==null) {
            return hexByte;
        } else {
            // The payload is copied whole from offset 30, so its length must equal mDataLen - 28
            // or arraycopy throws.
            System.arraycopy(getData(), 0, hexByte, 30, getData().length);
        }
        return hexByte;
    }

    /**
     * ### 获得数字签名数组 Begin
     * DeviceAddr + SourceAddr + Data +Random+CallSEQ
     */
    public byte[] getSignData() {
        int index = 16;
        index += mData.length;
        byte[] hexByte = new byte[index];
        byte[] bb;
        Log.i(LOG_TAG, "Send message GetSignData， hexByte.length =  " + hexByte.length);
        index = 0;
        bb = SXLTools.LongToHex(getDDevAddr(), 4);
        hexByte[index++] = bb[3];
        hexByte[index++] = bb[2];
        hexByte[index++] = bb[1];
        hexByte[index++] = bb[0];
        bb = SXLTools.LongToHex(getSDevAddr(), 4);
        hexByte[index++] = bb[3];
        hexByte[index++] = bb[2];
        hexByte[index++] = bb[1];
        hexByte[index++] = bb[0];

        if (mData != null) {
            Log.i(LOG_TAG, " data.length = " + mData.length);
            for (int i = 0; i < mData.length; i++) {
                hexByte[index++] = mData[i];
            }
        }
        bb = SXLTools.LongToHex(getRandom(), 4);
        hexByte[index++] = bb[3];
        hexByte[index++] = bb[2];
        hexByte[index++] = bb[1];
        hexByte[index++] = bb[0];
        bb = SXLTools.LongToHex(getCallSEQ(), 4);
        hexByte[index++] = bb[3];
        hexByte[index++] = bb[2];
        hexByte[index++] = bb[1];
        hexByte[index++] = bb[0];

        Log.i(LOG_TAG, "Send message GetSignData" + SXLTools.parseByte2HexStr(hexByte));

        return hexByte;
    }

    /**
     * ### 生成数字签名 Begin
     */
    @Override
    public void genSigen() {
        setSignCode(genSignForDev());
    }

    /**
     * ### 生成数字签名 Begin
     */
    public long genSignForDev() {
        byte[] data = getSignData();
        long resLong = Hash.APHash(data);
        return resLong;
    }

    /**
     * Rebuilds the same buffer as getSignData for a received frame (addresses, payload, random,
     * sequence) and returns its APHash, for comparison against the sign code parsed by
     * handleDatas.
     */
    public long getSigen() {
        long resLong = 0;
        byte[] data;
        data = new byte[16 + getData().length];
        byte[] bb;
        int index = 0;
        bb = SXLTools.LongToHex(getDDevAddr(), 4);
        data[index++] = bb[3];
        data[index++] = bb[2];
        data[index++] = bb[1];
        data[index++] = bb[0];
        bb = SXLTools.LongToHex(getSDevAddr(), 4);
        data[index++] = bb[3];
        data[index++] = bb[2];
        data[index++] = bb[1];
        data[index++] = bb[0];
        if (getData() != null) {
            for (int i = 0; i < getData().length; i++)
                data[index++] = getData()[i];
        }
        bb = SXLTools.LongToHex(getRandom(), 4);
        data[index++] = bb[3];
        data[index++] = bb[2];
        data[index++] = bb[1];
        data[index++] = bb[0];
        bb = SXLTools.LongToHex(getCallSEQ(), 4);
        data[index++] = bb[3];
        data[index++] = bb[2];
        data[index++] = bb[1];
        data[index++] = bb[0];
        resLong = Hash.APHash(data);
        LogEx.i(LOG_TAG, " GetSigen resLong = " + resLong);
        return resLong;
    }

    @Override
    public boolean checkGetMesSign() {
        if (getSigen() != getSignCode()) {
            LogEx.e(LOG_TAG, " checkGetMesSign get return sign error!!");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 把报文拆分
     */
    @Override
    public List<byte[]> subPack() {
        byte[] byteValue = ToBytes();

        List<byte[]> list = new ArrayList<>();
        int spitStep = 20;
        int remainder = byteValue.length % spitStep;
        int length = 0;
        if (remainder == 0) {
            length = byteValue.length / spitStep;
        } else {
            length = byteValue.length / spitStep + 1;
        }

        // Indices run from 1 so that (i - 1) * spitStep is the start offset and i == length picks
        // out the last piece for the remainder copy.
        for (int i = 1; i <= length; i++) {
            byte[] data = new byte[spitStep];
            if (i == length) {
                if (remainder == 0) {
                    System.arraycopy(byteValue, (i - 1) * spitStep, data, 0, spitStep);
                } else {
                    System.arraycopy(byteValue, (i - 1) * spitStep, data, 0, remainder);
                }
            } else {
                System.arraycopy(byteValue, (i - 1) * spitStep, data, 0, spitStep);
            }
            list.add(data);
        }

        return list;
    }

}
