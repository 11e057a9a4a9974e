/*
 * Builds signed command packets for a BLE door lock and sends them through the BleClient passed
 * in, with one public method per lock command. Every method follows the same path: it returns null
 * for a null client and gets a package from the client's broadcast device type. It sets the
 * protocol head from the command constant, 0L and the client's current lock id, then fills a
 * payload and calls setDataLen, setData and genSigen in that order. It sends with
 * BleConstant.BLE_Send_TimeOut and returns the reply only if one arrives and checkGetMesSign
 * passes; otherwise it returns null. The class keeps no per-call state besides its log tag.
 */
package com.belberen.blelibrary.blew266;

import com.belberen.blelibrary.bledev.BleClient;
import com.belberen.blelibrary.bledev.BleConstant;
import com.belberen.blelibrary.bledev.IDevCmdPackage;
import com.belberen.blelibrary.cryption.SXLTools;
import com.belberen.blelibrary.log.LogEx;

/**
 * 蓝牙门锁控制类.
 */
public class BleLockW266Ctrl {

    /**
     * Shared instance created lazily by getInstance; the public constructor still allows separate
     * instances.
     */
    private static BleLockW266Ctrl mInstance = null;
    private final String LOG_TAG = "BleLockW266Ctrl";

    public BleLockW266Ctrl() {
    }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static BleLockW266Ctrl getInstance() {
        if (null == mInstance)
            mInstance = new BleLockW266Ctrl();

        return mInstance;
    }


    /***
     * 设置门锁ID.
     *
     * @param lockNewID 新锁ID值
     * @return 门锁应答包，失败返回null
     * @throws Exception
     */
    public IDevCmdPackage doSetLockID(long lockNewID, BleClient client) throws Exception {
        LogEx.i(LOG_TAG, "doSetLockID Begin " + lockNewID);
        if (null == client) {
            LogEx.i(LOG_TAG, "BleClient = null");
            return null;
        }
        // The head carries the lock's current id from the client, while the new id travels only in
        // the payload.
        IDevCmdPackage CmdPkg = client.getBleBrocast().getDevBleType().NewCmdPackage()
                .setProtocolHead(BleConstant.CMD_DoSetLockID, 0L, client.getLockId());

        byte[] DataSerial = new byte[4];
        byte[] lockIDInHex = new byte[4];
        // LongToHex replaces the array allocated above with four bytes; the payload then stores
        // them in reverse, so a result [b0,b1,b2,b3] becomes [b3,b2,b1,b0].
        lockIDInHex = SXLTools.LongToHex(lockNewID, 4);
        // 锁ID按字节逆序写入
        DataSerial[0] = lockIDInHex[3];
        DataSerial[1] = lockIDInHex[2];
        DataSerial[2] = lockIDInHex[1];
        DataSerial[3] = lockIDInHex[0];

        // The length is fixed at 32 for this 4-byte payload, which matches the 32 + length - 4
        // rule the variable-length commands use (32 + 4 - 4 = 32).
        CmdPkg.setDataLen(32 + 0);
        CmdPkg.setData(DataSerial);
        LogEx.i(LOG_TAG, "data =  " + SXLTools.parseByte2HexStr(DataSerial));
        // Logs the package bytes before genSigen runs.
        LogEx.i(LOG_TAG, "pkg data =  " + SXLTools.parseByte2HexStr(CmdPkg.ToBytes()));
        CmdPkg.genSigen();
        // Returns the lock's reply package, or null when none comes back; a null reply and a
        // failed signature both yield null to the caller, and only the log tells them apart.
        IDevCmdPackage pkgRet = client.SendCmdPackage(CmdPkg, BleConstant.BLE_Send_TimeOut);
        if (null == pkgRet) {
            LogEx.i(LOG_TAG, "pkgRet = null");
            return null;
        }
        if (!pkgRet.checkGetMesSign()) {
            LogEx.e(LOG_TAG, " SetupTime get return sign error!!! ");
            return null;
        }
        return pkgRet;
    }

