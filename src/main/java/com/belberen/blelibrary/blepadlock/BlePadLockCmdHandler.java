/*
 * Handles commands that pad locks push over Bluetooth. RunCmd hands each package to a cached
 * thread pool, which first posts an empty acknowledgement with the same command byte and then
 * decodes the payload for commands 113, 114 and 81. The decoders read fixed byte offsets and
 * reverse each four-byte group before SXLTools.bytesToLong. They build a BleLock, a lock id string
 * or a LockLog and pass it to BlePadLockMgr.sendEventCallBack under the sending client's MAC,
 * where events for MACs missing from the scanned list are dropped. Log uploads also send a signed
 * reply built by uploadLogResp, connecting first if the client is not connected.
 */
package com.belberen.blelibrary.blepadlock;

import android.text.TextUtils;

import com.belberen.blelibrary.bledev.BleClient;
import com.belberen.blelibrary.bledev.BleConstant;
import com.belberen.blelibrary.bledev.BleMgr;
import com.belberen.blelibrary.bledev.DevCmdPackagePadLock;
import com.belberen.blelibrary.bledev.IDevCmdHandler;
import com.belberen.blelibrary.bledev.IDevCmdPackage;
import com.belberen.blelibrary.cryption.Hash;
import com.belberen.blelibrary.cryption.SXLTools;
import com.belberen.blelibrary.log.LogEx;

