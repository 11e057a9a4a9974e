/*
 * Builds, signs, serializes and splits outgoing command frames, and reassembles, parses and
 * verifies incoming ones. A frame is a two-byte little-endian length, a 28-byte header of command,
 * return code, device types, addresses, random, sequence and sign code, and then a payload. For a
 * request, either constructor or setProtocolHead fills the header; the caller then supplies the
 * payload and length, genSigen stores the signature, and subPack cuts the ToBytes output into
 * 20-byte pieces. For a reply, each received chunk goes to WriteBytes, which buffers per instance
 * until the announced length arrives and then hands the frame to handleDatas. After that,
 * checkGetMesSign verifies the signature and PkgData returns the payload.
 */
package com.belberen.blelibrary.bledev;

import android.text.TextUtils;
import android.util.Log;

import com.belberen.blelibrary.cryption.Hash;
import com.belberen.blelibrary.cryption.SXLTools;
import com.belberen.blelibrary.log.LogEx;

import java.util.ArrayList;
import java.util.List;

public class DevCmdPackagePadLock implements IDevCmdPackage {
    private final String LOG_TAG = "DevCmdPackagePadLock";
    int _Idx = 0;
    /**
     * Value of the frame's length field: the bytes after the two length bytes, which are the 28
     * header bytes plus the payload. PkgData, ToBytes and handleDatas all size the payload from
     * it.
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
     * Reassembly state kept across WriteBytes calls: the expected length (0 while not yet read)
     * and the hex text of every chunk received so far. Both are reset after a complete, oversize
     * or overrun frame.
     */
    private int dataLen = 0;
    private String dataStr = "";

    public long mSignCode = 0;
    /**
     * Holds the payload only. It starts as a 1024-byte buffer, so an outgoing packet needs setData
     * with its real payload before signing, or the signature and the ToBytes copy include all 1024
     * bytes.
     */
    public  byte[] mData = new byte[1024];

    public void setRandom(long _Random)
    {
        this.mRandom = _Random;
    }
    public long getRandom()
    {
        return this.mRandom;
    }
    public void setSignCode(long _SignCode)
    {
        this.mSignCode = _SignCode;
    }

    public long getSignCode()
    {
        return this.mSignCode;
    }

    public void setSDevSubType(byte _SDevSubType)
    {
        this.mSDevSubType = _SDevSubType;
    }
    public byte getSDevSubType()
    {
        return  this.mSDevSubType;
    }
    public void setCallSEQ(long _CallSEQ)
    {
        this.mCallSEQ = _CallSEQ;
    }
    public long getCallSEQ()
    {
        return this.mCallSEQ;
    }
    public void  setSDevAddr(long _SDevAddr)
    {
        this.mSDevAddr = _SDevAddr;
    }
    public long getSDevAddr()
    {
        return  this.mSDevAddr;
    }
    public void setSDevType( byte _SDevType)
    {
        this.mSDevType = _SDevType;
    }
    public byte getSDevType()
    {
        return this.mSDevType;
    }
    public void setDDevAddr(long _DDevAddr)
    {
        this.mDDevAddr = _DDevAddr;
    }
    @Override
    public long getDDevAddr()
    {
        return this.mDDevAddr;
    }

    public void setSID(byte _SID)
    {
        this.mSID = _SID;
    }
    public byte getSID()
    {
        return this.mSID;
    }

    public void setCMD (byte _CMD)
    {
        this.mCMD = _CMD;
    }
    @Override
    public byte getCMD()
    {
        return this.mCMD;
    }
    public void setCMDRetCode(int _RetCode)
    {
        this.mCMDRetCode = _RetCode;
    }

    @Override
    public  int getCMDRetCode()
    {
        return this.mCMDRetCode;
    }

    public void setDDevType (byte _DDevType)
    {
        this.mDDevType = _DDevType;
    }