    /***
     * 申请公钥.
     *
     * @return 门锁应答包，失败返回null
     * @throws Exception
     */
    public IDevCmdPackage applyPublicKey(String publickey, BleClient client) throws Exception {
        LogEx.i(LOG_TAG, "applyPublicKey Begin");
        if (null == client) {
            LogEx.i(LOG_TAG, "BleClient = null");
            return null;
        }
        IDevCmdPackage CmdPkg = client.getBleBrocast().getDevBleType().NewCmdPackage()
                .setProtocolHead(BleConstant.CMD_DoSetPublicKey, 0L, client.getLockId());

        // The hex string is decoded to raw bytes and copied unchanged into the payload.
        byte [] input = SXLTools.hexStringToBytes(publickey);
        byte[] TDataSerial = new byte[input.length];
        System.arraycopy(input, 0, TDataSerial, 0, input.length);

        // Data length is 32 + payload - 4, so a 64-byte key gives 32 + 64 - 4 = 92.
        CmdPkg.setDataLen(32 + TDataSerial.length - 4);
        CmdPkg.setData(TDataSerial);
        CmdPkg.genSigen();
        IDevCmdPackage pkgRet = client.SendCmdPackage(CmdPkg, BleConstant.BLE_Send_TimeOut);
        if (null == pkgRet) {
            LogEx.i(LOG_TAG, "pkgRet = null");
            return null;
        }
        if (!pkgRet.checkGetMesSign()) {
            LogEx.e(LOG_TAG, " SetupTime get return sign error!!! ");
            return null;
        }
        return pkgRet;
    }


    /***
     * 设置通信密钥.
     *
     * @return 门锁应答包，失败返回null
     * @throws Exception
     */
    public IDevCmdPackage setCommeyKey(String commKey, String kcvData, String oldkcvData, String signData,
                                       BleClient client) throws Exception {
        LogEx.i(LOG_TAG, "applyPublicKey Begin");
        if (null == client) {
            LogEx.i(LOG_TAG, "BleClient = null");
            return null;
        }
        IDevCmdPackage CmdPkg = client.getBleBrocast().getDevBleType().NewCmdPackage()
                .setProtocolHead(BleConstant.CMD_DoSetCommKey, 0L, client.getLockId());


        // All four hex inputs are decoded first, so a bad string fails before anything is sent.
        byte [] input = SXLTools.hexStringToBytes(commKey);
        byte [] kcvinput = SXLTools.hexStringToBytes(kcvData);
        byte [] oldkcvinput = SXLTools.hexStringToBytes(oldkcvData);
        byte [] signinput = SXLTools.hexStringToBytes(signData);
        // The payload is commKey | kcv | oldkcv | sign, each placed at the running sum of the
        // earlier lengths; with 16, 4, 4 and 64 bytes the offsets are 0, 16 and 20 with sign at
        // 24, the total is 88, and the data length is 32 + 88 - 4 = 116.
        byte[] TDataSerial = new byte[ input.length + kcvinput.length + oldkcvinput.length +signinput.length ];
        LogEx.d(LOG_TAG, "commkey.length = "+ input.length);
        LogEx.d(LOG_TAG, "kcvData.length = "+ kcvinput.length);
        LogEx.d(LOG_TAG, "oldkcvData.length = "+ oldkcvinput.length);
        LogEx.d(LOG_TAG, "signData.length = "+ signinput.length);
        System.arraycopy(input, 0, TDataSerial, 0, input.length);
        LogEx.d(LOG_TAG, "commkey = "+ SXLTools.BytesToHexString(input));
        System.arraycopy(kcvinput, 0, TDataSerial, input.length, kcvinput.length);
        LogEx.d(LOG_TAG, "kcvData = "+ SXLTools.BytesToHexString(kcvinput));
        System.arraycopy(oldkcvinput, 0, TDataSerial, input.length + kcvinput.length, oldkcvinput.length);
        LogEx.d(LOG_TAG, "oldkcvData = "+ SXLTools.BytesToHexString(oldkcvinput));
        System.arraycopy(signinput, 0, TDataSerial, input.length + kcvinput.length + oldkcvinput.length, signinput.length);
        LogEx.d(LOG_TAG, "signData = "+ SXLTools.BytesToHexString(signinput));
        LogEx.d(LOG_TAG, "data = " + SXLTools.BytesToHexString(TDataSerial));
        // Uses the same 32 + length - 4 rule as applyPublicKey.
        CmdPkg.setDataLen(32 + TDataSerial.length - 4);
        CmdPkg.setData(TDataSerial);
        CmdPkg.genSigen();
        IDevCmdPackage pkgRet = client.SendCmdPackage(CmdPkg, BleConstant.BLE_Send_TimeOut);
        if (null == pkgRet) {
            LogEx.i(LOG_TAG, "pkgRet = null");
            return null;
        }
        if (!pkgRet.checkGetMesSign()) {
            LogEx.e(LOG_TAG, " SetupTime get return sign error!!! ");
            return null;
        }
        return pkgRet;
    }