import java.text.DecimalFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BlePadLockCmdHandler implements IDevCmdHandler {
    private final String LOG_TAG = "BlePadLockCmdHandler";

    /**
     * A cached pool creates threads on demand, so packages from several locks can be decoded in
     * parallel, and the app's event callback runs on these pool threads rather than the caller's
     * thread.
     */
    private ExecutorService threadPool = Executors.newCachedThreadPool();

    @Override
    public short ThreadWay() {
        return 0;
    }

    /**
     * @param idcp instruction
     * @param clientObj bluetooth connection object
     * @return always null; the command is handled asynchronously
     */
    @Override
    public IDevCmdPackage RunCmd(final IDevCmdPackage idcp, Object clientObj) {
        LogEx.i(LOG_TAG, " HandelMsg RunCmd ");



        // The cast assumes every package routed here is a DevCmdPackagePadLock; casting null
        // yields null, so the check below only catches a null idcp.
        final DevCmdPackagePadLock pkg = (DevCmdPackagePadLock) idcp;


        if (pkg == null) {
            return null;
        }
        // Start reception thread
        final BleClient mBleClient = (BleClient) clientObj;
        // clientObj is cast before the task is queued, so a non-BleClient object fails on the
        // calling thread and the runnable captures a typed client.
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                byte cmd = pkg.getCMD();
                LogEx.i(LOG_TAG, " HandelMsg CMD = " + pkg.getCMD());

                // The acknowledgement goes out before decoding and for every command byte,
                // including bytes the switch ignores.
                doEmptyReply(mBleClient, pkg.getCMD());
                // 113 goes to upOTCReq, 114 to applyUpdateCode and 81 to upLoadLogRun; any other
                // byte is only acknowledged.
                switch (cmd) {
                    case 113:

                        upOTCReq(pkg, mBleClient);

                        break;
                    case 114:

                        applyUpdateCode(pkg, mBleClient);

                        break;
                    case 81:
                        LogEx.d(LOG_TAG, "recv cys " + SXLTools.BytesToHexString(pkg.getData(), 0, pkg.getData().length));
                        upLoadLogRun(pkg, mBleClient);
                        break;
                    default:
                        break;
                }
            }
        };
        threadPool.execute(runnable);
        return null;
    }

    /**
     * Handling the connection between bluetooth and lock
     */
    DevCmdPackagePadLock RunCmd_LockLinked(DevCmdPackagePadLock BleRecvPackage, BleClient mBleClient) {
        // Returns a newly constructed package with no fields set; neither argument is read.
        DevCmdPackagePadLock SendPackage = new DevCmdPackagePadLock();

        return SendPackage;
    }

    /**
     * Receive server notification lock event data
     */
    private void upLockEvent(DevCmdPackagePadLock BleRecvPackage, BleClient mBleClient) {
        LogEx.d(LOG_TAG, "upLockEvent need to do later");
        BleRecvPackage.getCallSEQ();
        BleRecvPackage.getData();
        LogEx.d(LOG_TAG, BleRecvPackage.getData().toString());
    }

    /**
     * Receive the server to inform the mobile phone to update the lock dynamic code
     */
    private void applyUpdateCode(DevCmdPackagePadLock BleRecvPackage, BleClient mBleClient) {
        LogEx.d(LOG_TAG, "applyUpdateCode otc req");
        BleRecvPackage.getCallSEQ();
        byte[] return_data = BleRecvPackage.getData();
        // The payload needs four bytes for the lock id; a null or shorter payload is logged and no
        // event is sent.
        if (return_data == null || return_data.length < 4) {
            LogEx.e(LOG_TAG, "applyUpdateCode data too short");
            return;
        }
        LogEx.d(LOG_TAG, BleRecvPackage.getData().toString());
        // Bytes 0..3 are copied in reverse order, so payload 01 02 03 04 becomes temp 04 03 02 01
        // before SXLTools.bytesToLong; every four-byte field in this class is read the same way.
        byte[] temp = new byte[4];
        temp[3] = return_data[0];
        temp[2] = return_data[1];
        temp[1] = return_data[2];
        temp[0] = return_data[3];
        String lockid = String.valueOf(SXLTools.bytesToLong(temp, 0));

        // The event parameter here is the decimal lock id string, not a BleLock.
        BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_UP_UPDATECODE, 0, lockid, mBleClient.getMacAddr());
    }

    /**
     * Upload lock status
     */
    private void upLockStatus(DevCmdPackagePadLock BleRecvPackage, BleClient mBleClient) {
        LogEx.d(LOG_TAG, "upLockStatus otc req");
        BleRecvPackage.getCallSEQ();
        byte[] return_data = BleRecvPackage.getData();
        // The payload holds the lock id at 0..3, the link status at 4, the lock status at 5 and
        // the close code at 6..9, so ten bytes are needed.
        if (return_data == null || return_data.length < 10) {
            LogEx.e(LOG_TAG, "upLockStatus data too short");
            return;
        }
        LogEx.d(LOG_TAG, BleRecvPackage.getData().toString());
        byte[] temp = new byte[4];
        temp[3] = return_data[0];
        temp[2] = return_data[1];
        temp[1] = return_data[2];
        temp[0] = return_data[3];
        String lockid = String.valueOf(SXLTools.bytesToLong(temp, 0));

        // Masking with 0xFF reads each status byte as 0..255, so 0xFE gives 254 instead of -2.
        int linkStatus = return_data[4] & 0xFF;
        int lockStatus = return_data[5] & 0xFF;
        byte[] mTemp = new byte[4];
        mTemp[3] = return_data[6];
        mTemp[2] = return_data[7];
        mTemp[1] = return_data[8];
        mTemp[0] = return_data[9];

        String mmCloseCode = String.valueOf(SXLTools.bytesToLong(mTemp, 0));
        DecimalFormat df1 = new DecimalFormat("0000");
        // The close code is zero-padded to at least four digits, for example 42 becomes "0042";
        // longer values keep all their digits.
        String mCloseCode = df1.format(Integer.parseInt(mmCloseCode));
        LogEx.d(LOG_TAG, "linkedStatus = " + linkStatus + "  lockStaus = " + lockStatus + "  mCloseCode = " + mCloseCode);
        // This BleLock comes from the blelock package, not this one, and it is the event parameter
        // for BLE_LOCK_STATUS.
        com.belberen.blelibrary.blelock.BleLock mLockInfo = new com.belberen.blelibrary.blelock.BleLock();

        mLockInfo.setLockNo(lockid);//Lock ID
        mLockInfo.setLockStatus(lockStatus);
        mLockInfo.setLinkedStatus(linkStatus);
        mLockInfo.setCloseCode(mCloseCode);
        BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_LOCK_STATUS, 0, mLockInfo, mBleClient.getMacAddr());
    }

    /**
     * Upload lock dynamic code request
     */
    private void upOTCReq(DevCmdPackagePadLock BleRecvPackage, BleClient mBleClient) {
        LogEx.d(LOG_TAG, "upload otc req");
        BleRecvPackage.getCallSEQ();
        byte[] return_data = BleRecvPackage.getData();
        // The payload holds the lock id at 0..3 and the lock's random number at 4..7, so eight
        // bytes are needed.
        if (return_data == null || return_data.length < 8) {
            LogEx.e(LOG_TAG, "upOTCReq data too short");
            return;
        }
        LogEx.d(LOG_TAG, BleRecvPackage.getData().toString());
        byte[] temp = new byte[4];
        temp[3] = return_data[0];
        temp[2] = return_data[1];
        temp[1] = return_data[2];
        temp[0] = return_data[3];
        String lockid = String.valueOf(SXLTools.bytesToLong(temp, 0));
        // temp is reused for the random number; lockid was already converted to a String, so
        // overwriting temp does not change it.
        temp[3] = return_data[4];
        temp[2] = return_data[5];
        temp[1] = return_data[6];
        temp[0] = return_data[7];
        long random = SXLTools.bytesToLong(temp, 0);
        BleLock mLockinfo = new BleLock();
        mLockinfo.setLockNo(lockid);

        mLockinfo.setLockRandom(random + "");
        LogEx.d(LOG_TAG, "lockid = " + lockid + "   random = " + random);
        BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_APPLY_OTC, 0, mLockinfo, mBleClient.getMacAddr());
    }

    // Parse an uploaded log, reply to the lock and forward the log to the event handler
    public void upLoadLogRun(DevCmdPackagePadLock BleRecvPackage, BleClient mBleClient) {
        LockLog log = null;
        int retcode = 0;
        // The reply carries the received call sequence plus one, for example 7 becomes 8.
        long callseq = BleRecvPackage.getCallSEQ() + 1;
        try {
            // A null log (empty payload or fewer than 22 bytes) skips both the reply and the
            // event. An exception from parsing, connecting or replying is printed and ends the
            // method before the event is sent.
            log = uploadLogReq(BleRecvPackage);
            if (log != null) {
                // This replaces the eKey id parsed from bytes 4..7 with the id from the client's
                // broadcast.
                log.setEKeyID(mBleClient.getBleBrocast().getEkeyId() + "");
                if (mBleClient.getIsConnected()) {    //connected to the phone after receiving the log packet to start a thread to parse the log, and then reply to the log
                    uploadLogResp(callseq, retcode, mBleClient);
                } else {
                    // Waits up to BleConstant.BLE_Connect_TimeOut for a connection. If the
                    // connection fails, the reply is skipped but the log event below is still
                    // sent.
                    boolean flag = mBleClient.synchronousConnect(BleConstant.BLE_Connect_TimeOut);
                    if (flag) {
                        uploadLogResp(callseq, retcode, mBleClient);
                    }
                }
                LogEx.i(LOG_TAG, "UPLOAD_LOG reply  " + log.getLockID() + "   " + log.getLogTime() + log.getLogType());

                BlePadLockMgr.getInstance().sendEventCallBack(BlePadLockEventHandler.BLE_LOCK_LOG, 0, log, mBleClient.getMacAddr());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Upload lock log request
    public LockLog uploadLogReq(DevCmdPackagePadLock BleRecvPackage) throws Exception {
        LogEx.i(LOG_TAG, "UploadLogReq Begin");
        // A null payload throws here, and upLoadLogRun catches it; an empty payload returns null
        // before the length check.
        if (BleRecvPackage.getData().length == 0) {
            LogEx.e(LOG_TAG, " UploadLogReq get return data = null ");
            return null;
        }
        byte[] return_data = BleRecvPackage.getData();
        // The layout is lock id 0..3, eKey id 4..7, mode byte 8, log type 9 (stored as its signed
        // decimal, so 0x81 gives "-127"), year 10..11, five one-byte time fields 12..16, code
        // 17..20 and the pre-sequence byte 21, which is why 22 bytes are required.
        if (return_data.length < 22) {
            LogEx.e(LOG_TAG, " UploadLogReq return data too short ");
            return null;
        }
        LockLog log = new LockLog();
        byte[] temp = new byte[4];
        temp[3] = return_data[0];
        temp[2] = return_data[1];
        temp[1] = return_data[2];
        temp[0] = return_data[3];

        // Lock id
        log.setLockID(String.valueOf(SXLTools.bytesToLong(temp, 0)));

        temp[3] = return_data[4];
        temp[2] = return_data[5];
        temp[1] = return_data[6];
        temp[0] = return_data[7];
        //Ekey id
        log.setEKeyID(String.valueOf(SXLTools.bytesToLong(temp, 0)));

        // Lock mode
        byte lockModeByte = return_data[8];
        LogEx.d(LOG_TAG, " ---  " + SXLTools.byte2HexStr(new byte[]{lockModeByte}));

        String LockModestr = SXLTools.byteToBit(lockModeByte);
        LogEx.d(LOG_TAG, " ---LockModestr.charAt(LockModestr.length()-2)    " + LockModestr.charAt(LockModestr.length() - 2));
        // Only the second-to-last character of SXLTools.byteToBit's string decides the mode: '0'
        // gives "2" and anything else gives "3".
        if (LockModestr.charAt(LockModestr.length() - 2) == '0') {
            log.setLockMode("2");
        } else {
            log.setLockMode("3");
        }
        // Log type

        log.setLogType(String.valueOf(BleRecvPackage.getData()[9]));

        // Bytes 11 and 10 are passed in swapped order to SXLTools.byteToInt to form the year value
        // that starts the time string.
        byte[] yearBytes = new byte[]{return_data[11], return_data[10]};
        String logtime = String.valueOf(SXLTools.byteToInt(yearBytes));


        byte dd = return_data[12];
        byte mm = return_data[13];
        byte ss = return_data[14];
        byte HH = return_data[15];
        byte mi = return_data[16];
        // Bytes 12..16 are appended in this order, each padded to at least two signed decimal
        // digits. If the year comes out as 2024 and the bytes are 1,2,3,4,5, the result is
        // "20240102030405"; a negative byte prints with a minus sign.
        logtime += String.format("%02d", dd);

        logtime += String.format("%02d", mm);
        logtime +=String.format("%02d", ss);
        logtime += String.format("%02d", HH);
        logtime += String.format("%02d", mi);
        LogEx.i(LOG_TAG, "UploadLog logtime = " + logtime);
        log.setLogTime(logtime);

        // Code
        temp[3] = return_data[17];
        temp[2] = return_data[18];
        temp[1] = return_data[19];
        temp[0] = return_data[20];
        // The code field is read from bytes 17..20 using the same reversed four-byte conversion.
        log.setCode(String.valueOf(SXLTools.bytesToLong(temp, 0)));

        // Pre-brush keys
        log.setPreSeq(SXLTools.byteToHexString(return_data[21]));
        return log;
    }


    //Upload the lock log response
    public int uploadLogResp(long callSeq, int retCode, BleClient mBleClient) throws Exception {
        LogEx.i(LOG_TAG, "UploadLogResp Begin");
        DevCmdPackagePadLock pack = new DevCmdPackagePadLock();

        // The source address is an RSHash of the IMEI; when the IMEI is empty it stays unset, and
        // only a log line records this.
        String mImi = BleMgr.getInstance().getIMEI();
        if (TextUtils.isEmpty(mImi)) {
            LogEx.d(LOG_TAG, "mImi is null");
        } else {
            pack.setSDevAddr(Hash.RSHash(mImi.getBytes(), 4));
        }
        pack.setSID((byte) 0xFF);
        pack.setCMD((byte) BleConstant.CMD_UploadLog);
        pack.setCMDRetCode(retCode);

        // Target device ID
        pack.setDDevType((byte) BleConstant.DEV_Key);
        // The target is the eKey from the client's broadcast, with DEV_Key used as both type and
        // subtype.
        pack.setDDevSubType((byte) BleConstant.DEV_Key);
        pack.setDDevAddr(mBleClient.getBleBrocast().getEkeyId());

        // Represent mobile and bluetooth class unlock device respectively
        pack.setSDevType((byte) BleConstant.DEV_App);
        pack.setSDevSubType((byte) BleConstant.DEV_App);
        // Send a random id
        pack.setRandom(SXLTools.getRandomLong(BleConstant.Random_Length));
        pack.setCallSEQ(callSeq);
        byte[] difect = new byte[2];
        pack.setDataLen(30);
        pack.setData(difect);
        // genSigen is called last, after every field and the data are set, and just before the
        // package is posted.
        pack.genSigen();
        mBleClient.PostCmdPackage(pack);
        // Success is returned without checking the outcome of PostCmdPackage.
        return BleConstant.RetCode_Success;
    }

    /**
     * Builds the acknowledgement header from the received command byte, return code 0 and the
     * client's lock id. It posts the header with a two-byte zero data array and DataLen 30, the
     * same body uploadLogResp uses.
     */
    public void doEmptyReply(BleClient mBleClient, int cmd) {

        IDevCmdPackage pkg = new DevCmdPackagePadLock().setProtocolHead(cmd, 0, mBleClient.getLockId());
        byte[] difect = new byte[2];
        pkg.setDataLen(30);

        pkg.setData(difect);
        mBleClient.PostCmdPackage(pkg);
    }
}
