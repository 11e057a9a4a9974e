/*
 * Builds, signs and sends command packets to a Bluetooth padlock through a BleClient, then reduces
 * the reply to a return code, the reply package or a BleLock. Every command follows the same
 * order: get an empty package, set the protocol head with a command constant and an id, fill a
 * payload, set the length to payload size plus 28, call genSigen, then send with
 * BleConstant.BLE_Send_TimeOut. Several commands append a SHA1 digest of the payload joined with
 * the temporary communication key from BlePadLock.getTmpCommKey, or AES-encrypt with it, so that
 * key must be set beforehand. A missing client, missing key or null reply yields
 * BleConstant.RetCode_NULL or null.
 */
package com.belberen.blelibrary.blepadlock;

import com.belberen.blelibrary.bledev.BleClient;
import com.belberen.blelibrary.bledev.BleConstant;
import com.belberen.blelibrary.bledev.DevLock;
import com.belberen.blelibrary.bledev.IDevCmdPackage;
import com.belberen.blelibrary.cryption.AES;
import com.belberen.blelibrary.cryption.SHA1;
import com.belberen.blelibrary.cryption.SXLTools;
import com.belberen.blelibrary.log.LogEx;

/**
 * 蓝牙贴片锁控制
 */
public class BlePadLockCtrl {
    private final String LOG_TAG = "BlePadLockCtrl";//日志TAG


    /**
     * Shared instance handed out by getInstance; it is created on the first call and reused after
     * that.
     */
    private static BlePadLockCtrl mInstance;

    public static BlePadLockCtrl getInstance() {
        if (mInstance == null) {
            mInstance = new BlePadLockCtrl();
        }
        return mInstance;
    }

    /**
     * Public, so callers may also create their own instances; an instance holds only the constant
     * log tag, so any instance behaves like the shared one.
     */
    public BlePadLockCtrl() {

    }

    /**
     * 发送请求开锁
     */
    public IDevCmdPackage doStartUnLock(BleClient ds) throws Exception {

        LogEx.i(LOG_TAG, "GetOTCRandom Begin");
        //命令实例
        IDevCmdPackage myCmd;
        // Unlike the other commands, this one takes the client directly rather than a BlePadLock,
        // so the null check is on the argument itself.
        if (ds == null) {
            LogEx.i(LOG_TAG, "BleClient = null");
            return myCmd = null;
        }

        // The package comes from the client's broadcast device type and is headed with the
        // client's lock id, not an ekey id as in the methods below.
        myCmd = ds.getBleBrocast().getDevBleType()
                .NewCmdPackage()
                .setProtocolHead(BleConstant.CMD_DoStartUnLock, 0, ds.getLockId());

        // Payload is two zero bytes, so the declared length is 2 + 28 = 30.
        byte[] Data = new byte[2];

        myCmd.setDataLen(Data.length + 28);
        myCmd.setData(Data);
        // genSigen runs only after the length and data are set; every command here keeps that
        // order.
        myCmd.genSigen();
        //发送并返回命令包实例
        IDevCmdPackage pkgRet = ds.SendCmdPackage(myCmd, BleConstant.BLE_Send_TimeOut);
        // A null reply, for example when nothing arrives within the timeout, becomes null.
        if (pkgRet == null) {
            return null;
        }
        // A reply that fails checkGetMesSign is dropped; otherwise the whole reply package goes
        // back to the caller to read.
        if (!pkgRet.checkGetMesSign()) {
            LogEx.e(LOG_TAG, " SetupTime get return sign error!!! ");
            return null;
        }
        return pkgRet;

    }