    /***
     * 设置OTC密钥.
     *
     * @return 门锁应答包，失败返回null
     * @throws Exception
     */
    public IDevCmdPackage setOTCKey(String otcKeyData, String kcvData, String kcvVerData,
                                    BleClient client) throws Exception {
        LogEx.i(LOG_TAG, "setOTCKey Begin");
        if (null == client) {
            LogEx.i(LOG_TAG, "BleClient = null");
            return null;
        }
        IDevCmdPackage CmdPkg = client.getBleBrocast().getDevBleType().NewCmdPackage()
                .setProtocolHead(BleConstant.CMD_DoSetOTCKey, 0L, client.getLockId());


        // The three inputs are decoded from hex; only the first two set the buffer size.
        byte[] otcinput = SXLTools.hexStringToBytes(otcKeyData);
        byte[] kcvinput = SXLTools.hexStringToBytes(kcvData);
        byte[] kcvverinput = SXLTools.hexStringToBytes(kcvVerData);

        // Exactly four bytes are reserved after otcKey and kcv for kcvVer, whatever its decoded
        // length. A shorter kcvVer leaves trailing zero bytes, and a longer one makes the
        // arraycopy below throw IndexOutOfBoundsException.
        byte[] TDataSerial = new byte[otcinput.length + kcvinput.length + 4];
        System.arraycopy(otcinput, 0, TDataSerial, 0, otcinput.length);
        LogEx.d(LOG_TAG, "otcKeyData = " + SXLTools.BytesToHexString(otcinput));
        System.arraycopy(kcvinput, 0, TDataSerial, otcinput.length, kcvinput.length);
        LogEx.d(LOG_TAG, "kcvData = " + SXLTools.BytesToHexString(kcvinput));
        System.arraycopy(kcvverinput, 0, TDataSerial, otcinput.length + kcvinput.length, kcvverinput.length);
        LogEx.d(LOG_TAG, "kcvVerData = " + SXLTools.BytesToHexString(kcvverinput));
        LogEx.d(LOG_TAG, "data = " + SXLTools.BytesToHexString(TDataSerial));
        // With a 16-byte otcKey and a 4-byte kcv the payload is 24 bytes and the data length is 32
        // + 24 - 4 = 52.
        CmdPkg.setDataLen(32 + TDataSerial.length - 4);
        CmdPkg.setData(TDataSerial);
        CmdPkg.genSigen();
        IDevCmdPackage pkgRet = client.SendCmdPackage(CmdPkg, BleConstant.BLE_Send_TimeOut);
        if (null == pkgRet) {
            LogEx.i(LOG_TAG, "pkgRet = null");
            return null;
        }
        if (!pkgRet.checkGetMesSign()) {
            LogEx.e(LOG_TAG, " SetupTime get return sign error!!! ");
            return null;
        }
        return pkgRet;
    }