    public byte getDDevType()
    {
        return this.mDDevType;
    }
    public void setDDevSubType(byte _DDevSubType)
    {
        this.mDDevSubType = _DDevSubType;
    }

    public byte getDDevSubType()
    {
        return this.mDDevSubType;
    }
    @Override
    public void setData(byte[] Data)
    {
        this.mData = Data;
    }

    @Override
    public int getDataLen()
    {
        return  this.mDataLen;
    }

    @Override
    public void setDataLen(int _DataLen)
    {
        this.mDataLen =  _DataLen;
    }

    @Override
    public byte[] PkgData()
    {
        byte[] RetData = new byte[0];
        // Payload length is the length field minus the 28 header bytes. A length of 28 or less
        // gives an empty array; a length of 44 returns the first 16 bytes of mData.
        if(this.mDataLen > 28)
        {
            int RealDataLen = this.mDataLen - 28;
            RetData = new byte[RealDataLen];
            System.arraycopy(this.mData, 0, RetData, 0, RealDataLen);
        }
        return RetData;
    }
    @Override
    public byte[] getData()
    {
        return this.mData;
    }

    public DevCmdPackagePadLock()
    {

    }

    /**
     * Prepares an outgoing request header: SID 0xFF, a success code, the destination typed as key,
     * the source as app, a fresh random and sequence 0. Length, payload and signature are left to
     * the caller.
     */
    public DevCmdPackagePadLock(int CMD, long DDevAddr, long SDevAddr)
    {
        Log.i(LOG_TAG, "setProtocolHead Begin, cmd = " + CMD);
        this.setSID((byte)0xFF);
        this.setCMD((byte) CMD);
        this.setCMDRetCode(BleConstant.RetCode_Success);
        this.setDDevType((byte)BleConstant.DEV_Key);
        this.setDDevSubType((byte)BleConstant.DEV_Key);
        this.setDDevAddr(DDevAddr);

        this.setSDevType((byte)BleConstant.DEV_App);
        this.setSDevSubType((byte)BleConstant.DEV_App);
        this.setSDevAddr(SDevAddr);

        this.setRandom(SXLTools.getRandomLong(BleConstant.Random_Length));
        this.setCallSEQ(0);

    }

    public DevCmdPackagePadLock(byte[] HexDatas)
    {
    }

    @Override
    public IDevCmdPackage setProtocolHead(int cmd, long SrcDev, String DesDevAddr) {


        LogEx.i(LOG_TAG, "setProtocolHead Begin, cmd = " + cmd);

        // With an IMEI available, the source address becomes a 4-byte RSHash of its bytes;
        // otherwise the source address keeps whatever value it already holds.
        String mImi = BleMgr.getInstance().getIMEI();
        if(TextUtils.isEmpty(mImi))
        {
            LogEx.d(LOG_TAG, "mImi is null");
        }else {
            long RstCode = Hash.RSHash(mImi.getBytes(), 4);
            this.setSDevAddr(RstCode);
        }
        this.setSID((byte)0xFF);
        this.setCMD((byte) cmd);
        this.setCMDRetCode(BleConstant.RetCode_Success);
        this.setDDevType((byte)BleConstant.DEV_Key);
        this.setDDevSubType((byte)BleConstant.DEV_Key);
        // Long.valueOf parses the destination address as a decimal string and throws
        // NumberFormatException on anything else.
        this.setDDevAddr(Long.valueOf(DesDevAddr));

        this.setSDevType((byte)BleConstant.DEV_App);
        this.setSDevSubType((byte)BleConstant.DEV_App);

        this.setRandom(SXLTools.getRandomLong(BleConstant.Random_Length));
        this.setCallSEQ(0);

        // Returns this, so calls can be chained.
        return this;
    }