    /**
     * 设置系统时间
     */
    public int setupTime(String Time, BlePadLock key) throws Exception {

        LogEx.d(LOG_TAG, "SetupTime Begin，" + " time：" + Time);
        //命令实例
        IDevCmdPackage myCmd;
        // Only the client is checked; a null key itself throws NullPointerException here.
        if (key.getBleClient() == null) {
            LogEx.e(LOG_TAG, "m_ds = null");
            return BleConstant.RetCode_NULL;
        }

        myCmd = key.getEmptyPackage().setProtocolHead(BleConstant.CMD_SetupTime, 0, key.getEkeyID());

        // Payload layout is year in bytes 0-1, month to second in bytes 2-6, and the remaining 27
        // - 7 = 20 bytes for the SHA-1 digest.
        byte[] Data = new byte[27];
        // Time is read by position: 4 digits of year, then 2 each for month, day, hour and minute,
        // then seconds from index 12 to the end. It needs at least 13 characters; anything shorter
        // or non-numeric throws before any packet is sent.
        int year = Integer.valueOf(Time.substring(0, 4));
        int month = Integer.valueOf(Time.substring(4, 6));
        int day = Integer.valueOf(Time.substring(6, 8));
        int hour = Integer.valueOf(Time.substring(8, 10));
        int min = Integer.valueOf(Time.substring(10, 12));
        int sec = Integer.valueOf(Time.substring(12, Time.length()));

        byte[] yearArray = SXLTools.IntToHex(year, 2);

        Data[0] = yearArray[0];
        Data[1] = yearArray[1];
        // Each field is cast to a byte, keeping only its low 8 bits; the usual ranges of month
        // through second fit.
        Data[2] = (byte) (month);
        Data[3] = (byte) (day);
        Data[4] = (byte) (hour);
        Data[5] = (byte) (min);
        Data[6] = (byte) (sec);

        // The key is checked only after the time is parsed, so a malformed time string throws even
        // when the key is also missing.
        String CommKey_Key = key.getTmpCommKey();
        if (CommKey_Key == null) {
            LogEx.e(LOG_TAG, " CommKey_Key == null");
            return BleConstant.RetCode_NULL;
        }
        LogEx.e(LOG_TAG, "   " + key.getEkeyID());
        byte CommKey[] = SXLTools.hexStringToBytes(CommKey_Key);

        // Digest input is 23 bytes: 7 time bytes, then 16 key bytes. A decoded key longer than 16
        // bytes makes the arraycopy throw; a shorter one leaves trailing zeros.
        byte[] SHAData = new byte[23];
        System.arraycopy(Data, 0, SHAData, 0, 7);
        System.arraycopy(CommKey, 0, SHAData, 7, CommKey.length);
        byte[] SHAEn = SHA1.Sha1ForDevice(SHAData);
        System.arraycopy(SHAEn, 0, Data, 7, SHAEn.length);

        // 27 payload bytes give a declared length of 55.
        myCmd.setDataLen(Data.length + 28);
        myCmd.setData(Data);
        myCmd.genSigen();
        //发送并返回命令包实例
        IDevCmdPackage pkgRet = key.getBleClient().SendCmdPackage(myCmd, BleConstant.BLE_Send_TimeOut);
        if (pkgRet == null) {
            LogEx.d(LOG_TAG, "pkgRet == null");
            return BleConstant.RetCode_NULL;

        }
        LogEx.d(LOG_TAG, "pkgRet.getCMDRetCode() = " + pkgRet.getCMDRetCode());
        if (!pkgRet.checkGetMesSign()) {
            LogEx.e(LOG_TAG, " SetupTime get return sign error!!! ");
            return BleConstant.RetCode_NULL;

        }
        // Device code 0 is mapped to RetCode_Success. Any other device code is returned unchanged,
        // so callers see both RetCode values and raw device codes.
        if (pkgRet.getCMDRetCode() == 0) {
            LogEx.d(LOG_TAG, "pkgRet.getCMDRetCode()= " + pkgRet.getCMDRetCode());
            return BleConstant.RetCode_Success;
        } else {
            LogEx.d(LOG_TAG, "mes= " + pkgRet.getCMDRetCode());
            return pkgRet.getCMDRetCode();
        }

    }