    /***
     * 设置参数.
     *
     * @return 门锁应答包，失败返回null
     * @throws Exception
     */
    public IDevCmdPackage setParam(String Para_DoorsNum, String Para_BLE_BRO_MODE,
                                   String Para_MultLOCK_MODE, String Para_MultLOCK_GAP, BleClient client) throws Exception {
        LogEx.d(LOG_TAG, "setParam Begin " + "  Para_DoorsNum = " + Para_DoorsNum + " Para_BLE_BRO_MODE =  " +
                Para_BLE_BRO_MODE + " Para_MultLOCK_MODE =  " + Para_MultLOCK_MODE + " Para_MultLOCK_GAP =  " + Para_MultLOCK_GAP);
        if (null == client) {
            LogEx.i(LOG_TAG, "BleClient = null");
            return null;
        }
        IDevCmdPackage CmdPkg = client.getBleBrocast().getDevBleType().NewCmdPackage()
                .setProtocolHead(BleConstant.CMD_DoSetParam, 0L, client.getLockId());

        // Integer.valueOf throws NumberFormatException for a non-numeric gap, so the method fails
        // before building the packet; only the byte at index 3 of IntToByte's result is sent.
        byte[] byteDoorGap = SXLTools.IntToByte(Integer.valueOf(Para_MultLOCK_GAP));
        LogEx.i(LOG_TAG, Para_MultLOCK_GAP + "  len  =  "+9);
        // The payload is a leading 0x04 followed by four tag/value byte pairs: 0x3A door count,
        // 0x3B broadcast mode, 0x3C multi-lock mode and 0x31 gap.
        byte[] TDataSerial = new byte[9];
        TDataSerial[0] = 0x04;   //TLV 类型
        TDataSerial[1] = 0x3A;   //tag门数
        // Only exact "1", "2" or "3" map to that count; any other text, such as "4" or "7",
        // becomes 0x04, and a null string throws NullPointerException.
        if (Para_DoorsNum.equalsIgnoreCase("1")) {
            TDataSerial[2] = 0x01;   //门数
        } else if (Para_DoorsNum.equalsIgnoreCase("2")) {
            TDataSerial[2] = 0x02;   //门数
        } else if (Para_DoorsNum.equalsIgnoreCase("3")) {
            TDataSerial[2] = 0x03;   //门数
        } else {
            TDataSerial[2] = 0x04;
        }


        TDataSerial[3] = 0x3B;   //tag广播类型
        // This is a case-sensitive substring test, so "AA" or "0xAA" gives 0xAA, while "aa" or any
        // other text gives 0x55.
        if (Para_BLE_BRO_MODE.contains("AA")) {
            TDataSerial[4] = (byte) 0xAA;   //3广播类型  AA公开  广播 ，55非公开广播
        } else {
            TDataSerial[4] = 0x55;
        }

        TDataSerial[5] = 0x3C;
        // Digits are tested in order 0 to 4 by substring and the first hit wins, so "10" yields
        // 0x00; text with none of these digits yields 0x05.
        if (Para_MultLOCK_MODE.contains("0")) {
            TDataSerial[6] = 0x00;   //4 多锁模式
        } else if (Para_MultLOCK_MODE.contains("1")) {
            TDataSerial[6] = 0x01;   //4 多锁模式
        } else if (Para_MultLOCK_MODE.contains("2")) {
            TDataSerial[6] = 0x02;   //4 多锁模式
        } else if (Para_MultLOCK_MODE.contains("3")) {
            TDataSerial[6] = 0x03;   //4 多锁模式
        } else if (Para_MultLOCK_MODE.contains("4")) {
            TDataSerial[6] = 0x04;   //4 多锁模式
        } else {
            TDataSerial[6] = 0x05;   //4 多锁模式
        }

        TDataSerial[7] = 0x31;   //5 门锁间隔时间
        TDataSerial[8] = byteDoorGap[3];  //门锁间隔时间

        // Unlike the hex-payload commands there is no -4 here, so the data length is 32 + 9 = 41.
        CmdPkg.setDataLen(32 + TDataSerial.length);
        CmdPkg.setData(TDataSerial);
        CmdPkg.genSigen();
        IDevCmdPackage pkgRet = client.SendCmdPackage(CmdPkg, BleConstant.BLE_Send_TimeOut);
        if (null == pkgRet) {
            LogEx.i(LOG_TAG, "pkgRet = null");
            return null;
        }
        if (!pkgRet.checkGetMesSign()) {
            LogEx.e(LOG_TAG, " SetupTime get return sign error!!! ");
            return null;
        }
        return pkgRet;
    }