    @Override
    public boolean WriteBytes(byte[] HexDatas) {

        // Chunks are kept as hex text at two characters per byte, so the buffered byte count is
        // dataStr.length() / 2.
        String datasItem = SXLTools.BytesToHexString(HexDatas, 0, HexDatas.length);
        LogEx.i(LOG_TAG, "收到原始数据:" + datasItem);

        dataStr += datasItem;
        LogEx.i(LOG_TAG, "收到原始数据:" + dataStr + "    dataLen = " + dataLen + "   datastar len = " + dataStr.length());

        // The length is read once per frame, low byte first, from the first two bytes of the chunk
        // that brings the buffer to at least two bytes. For example, 0x2C 0x00 gives 44.
        if (dataLen == 0 && dataStr.length() >= 4) {
            dataLen = ((HexDatas[0] & 0xff) + (HexDatas[1] & 0xff) * 256);
        }
        LogEx.i(LOG_TAG, " dataStr长度 ：" + (dataStr.length() - 4) + "; dataLen ：" + dataLen * 2);
        // A length above 300 drops the whole buffer and the call returns false.
        if(dataLen > 300)
        {
            LogEx.e(LOG_TAG, " 收到数据长度： " + dataLen + " ，数据清除！！！");
            dataLen = 0;
            dataStr = "";
            return false;
        }

        // The frame is complete when the hex text minus the four characters of the length field
        // equals twice the length. With length 44 that means 88 characters after the prefix, or 46
        // bytes in all, which could arrive as chunks of 20, 20 and 6.
        if (dataLen * 2 == (dataStr.length() - 4)) {
            String orderStr = dataStr;
            Log.i(LOG_TAG, "收到整体命令:" + orderStr);
            //解析命令
            boolean ret = handleDatas(SXLTools.hexStringToBytes(orderStr));
            // State is cleared before returning, so the next chunk starts a new frame.
            dataLen = 0;
            dataStr = "";
            return ret;

        }else if( (dataStr.length() - 4) > (dataLen * 2))
        {
            // The buffer has run past the announced length, so everything is discarded.
            Log.e(LOG_TAG, "收到数据错误，数据清除！！！");
            dataLen = 0;
            dataStr = "";

        }
        // The normal case of a frame still waiting for more chunks also returns false.
        return false;
    }