    /**
     * 初始化门锁
     */
    public int initLock(BlePadLock key, DevLock lock) throws Exception {
        LogEx.i(LOG_TAG, "InitLock Begin");

        // Same structure as setupTime, with a 121-byte lock record in place of the time.
        IDevCmdPackage myCmd;

        if (key.getBleClient() == null) {
            LogEx.i(LOG_TAG, "m_ds = null");
            return BleConstant.RetCode_NULL;
        }
        LogEx.i(LOG_TAG, "m_ds = null");

        myCmd = key.getEmptyPackage().setProtocolHead(BleConstant.CMD_InitLock, 0, key.getEkeyID());
        LogEx.i(LOG_TAG, "m_ds = null");
        //组装锁数据
        byte[] LockData = new byte[121];//锁ID（4 byte） 密钥（16 byte)
        byte[] l = SXLTools.LongToHex(lock.getLockID(), 4);
        System.arraycopy(l, 0, LockData, 0, l.length);
        byte[] key_l = SXLTools.hexStringToBytes(lock.getOTCKey());
        System.arraycopy(key_l, 0, LockData, 4, key_l.length);
        byte[] kcv = SXLTools.hexStringToBytes(lock.getOTCKCV());
        System.arraycopy(kcv, 0, LockData, 20, kcv.length);
        LockData[36] = lock.getLockMode();//开锁方式
        // The decoded code has 64 bytes (37 to 100) before the digest area; longer code spills
        // into bytes that the digest then overwrites.
        byte[] lockCode = SXLTools.hexStringToBytes(lock.getCode());
        System.arraycopy(lockCode, 0, LockData, 37, lockCode.length);
        //加密数据

        String CommKey_Key = key.getTmpCommKey();
        if (CommKey_Key == null)
            return BleConstant.RetCode_NULL;

        byte CommKey[] = SXLTools.hexStringToBytes(CommKey_Key);
        // Digest input is the first 101 record bytes, zero padding included, plus the 16-byte
        // communication key: 101 + 16 = 117.
        byte[] SHAData = new byte[117];
        System.arraycopy(LockData, 0, SHAData, 0, 101);
        System.arraycopy(CommKey, 0, SHAData, 101, CommKey.length);
        byte[] SHAEn = SHA1.Sha1ForDevice(SHAData);
        System.arraycopy(SHAEn, 0, LockData, 101, SHAEn.length);

        // 121 + 28 = 149.
        myCmd.setDataLen(LockData.length + 28);
        myCmd.setData(LockData);
        myCmd.genSigen();
        //发送并返回命令包实例
        IDevCmdPackage pkgRet = key.getBleClient().SendCmdPackage(myCmd, BleConstant.BLE_Send_TimeOut);
        if (pkgRet == null) {
            return BleConstant.RetCode_NULL;
        }
        if (!pkgRet.checkGetMesSign()) {
            LogEx.e(LOG_TAG, " InitLock get return sign error!!! ");
            return BleConstant.RetCode_NULL;
        }

        // Code 0 becomes RetCode_Success; other device codes pass through unchanged.
        if (pkgRet.getCMDRetCode() == 0) {
            return BleConstant.RetCode_Success;
        } else {
            return pkgRet.getCMDRetCode();
        }

    }