    /***
     * 开始开锁命令.
     *
     * @return 门锁应答包，失败返回null
     * @throws Exception
     */
    public IDevCmdPackage startUnLock(String usrid, int timeout, BleClient client) throws Exception {
        LogEx.i(LOG_TAG, "startUnLock Begin timeout = " + timeout + "  usrid = " + usrid);
        if (null == client) {
            LogEx.i(LOG_TAG, "BleClient = null");
            return null;
        }
        IDevCmdPackage CmdPkg = client.getBleBrocast().getDevBleType().NewCmdPackage()
                .setProtocolHead(BleConstant.CMD_DoW266StartUnLock, 0L, client.getLockId());

        // Bytes 0 to 7 hold the user id and byte 8 holds the timeout. getBytes uses the platform
        // default charset; shorter ids are zero-padded, a 9-byte id has its last byte overwritten
        // by the timeout, and a longer id makes arraycopy throw.
        byte[] TDataSerial = new byte[9];
        byte[] usridbyte = usrid.getBytes();
        System.arraycopy(usridbyte, 0, TDataSerial, 0, usridbyte.length);
        // The cast keeps only the low 8 bits, so a timeout of 300 (0x12C) is sent as 44; the log
        // shows that unsigned value through & 0xff.
        TDataSerial[8] = (byte) timeout;
        LogEx.d(LOG_TAG, timeout + " timeout " + (TDataSerial[8] & 0xff));
        // Data length is 32 + 9 = 41.
        CmdPkg.setDataLen(32 + TDataSerial.length);
        CmdPkg.setData(TDataSerial);
        CmdPkg.genSigen();
        IDevCmdPackage pkgRet = client.SendCmdPackage(CmdPkg, BleConstant.BLE_Send_TimeOut);
        if (null == pkgRet) {
            LogEx.i(LOG_TAG, "pkgRet = null");
            return null;
        }
        if (!pkgRet.checkGetMesSign()) {
            LogEx.e(LOG_TAG, " SetupTime get return sign error!!! ");
            return null;
        }
        return pkgRet;
    }

    /***
     * 发送手机OTC码.
     *
     * @return 门锁应答包，失败返回null
     * @throws Exception
     */
    public IDevCmdPackage sendOTC(String otccode, BleClient client) throws Exception {
        LogEx.i(LOG_TAG, "sendOTC Begin otccode  =  " + otccode);
        if (null == client) {
            LogEx.i(LOG_TAG, "BleClient = null");
            return null;
        }
        IDevCmdPackage CmdPkg = client.getBleBrocast().getDevBleType().NewCmdPackage()
                .setProtocolHead(BleConstant.CMD_DoW266SendOTC, 0L, client.getLockId());
        // The code's bytes in the default charset fill an 8-byte field; shorter codes are
        // zero-padded and codes longer than 8 bytes make arraycopy throw.
        byte[] TDataSerial = new byte[8];
        byte[] otccodebyte = otccode.getBytes();
        System.arraycopy(otccodebyte, 0, TDataSerial, 0, otccodebyte.length);
        LogEx.d(LOG_TAG, "otcCode = " + SXLTools.BytesToHexString(otccodebyte));
        LogEx.d(LOG_TAG, "data = " + SXLTools.BytesToHexString(TDataSerial));
        // Data length is 32 + 8 = 40.
        CmdPkg.setDataLen(32 + TDataSerial.length);
        CmdPkg.setData(TDataSerial);
        CmdPkg.genSigen();
        IDevCmdPackage pkgRet = client.SendCmdPackage(CmdPkg, BleConstant.BLE_Send_TimeOut);
        if (null == pkgRet) {
            LogEx.i(LOG_TAG, "pkgRet = null");
            return null;
        }
        if (!pkgRet.checkGetMesSign()) {
            LogEx.e(LOG_TAG, " SetupTime get return sign error!!! ");
            return null;
        }
        return pkgRet;
    }