    /**
     * Fills the fields using the layout ToBytes writes: length at 0-1, SID at 2, CMD at 3, return
     * code at 4-5, destination type and subtype at 6-7 with address at 8-11, source type and
     * subtype at 12-13 with address at 14-17, random at 18-21, sequence at 22-25, sign code at
     * 26-29 and payload from 30. Multi-byte fields are read low byte first.
     */
    private boolean handleDatas(byte[] hexDatas) {
        int DataLen = (hexDatas[0] & 0xff) + ((hexDatas[1] & 0xff) * 256);
        this.setDataLen(DataLen);

        this.setSID(hexDatas[2]);
        byte CMD = hexDatas[3];
        this.setCMD(CMD);
        LogEx.i(LOG_TAG, "DataLen = " + DataLen + "; SID = " + this.getSID() + "; CMD = " + this.getCMD());
        int RetCode = (hexDatas[4] & 0xff) + (hexDatas[5] & 0xff) * 256;
        this.setCMDRetCode(RetCode);
        this.setDDevType(hexDatas[6]);
        this.setDDevSubType(hexDatas[7]);

        // Combines four bytes, low first, into an unsigned 32-bit value. For example, bytes 01 02
        // 03 04 give 0x04030201 = 67305985.
        long DDevAddr = ((long)(hexDatas[8] & 0xff) +
                ((long)(hexDatas[9] & 0xff)) * 256 +
                ((long)(hexDatas[10] & 0xff)) * 65536 +
                (((long)((hexDatas[11] & 0xff)) * 16777216) & 0xffffffffL));
        this.setDDevAddr(DDevAddr);

        this.setSDevType(hexDatas[12]);
        this.setSDevSubType(hexDatas[13]);

        long SDevAddr = ((long)(hexDatas[14] & 0xff) + ((long)(hexDatas[15] & 0xff)) * 256 + ((long)(hexDatas[16] & 0xff)) * 65536 +
                (((long)((hexDatas[17] & 0xff)) * 16777216) & 0xffffffffL));
        this.setSDevAddr(SDevAddr);

        long RandomLong = ((long)(hexDatas[18] & 0xff) + ((long)(hexDatas[19] & 0xff)) * 256 + ((long)(hexDatas[20] & 0xff)) * 65536 +
                (((long)((hexDatas[21] & 0xff)) * 16777216) & 0xffffffffL));
        this.setRandom(RandomLong);

        long callSEQLong = ((long)(hexDatas[22] & 0xff) + ((long)(hexDatas[23] & 0xff)) * 256 +
                ((long)(hexDatas[24] & 0xff)) * 65536 + (((long)((hexDatas[25] & 0xff)) * 16777216) & 0xffffffffL));

        this.setCallSEQ(callSEQLong);

        long SignCode = ((long)(hexDatas[26] & 0xff) + ((long)(hexDatas[27] & 0xff)) * 256 +
                ((long)(hexDatas[28] & 0xff)) * 65536 + (((long)((hexDatas[29] & 0xff)) * 16777216) & 0xffffffffL));

        this.setSignCode(SignCode);

        // The payload replaces mData at exactly the length minus 28 bytes, so PkgData and getSigen
        // then see only the received bytes.
        this.mData = new byte[this.getDataLen() - 28];
        // A frame whose length is exactly 28 has no payload; the header fields are already filled,
        // but the caller gets false.
        if (this.mData.length == 0) {
            return false;
        }
        for(int i = 0; i < (this.getDataLen() - 28); i++)
        {
            this.mData[i] = hexDatas[i + 30];
        }

        return true;
    }

    @Override
    public boolean IsResultPkg(IDevCmdPackage cmdPackage) {
        boolean bRet = false;

        LogEx.d(LOG_TAG, "pkg.getCMD() = " + cmdPackage.getCMD() + "  this.CMD " + this.mCMD);

        if(cmdPackage.getCMD() == this.mCMD)
        {
            bRet = true;
        }

        return bRet;
    }

    @Override
    public byte[] ToBytes() {
        LogEx.i(LOG_TAG, " ToByteArray Begin");
        // The output is two length bytes plus dataLen bytes, so dataLen must already equal 28 plus
        // the payload length for the payload copy at offset 30 to fit.
        int dataLen = getDataLen();
        byte[] hexByte = new byte[dataLen + 2];
        byte[] byteInt = new byte[2];
        byteInt = SXLTools.IntToHex(getDataLen(), 2);
        // Bytes from IntToHex and LongToHex are stored in reverse order of their output;
        // handleDatas reads these positions low byte first.
        hexByte[0] = byteInt[1];
        hexByte[1] = byteInt[0];
        hexByte[2] = this.getSID();
        hexByte[3] = this.getCMD();
        byteInt = new byte[4];
        // The return code is written low byte first, using only its lower 16 bits.
        byteInt[0] =  (byte)(getCMDRetCode() & 0xff);
        byteInt[1] =  (byte)((getCMDRetCode() & 0xff00) >> 8);
        hexByte[4] = byteInt[0];
        hexByte[5] = byteInt[1];

        LogEx.i(LOG_TAG, " CMDRetCode hexByte[5][6] = " + byteInt[1] + byteInt[0]);
        hexByte[6] = this.getDDevType();
        hexByte[7] = this.getDDevSubType();
        byte[] byteLong = new byte[4];
        byteLong = SXLTools.LongToHex(this.getDDevAddr(), 4);
        hexByte[8] = byteLong[3];
        hexByte[9] = byteLong[2];
        hexByte[10] = byteLong[1];
        hexByte[11] = byteLong[0];

        hexByte[12] = getSDevType();
        hexByte[13] = getSDevSubType();

        byteLong = SXLTools.LongToHex(getSDevAddr(), 4);

        hexByte[14] = byteLong[3];
        hexByte[15] = byteLong[2];
        hexByte[16] = byteLong[1];
        hexByte[17] = byteLong[0];

        byteLong = SXLTools.LongToHex(getRandom(), 4);
        hexByte[18] = byteLong[3];
        hexByte[19] = byteLong[2];
        hexByte[20] = byteLong[1];
        hexByte[21] = byteLong[0];

        byteLong = SXLTools.LongToHex(getCallSEQ(), 4);
        hexByte[22] = byteLong[3];
        hexByte[23] = byteLong[2];
        hexByte[24] = byteLong[1];
        hexByte[25] = byteLong[0];

        // The sign code is written as currently held, so genSigen must run before this for an
        // outgoing packet to carry a matching signature.
        byteLong = SXLTools.LongToHex(this.getSignCode(), 4);
        hexByte[26] = byteLong[3];
        hexByte[27] = byteLong[2];
        hexByte[28] = byteLong[1];
        hexByte[29] = byteLong[0];
        //add Data


        if (this.getData() == null) {
            return hexByte;
        }
        // Copies the whole payload array right after the 30-byte header.
        System.arraycopy(this.getData(), 0, hexByte, 30, this.getData().length);
        return hexByte;
    }