    /**
     * 初始化KEY
     */
    public int initKey(BlePadLock key, String newKey, String kcv) throws Exception {
        LogEx.i(LOG_TAG, "InitKey Begin");

        // Unlike initLock, this payload carries no digest and does not use the communication key.
        IDevCmdPackage myCmd;

        if (key.getBleClient() == null) {
            LogEx.i(LOG_TAG, "m_ds = null");
            return BleConstant.RetCode_NULL;
        }

        myCmd = key.getEmptyPackage().setProtocolHead(BleConstant.CMD_InitKey, 0, key.getEkeyID());

        // Both hex strings must decode to at least 16 bytes. Extra bytes are ignored; fewer bytes
        // make the arraycopy throw IndexOutOfBoundsException.
        byte[] newKeyData = SXLTools.hexStringToBytes(newKey);
        byte[] kcvData = SXLTools.hexStringToBytes(kcv);
        byte[] data = new byte[32];
        System.arraycopy(newKeyData, 0, data, 0, 16);
        System.arraycopy(kcvData, 0, data, 16, 16);

        // 32 payload bytes give a declared length of 60.
        myCmd.setDataLen(data.length + 28);
        myCmd.setData(data);
        myCmd.genSigen();
        //发送并返回命令包实例
        IDevCmdPackage pkgRet = key.getBleClient().SendCmdPackage(myCmd, BleConstant.BLE_Send_TimeOut);
        if (pkgRet == null) {
            LogEx.e(LOG_TAG, "pkgRet == null");
            return BleConstant.RetCode_NULL;
        }
        if (!pkgRet.checkGetMesSign()) {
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
     * 恢复旧密钥
     */
    public int recoveryLock(BlePadLock key, DevLock lock) throws Exception {
        LogEx.i(LOG_TAG, "RecoveryLock Begin");
        //命令实例
        IDevCmdPackage myCmd;

        if (key.getBleClient() == null) {
            LogEx.i(LOG_TAG, "m_ds = null");
            return BleConstant.RetCode_NULL;
        }
        // Sent under the same command constant as initLock. The only payload difference is that
        // the code region, bytes 37-100, stays zero.
        myCmd = key.getEmptyPackage().setProtocolHead(BleConstant.CMD_InitLock, 0, key.getEkeyID());

        //组装锁数据
        byte[] LockData = new byte[121];//锁ID（4 byte） 密钥（16 byte)
        byte[] l = SXLTools.LongToHex(lock.getLockID(), 4);
        System.arraycopy(l, 0, LockData, 0, l.length);
        byte[] key_l = SXLTools.hexStringToBytes(lock.getOTCKey());
        System.arraycopy(key_l, 0, LockData, 4, key_l.length);
        byte[] kcv = SXLTools.hexStringToBytes(lock.getOTCKCV());
        System.arraycopy(kcv, 0, LockData, 20, kcv.length);
        LockData[36] = lock.getLockMode();//开锁方式
        //加密数据

        String CommKey_Key = key.getTmpCommKey();
        if (CommKey_Key == null)
            return BleConstant.RetCode_NULL;

        byte CommKey[] = SXLTools.hexStringToBytes(CommKey_Key);
        // Same 101 + 16 digest input as initLock, written back at offset 101.
        byte[] SHAData = new byte[117];
        System.arraycopy(LockData, 0, SHAData, 0, 101);
        System.arraycopy(CommKey, 0, SHAData, 101, CommKey.length);
        byte[] SHAEn = SHA1.Sha1ForDevice(SHAData);
        System.arraycopy(SHAEn, 0, LockData, 101, SHAEn.length);

        myCmd.setDataLen(LockData.length + 28);
        myCmd.setData(LockData);
        myCmd.genSigen();
        //发送并返回命令包实例
        IDevCmdPackage pkgRet = key.getBleClient().SendCmdPackage(myCmd, BleConstant.BLE_Send_TimeOut);
        if (pkgRet == null) {
            return BleConstant.RetCode_NULL;
        }
        if (!pkgRet.checkGetMesSign()) {
            LogEx.e(LOG_TAG, " RecoveryLock get return sign error!!! ");
            return BleConstant.RetCode_NULL;
        }
        // Logs the reply payload as hex before reading the code; this needs getData to return an
        // array.
        LogEx.e(LOG_TAG, "pkgRet DATA =  " + SXLTools.BytesToHexString(pkgRet.getData(), 0, pkgRet.getData().length));
        LogEx.e(LOG_TAG, "pkgRet.getCMDRetCode() " + pkgRet.getCMDRetCode());
        if (pkgRet.getCMDRetCode() == 0) {
            return BleConstant.RetCode_Success;
        } else {
            return pkgRet.getCMDRetCode();
        }

    }

    /**
     * 获取门锁信息结构
     */
    public BleLock getLockInfo(BlePadLock key) throws Exception {
        LogEx.i(LOG_TAG, "GetLockInfo Begin");

        // Returns null on every failure path instead of a code, so callers only learn whether a
        // lock record came back.
        IDevCmdPackage myCmd;

        if (key.getBleClient() == null) {
            LogEx.i(LOG_TAG, "m_ds = null");
            return null;
        }
        //组装命令包
        myCmd = key.getEmptyPackage().setProtocolHead(BleConstant.CMD_GetLockInfo, 0, key.getEkeyID());
        // Two-byte payload, declared length 2 + 28 = 30.
        byte[] data = new byte[2];
        myCmd.setDataLen(2 + 28);
        myCmd.setData(data);
        myCmd.genSigen();
        //发送命令包
        LogEx.i(LOG_TAG, "m_ds = null");
        IDevCmdPackage pkgRet = key.getBleClient().SendCmdPackage(myCmd, BleConstant.BLE_Send_TimeOut);
        LogEx.i(LOG_TAG, "m_ds = null");
        //校验返回值
        if (pkgRet == null)
            return null;
        if (!pkgRet.checkGetMesSign()) {
            LogEx.e(LOG_TAG, " GetLockInfo get return sign error!!! ");
            return null;
        }

        // A record is built only for device code 0 with at least 10 data bytes, because bytes 0-9
        // are read below; any other reply returns null.
        if (pkgRet.getCMDRetCode() == 0 && pkgRet.getData().length > 9) {
            BleLock linkedLock = new BleLock();

            // The first four reply bytes are reversed before bytesToLong reads them. For example,
            // bytes 01 02 03 04 are read as 04 03 02 01.
            byte[] lockIDBytes = new byte[]{0, 0, 0, 0};
            lockIDBytes[3] = pkgRet.getData()[0];
            lockIDBytes[2] = pkgRet.getData()[1];
            lockIDBytes[1] = pkgRet.getData()[2];
            lockIDBytes[0] = pkgRet.getData()[3];
            Long lockID = SXLTools.bytesToLong(lockIDBytes, 0);
            linkedLock.setLockNo(String.valueOf(lockID));
            LogEx.i(LOG_TAG, " GetLockInfo  LockID = " + String.valueOf(lockID));
            // Status and mode are signed Java bytes turned into decimal strings, so a byte of 0xFF
            // becomes "-1".
            linkedLock.setInitStatus(String.valueOf(pkgRet.getData()[4]));
            linkedLock.setLockMode(String.valueOf(pkgRet.getData()[5]));

            // Version bytes 6-9 are passed in the order received, unlike the reversed lock id.
            byte[] verInfoBytes = new byte[]{pkgRet.getData()[6], pkgRet.getData()[7], pkgRet.getData()[8], pkgRet.getData()[9]};
            Long verInfo = SXLTools.bytesToLong(verInfoBytes, 0);

            linkedLock.setVerInfo(String.valueOf(verInfo));
            LogEx.i(LOG_TAG, "GetLockInfo Begin");
            return linkedLock;

        }
        LogEx.d(LOG_TAG, "linked lock is null");
        return null;
    }

    /**
     * 设置预发行
     */
    public int setPreisueOTCFactor(BlePadLock key, String lockId, String otc) throws Exception {
        LogEx.i(LOG_TAG, "sendOTCCode Begin");

        // Unlike setupTime, these send-and-return commands do not check the reply sign and pass
        // the device code through as is, so 0 is returned rather than RetCode_Success.
        IDevCmdPackage myCmd;

        if (key.getBleClient() == null) {
            LogEx.i(LOG_TAG, "m_ds = null");
            return BleConstant.RetCode_NULL;
        }
        myCmd = key.getEmptyPackage().setProtocolHead(BleConstant.CMD_SendPreOtcFactor, 0, key.getEkeyID());
        // The OTC hex string is sent as the whole payload, so its decoded size sets the declared
        // length; 8 bytes, for example, give 36.
        byte[] data = SXLTools.hexStringToBytes(otc);

        LogEx.d(LOG_TAG, " ---  " + data.length);
        myCmd.setDataLen(data.length + 28);
        myCmd.setData(data);
        myCmd.genSigen();

        // ToBytes is called after genSigen, so the logged bytes are the packet as sent.
        LogEx.i(LOG_TAG, "send data " + SXLTools.parseByte2HexStr(myCmd.ToBytes()));
        IDevCmdPackage pkgRet = key.getBleClient().SendCmdPackage(myCmd, BleConstant.BLE_Send_TimeOut);

        LogEx.i(LOG_TAG, "send success");

        if (pkgRet == null) {
            return BleConstant.RetCode_NULL;
        } else {
            return pkgRet.getCMDRetCode();
        }
    }

    /**
     * 获取Random
     */
    public IDevCmdPackage getTmpRandom(BlePadLock key) throws Exception {
        LogEx.i(LOG_TAG, "getTmpRandom Begin");

        //命令实例
        IDevCmdPackage myCmd;

        if (key.getBleClient() == null) {
            LogEx.i(LOG_TAG, "m_ds = null");
            return null;
        }
        myCmd = key.getEmptyPackage().setProtocolHead(BleConstant.CMD_GETTMPRANDOM, 0, key.getEkeyID());
        // Two zero bytes, declared length 30.
        byte[] data = new byte[2];
        data[0] = 0x00;
        data[1] = 0x00;
        myCmd.setDataLen(data.length + 28);
        myCmd.setData(data);
        myCmd.genSigen();
        //发送并返回命令包实例
        LogEx.i(LOG_TAG, "getTmpRandom " + SXLTools.parseByte2HexStr(myCmd.ToBytes()));
        IDevCmdPackage pkgRet = key.getBleClient().SendCmdPackage(myCmd, BleConstant.BLE_Send_TimeOut);

        LogEx.i(LOG_TAG, "send success");

        // Both branches return pkgRet, so a null reply stays null.
        if (pkgRet == null) {
            return null;
        } else {
            return pkgRet;
        }
    }

    /**
     * OTC口令
     */
    public int sendOTCCode(BlePadLock key, String hexOtcFactor, String passCodeStr) throws Exception {
        LogEx.i(LOG_TAG, "sendOTCCode Begin");

        IDevCmdPackage myCmd;

        if (key.getBleClient() == null) {
            LogEx.i(LOG_TAG, "m_ds = null");
            return BleConstant.RetCode_NULL;
        }
        // Payload is 5 bytes: a zero byte, then the passcode as 4 bytes in the order LongToHex
        // produces.
        myCmd = key.getEmptyPackage().setProtocolHead(BleConstant.CMD_SendOTCCode1, 0, key.getEkeyID());
        byte[] data = new byte[5];
        data[0] = 0x00;
        // passCodeStr must be a decimal number or Long.valueOf throws NumberFormatException; only
        // 4 bytes of it are encoded.
        long passcode = Long.valueOf(passCodeStr).longValue();
        byte[] otcHex_arry = SXLTools.LongToHex(passcode, 4);
        data[1] = otcHex_arry[0];
        data[2] = otcHex_arry[1];
        data[3] = otcHex_arry[2];
        data[4] = otcHex_arry[3];
        myCmd.setDataLen(data.length + 28);
        myCmd.setData(data);
        myCmd.genSigen();
        //发送并返回命令包实例
        LogEx.i(LOG_TAG, "send data " + SXLTools.parseByte2HexStr(myCmd.ToBytes()));
        IDevCmdPackage pkgRet = key.getBleClient().SendCmdPackage(myCmd, BleConstant.BLE_Send_TimeOut);
        LogEx.i(LOG_TAG, "send success");
        if (pkgRet == null) {
            return BleConstant.RetCode_NULL;
        } else {
            return pkgRet.getCMDRetCode();
        }
    }

    /**
     * 发送preOtc口令
     */
    public int sendPreOTCCode(BlePadLock key, String passCodeStr) throws Exception {
        LogEx.i(LOG_TAG, "sendOTCCode Begin");

        IDevCmdPackage myCmd;

        if (key.getBleClient() == null) {
            LogEx.i(LOG_TAG, "m_ds = null");
            return BleConstant.RetCode_NULL;
        }
        // Same passcode encoding as sendOTCCode, but with no leading zero byte and the 4 bytes
        // reversed: if LongToHex yields a b c d, the payload is d c b a.
        myCmd = key.getEmptyPackage().setProtocolHead(BleConstant.CMD_SendPreOTCCode, 0, key.getEkeyID());
        byte[] data = new byte[4];
        long passcode = Long.valueOf(passCodeStr).longValue();
        byte[] otcHex_arry = SXLTools.LongToHex(passcode, 4);
        data[0] = otcHex_arry[3];
        data[1] = otcHex_arry[2];
        data[2] = otcHex_arry[1];
        data[3] = otcHex_arry[0];
        myCmd.setDataLen(data.length + 28);
        myCmd.setData(data);
        myCmd.genSigen();
        //发送并返回命令包实例
        LogEx.i(LOG_TAG, "send data " + SXLTools.parseByte2HexStr(myCmd.ToBytes()));
        IDevCmdPackage pkgRet = key.getBleClient().SendCmdPackage(myCmd, BleConstant.BLE_Send_TimeOut);
        LogEx.i(LOG_TAG, "send success");
        if (pkgRet == null) {
            return BleConstant.RetCode_NULL;
        } else {
            return pkgRet.getCMDRetCode();
        }
    }

    /**
     * 开关断网开锁
     */
    public int openCloseOffLine(BlePadLock key, int openFlag, String hexOTCSKey) throws Exception {
        LogEx.i(LOG_TAG, "openCloseOffLine Begin");

        IDevCmdPackage myCmd;

        if (key.getBleClient() == null) {
            LogEx.i(LOG_TAG, "m_ds = null");
            return BleConstant.RetCode_NULL;
        }
        myCmd = key.getEmptyPackage().setProtocolHead(BleConstant.CMD_OPENCLOSEOFFLINE, 0, key.getEkeyID());
        // Layout: flag at byte 0, decoded hexOTCSKey from byte 1, and the 20-byte digest at 17-36,
        // so 17 + 20 = 37 bytes in all.
        byte[] data = new byte[33 + 4];
        // Only the low 8 bits of openFlag are sent.
        data[0] = (byte) openFlag;
        String tmpComKey;
        tmpComKey = key.getTmpCommKey();
        // A null key returns before anything is sent.
        if (tmpComKey == null) {
            return BleConstant.RetCode_NULL;
        }
        byte commData[] = SXLTools.hexStringToBytes(tmpComKey);


        // Both flag values copy the decoded key to offset 1; only data[0] tells them apart. A key
        // of 16 bytes fills bytes 1-16 exactly; anything beyond byte 16 is overwritten by the
        // digest.
        if (openFlag == 1) {
            //开启
            byte[] otcHex_arry = SXLTools.hexStringToBytes(hexOTCSKey);
            System.arraycopy(otcHex_arry, 0, data, 1, otcHex_arry.length);

        } else {
            byte[] otcHex_arry = SXLTools.hexStringToBytes(hexOTCSKey);
            System.arraycopy(otcHex_arry, 0, data, 1, otcHex_arry.length);
        }

        //做签名
        byte[] SHAData = new byte[33];
        System.arraycopy(data, 0, SHAData, 0, 33 - 16);
        System.arraycopy(commData, 0, SHAData, 33 - 16, commData.length);
        byte[] SHAEn = SHA1.Sha1ForDevice(SHAData);
        System.arraycopy(SHAEn, 0, data, 33 - 16, SHAEn.length);

        // 37 + 28 = 65.
        myCmd.setDataLen(data.length + 28);
        myCmd.setData(data);
        myCmd.genSigen();
        //发送并返回命令包实例
        LogEx.i(LOG_TAG, "send data " + SXLTools.parseByte2HexStr(myCmd.ToBytes()));
        IDevCmdPackage pkgRet = key.getBleClient().SendCmdPackage(myCmd, BleConstant.BLE_Send_TimeOut);
        if (pkgRet == null) {
            return BleConstant.RetCode_NULL;
        } else {
            LogEx.i(LOG_TAG, "pkgRet  " + SXLTools.parseByte2HexStr(pkgRet.ToBytes()));
            return pkgRet.getCMDRetCode();
        }

    }

    /**
     * 删除离线密码
     */
    public int deleteOfflinePwd(BlePadLock key, String hexOTCSKey) throws Exception {
        LogEx.i(LOG_TAG, "deleteOfflinePwd Begin");

        IDevCmdPackage myCmd;

        if (key.getBleClient() == null) {
            LogEx.i(LOG_TAG, "m_ds = null");
            return BleConstant.RetCode_NULL;
        }

        SXLTools.getRandomLong(BleConstant.Random_Length);

        myCmd = key.getEmptyPackage().setProtocolHead(BleConstant.CMD_DELETEOFFLINE_PWD, 0, key.getEkeyID());
        // 2 * 64 / 8 = 16 bytes set aside for the encrypted random, so the payload is 16 + 8 = 24
        // bytes.
        int totalLength = 2 * Long.SIZE / Byte.SIZE;//原始随机数请求长度
        byte[] data = new byte[totalLength + 8];
        // The first four bytes hold the value 0 in reversed byte order.
        byte lockIDPapeHex_Bytes[] = SXLTools.LongToHex(Long.parseLong("0"), 4);
        byte lidTemp[] = new byte[]{lockIDPapeHex_Bytes[3], lockIDPapeHex_Bytes[2], lockIDPapeHex_Bytes[1],
                lockIDPapeHex_Bytes[0]};
        System.arraycopy(lidTemp, 0, data, 0, lidTemp.length);

        //生产原始Random
        byte randomHex[] = SXLTools.LongToHex(SXLTools.getRandomLong(BleConstant.Random_Length), 4);
        System.arraycopy(randomHex, 0, data, 4, randomHex.length);
        // The same 4 random bytes are passed through AesBuWei and then encrypted under the
        // communication key, so the lock gets both the plain and the encrypted copy.
        byte aesEncoded[] = AES.AesBuWei(randomHex);
        String tmpCommKey = key.getTmpCommKey();
        if (tmpCommKey == null) {
            return BleConstant.RetCode_NULL;
        }
        byte aesKeyAry[] = SXLTools.hexStringToBytes(tmpCommKey);//通信密钥
        byte randomEncoded[] = AES.Encrypt(aesEncoded, aesKeyAry);
        // The ciphertext must fit the 16 bytes from offset 8, or the arraycopy throws.
        System.arraycopy(randomEncoded, 0, data, 8, randomEncoded.length);
        myCmd.setDataLen(data.length + 28);
        myCmd.setData(data);
        myCmd.genSigen();
        //发送并返回命令包实例
        LogEx.i(LOG_TAG, "send data " + SXLTools.parseByte2HexStr(myCmd.ToBytes()));
        IDevCmdPackage pkgRet = key.getBleClient().SendCmdPackage(myCmd, BleConstant.BLE_Send_TimeOut);

        if (pkgRet == null) {
            return BleConstant.RetCode_NULL;
        } else {
            LogEx.i(LOG_TAG, "pkgRet  " + SXLTools.parseByte2HexStr(pkgRet.ToBytes()));
            return pkgRet.getCMDRetCode();
        }

    }

    /**
     * 下发离线密码
     */
    public int sendOfflinePwd(BlePadLock key, String hexOTCSKey, String ermisionPwd) throws Exception {
        LogEx.i(LOG_TAG, "sendOfflinePwd Begin");

        IDevCmdPackage myCmd;

        if (key.getBleClient() == null) {
            LogEx.i(LOG_TAG, "m_ds = null");
            return BleConstant.RetCode_NULL;
        }
        myCmd = key.getEmptyPackage().setProtocolHead(BleConstant.CMD_SENDOFFLINE_PWD, 0, key.getEkeyID());
        byte[] data = new byte[16];
        // Decoded key bytes are copied into this array; the packet below is built from
        // realSendData instead.
        byte[] hotpEncoded_key = SXLTools.hexStringToBytes(hexOTCSKey);
        System.arraycopy(hotpEncoded_key, 0, data, 0, hotpEncoded_key.length);


        // The password's bytes in the platform default charset become the AES key. It must give at
        // least 16 bytes or the arraycopy throws; only the first 16 are used.
        byte[] byteSesseionkey_enc = ermisionPwd.getBytes();
        LogEx.d(LOG_TAG, "cys sessionkeybyte len  = " + byteSesseionkey_enc.length);
        byte byteSesseionkey[] = new byte[16];
        System.arraycopy(byteSesseionkey_enc, 0, byteSesseionkey, 0, 16);
        //明文hotp
        byte decryptEdhotpCode[] = AES.Decrypt(hotpEncoded_key, byteSesseionkey);


        LogEx.d(LOG_TAG, " encrypt Data " + SXLTools.byte2HexStr(hotpEncoded_key));
        LogEx.d(LOG_TAG, " no encrypt Data len " + decryptEdhotpCode.length);

        // The first four decrypted bytes, reversed, are logged as the lock id; the plaintext must
        // be at least 4 bytes long.
        byte[] lockIDHex_Bytes = new byte[]{decryptEdhotpCode[3], decryptEdhotpCode[2],
                decryptEdhotpCode[1], decryptEdhotpCode[0]};
        LogEx.d(LOG_TAG, "lockid =  " + SXLTools.byte2HexStr(lockIDHex_Bytes));

        String tmpCommKey = key.getTmpCommKey();
        if (tmpCommKey == null) {
            return BleConstant.RetCode_NULL;
        }

        // The plaintext is re-encrypted under the communication key, so the lock receives the same
        // content under that key instead of the password key. The declared length follows the
        // ciphertext size.
        byte[] realSendData = AES.Encrypt(decryptEdhotpCode, SXLTools.hexStringToBytes(tmpCommKey));
        myCmd.setDataLen(realSendData.length + 28);
        myCmd.setData(realSendData);
        myCmd.genSigen();

        //发送并返回命令包实例
        LogEx.i(LOG_TAG, "send data " + SXLTools.parseByte2HexStr(myCmd.ToBytes()));
        IDevCmdPackage pkgRet = key.getBleClient().SendCmdPackage(myCmd, BleConstant.BLE_Send_TimeOut);

        // As in the other send-and-return commands, the reply sign is not checked and the device
        // code comes back unchanged.
        if (pkgRet == null) {
            return BleConstant.RetCode_NULL;
        } else {
            LogEx.i(LOG_TAG, "pkgRet  " + SXLTools.parseByte2HexStr(pkgRet.ToBytes()));
            return pkgRet.getCMDRetCode();
        }

    }


}