    /***
     * 设置日期时间.
     *
     * @param year    年值
     * @param month   月值
     * @param day     日值
     * @param hour    小时值
     * @param minute  分钟值
     * @param seconds 秒值
     * @return 门锁应答包，失败返回null
     * @throws Exception
     */
    public IDevCmdPackage setTime(int year, int month, int day,
                                  int hour, int minute, int seconds, BleClient client) throws Exception {
        LogEx.i(LOG_TAG, "setTime Begin year = " + year + "  month = " + month);
        if (null == client) {
            LogEx.i(LOG_TAG, "BleClient = null");
            return null;
        }
        IDevCmdPackage CmdPkg = client.getBleBrocast().getDevBleType().NewCmdPackage()
                .setProtocolHead(BleConstant.CMD_W266SendSetTime, 0L, client.getLockId());

        // Each field is sent as a single byte, taken from index 0 of IntToByteArray's result, so
        // the value on the wire depends on that helper's byte order.
        byte byteYear = SXLTools.IntToByteArray(year)[0];
        byte byteMonth = SXLTools.IntToByteArray(month)[0];
        byte byteDay = SXLTools.IntToByteArray(day)[0];
        byte byteHour = SXLTools.IntToByteArray(hour)[0];
        byte byteMinute = SXLTools.IntToByteArray(minute)[0];
        byte byteSeconds = SXLTools.IntToByteArray(seconds)[0];
        byte[] TDataSerial = {byteYear, byteMonth, byteDay, byteHour,
                byteMinute, byteSeconds};

        // These copies only rebuild the same single bytes for logging through byteToInt and do not
        // touch the payload.
        byte[] tmpData = new byte[1];
        System.arraycopy(SXLTools.IntToByteArray(year), 0, tmpData, 0, 1);
        LogEx.i(LOG_TAG, "setTime Begin year = " + SXLTools.byteToInt(tmpData));
        System.arraycopy(SXLTools.IntToByteArray(month), 0, tmpData, 0, 1);
        LogEx.i(LOG_TAG, "setTime Begin month = " + SXLTools.byteToInt(tmpData));
        System.arraycopy(SXLTools.IntToByteArray(day), 0, tmpData, 0, 1);
        LogEx.i(LOG_TAG, "setTime Begin day = " + SXLTools.byteToInt(tmpData));
        System.arraycopy(SXLTools.IntToByteArray(hour), 0, tmpData, 0, 1);
        LogEx.i(LOG_TAG, "setTime Begin hour = " + SXLTools.byteToInt(tmpData));
        System.arraycopy(SXLTools.IntToByteArray(minute), 0, tmpData, 0, 1);
        LogEx.i(LOG_TAG, "setTime Begin minute = " + SXLTools.byteToInt(tmpData));
        System.arraycopy(SXLTools.IntToByteArray(seconds), 0, tmpData, 0, 1);
        LogEx.i(LOG_TAG, "setTime Begin seconds = " + SXLTools.byteToInt(tmpData));

        // 32 + 2 = 34 for the 6-byte payload, the same as the 32 + 6 - 4 rule the variable-length
        // commands use.
        CmdPkg.setDataLen(32 + 2);
        CmdPkg.setData(TDataSerial);
        CmdPkg.genSigen();
        IDevCmdPackage pkgRet = client.SendCmdPackage(CmdPkg, BleConstant.BLE_Send_TimeOut);
        if (null == pkgRet) {
            LogEx.i(LOG_TAG, "pkgRet = null");
            return null;
        }
        if (!pkgRet.checkGetMesSign()) {
            LogEx.e(LOG_TAG, " SetupTime get return sign error!!! ");
            return null;
        }
        return pkgRet;
    }
}