    /**
     * Builds the signed input in this order: destination address, source address, payload, random,
     * then sequence, with each address and counter taking four bytes in reversed LongToHex order.
     * Its length is 16 plus the payload length. Types, SID, CMD and return code are not covered by
     * the signature.
     */
    public byte[] getSignData() {
        byte[] hexByte = new byte[16 + this.mData.length];
        Log.i(LOG_TAG,                 "Send message GetSignData， hexByte.length =  " + hexByte.length);

        byte[] byteLong = new byte[4];
        byteLong = SXLTools.LongToHex(this.getDDevAddr(), 4);
        hexByte[0] = byteLong[3];
        hexByte[1] = byteLong[2];
        hexByte[2] = byteLong[1];
        hexByte[3] = byteLong[0];

        byteLong = SXLTools.LongToHex(this.getSDevAddr(), 4);
        hexByte[4] = byteLong[3];
        hexByte[5] = byteLong[2];
        hexByte[6] = byteLong[1];
        hexByte[7] = byteLong[0];
        int PosIdx = 8;
        if (this.mData != null) {
            Log.i(LOG_TAG, " data.length = " + this.mData.length);
            for (int i = 0; i < this.mData.length; i++) {
                hexByte[PosIdx] = this.mData[i];
                PosIdx += 1;
            }
        }


        byteLong = SXLTools.LongToHex(this.getRandom(), 4);
        hexByte[PosIdx] = byteLong[3];
        PosIdx += 1;
        hexByte[PosIdx] = byteLong[2];
        PosIdx += 1;
        hexByte[PosIdx] = byteLong[1];
        PosIdx += 1;
        hexByte[PosIdx] = byteLong[0];
        PosIdx += 1;

        byteLong = SXLTools.LongToHex(this.getCallSEQ(), 4);
        hexByte[PosIdx] = byteLong[3];
        PosIdx += 1;
        hexByte[PosIdx] = byteLong[2];
        PosIdx += 1;
        hexByte[PosIdx] = byteLong[1];
        PosIdx += 1;
        hexByte[PosIdx] = byteLong[0];

        return hexByte;
    }

    @Override
    public void genSigen()
    {

        // Stores the APHash of getSignData as the sign code. Run it only after the addresses,
        // payload, random and sequence are final, since any later change leaves the stored code
        // stale.
        long tmpLong = genSignForDev();
        this.setSignCode(tmpLong);
    }

    public long genSignForDev()
    {

        return  Hash.APHash(getSignData());
    }
    public void PropareReply(DevCmdPackagePadLock req,  DevCmdPackagePadLock ackPkg)
    {

    }


    /**
     * Recomputes the hash over the same byte layout as getSignData, using the fields handleDatas
     * filled, so a received packet can be checked.
     */
    public long getSigen()
    {
        long resLong = 0;

        byte[] hexByte = new byte[16 + this.getData().length];
        byte[] byteLong = new byte[4];
        byteLong = SXLTools.LongToHex(this.getDDevAddr(), 4);
        hexByte[0] = byteLong[3];
        hexByte[1] = byteLong[2];
        hexByte[2] = byteLong[1];
        hexByte[3] = byteLong[0];

        byteLong = SXLTools.LongToHex(this.getSDevAddr(), 4);

        hexByte[4] = byteLong[3];
        hexByte[5] = byteLong[2];
        hexByte[6] = byteLong[1];
        hexByte[7] = byteLong[0];

        int PosIdx = 8;
        if (this.getData() != null) {
            for (int i = 0; i < this.getData().length; i++) {
                hexByte[PosIdx] = this.getData()[i];
                PosIdx += 1;
            }
        }


        byteLong = SXLTools.LongToHex(this.getRandom(), 4);
        hexByte[PosIdx] = byteLong[3];
        PosIdx += 1;
        hexByte[PosIdx] = byteLong[2];
        PosIdx += 1;
        hexByte[PosIdx] = byteLong[1];
        PosIdx += 1;
        hexByte[PosIdx] = byteLong[0];
        PosIdx += 1;

        byteLong = SXLTools.LongToHex(this.getCallSEQ(), 4);
        hexByte[PosIdx] = byteLong[3];
        PosIdx += 1;
        hexByte[PosIdx] = byteLong[2];
        PosIdx += 1;
        hexByte[PosIdx] = byteLong[1];
        PosIdx += 1;
        hexByte[PosIdx] = byteLong[0];

        resLong = Hash.APHash(hexByte);
        LogEx.i(LOG_TAG, " GetSigen resLong = " + resLong + "");

        return  resLong;
    }

    @Override
    public boolean checkGetMesSign() {
        boolean bRet = true;

        // The packet passes only when the recomputed hash equals the sign code carried in bytes
        // 26-29.
        long calcSignCode = getSigen();

        if (calcSignCode != this.getSignCode()) {
            LogEx.e(LOG_TAG, " checkGetMesSign get return sign error!!");
            bRet = false;
        }
        return bRet;
    }



    @Override
    public List<byte[]> subPack() {
        // Splits the serialized frame into 20-byte pieces. A 46-byte frame gives 46 % 20 = 6 and
        // 46 / 20 + 1 = 3 pieces: two full pieces and a last one holding 6 bytes followed by 14
        // zero bytes, because every buffer is allocated at 20.
        byte[] datac = ToBytes();
        List<byte[]> divPacketList = new ArrayList<>();
        int i = 1;
        int modnulNum = datac.length % 20;//求余.
        int divisionNum = 0;
        // When the length is a multiple of 20 there is no partial piece, and the last copy is a
        // full 20 bytes.
        if (modnulNum == 0) {
            divisionNum = datac.length / 20;
        } else {
            divisionNum = (datac.length / 20) + 1;
        }
        while (i <= divisionNum) {
            byte[] newDataBuffer = new byte[20];
            if (i == divisionNum) {
                if (modnulNum == 0) {
                    System.arraycopy(datac, (i - 1) * 20, newDataBuffer, 0, 20);
                } else {
                    System.arraycopy(datac, (i - 1) * 20, newDataBuffer, 0, modnulNum);
                }
            } else {
                System.arraycopy(datac, (i - 1) * 20, newDataBuffer, 0, 20);
            }
            i++;
            divPacketList.add(newDataBuffer);
        }
        return divPacketList;
    }

}
