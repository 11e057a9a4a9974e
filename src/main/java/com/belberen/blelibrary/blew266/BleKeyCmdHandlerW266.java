/*
 * Handles commands arriving from a W266 BLE lock. RunCmd looks up the lock by the client's MAC
 * through BleW266Mgr, notes whether it uses a preset code, queues the work on a cached thread pool
 * and returns null at once. Each queued task waits one second, posts an empty reply for the
 * command, waits one more second, then dispatches on the command byte. Command 112 either reports
 * a random number and version as a BLE_APPLY_OTC event or asks the lock to send its preset OTC
 * code; command 113 stores voltage and close code on the client's broadcast object and reports a
 * BLE_REPLY_CLOSECODE event.
 */
package com.belberen.blelibrary.blew266;

import com.belberen.blelibrary.bledev.BleClient;
import com.belberen.blelibrary.bledev.BleConstant;
import com.belberen.blelibrary.bledev.DevCmdPackageW266;
import com.belberen.blelibrary.bledev.IDevCmdHandler;
import com.belberen.blelibrary.bledev.IDevCmdPackage;
import com.belberen.blelibrary.cryption.SXLTools;
import com.belberen.blelibrary.log.LogEx;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BleKeyCmdHandlerW266 implements IDevCmdHandler {
    private final String LOG_TAG = "BleKeyCmdHandlerW266";

    @Override
    public short ThreadWay() {
        return 0;
    }

    /**
     * Overwritten by every RunCmd call; when device is null both fields keep what the previous
     * call left.
     */
    private BleW266 mBleW266;
    private boolean isPreCode = false;
    /**
     * A cached pool adds threads on demand, so several commands can be handled at once, each with
     * its own two-second delay.
     */
    private ExecutorService threadPool = Executors.newCachedThreadPool();

    @Override
    public IDevCmdPackage RunCmd(final IDevCmdPackage idcp, Object device) {
        // The cast comes before the null check: a null package returns null, but a package of
        // another type throws ClassCastException here.
        final DevCmdPackageW266 pkg = (DevCmdPackageW266) idcp;
        if (pkg == null)
            return null;

        // When no lock matches the MAC, mBleW266 is null and isPreCode is cleared.
        // The pool thread uses copies of these fields taken before it is started.
        final BleClient mBleClient = (BleClient) device;
        if (mBleClient != null) {
            LogEx.i(LOG_TAG, "mBleClient!=null " + mBleClient.getMacAddr());
            mBleW266 = BleW266Mgr.getInstance().getLockByMac(
                        mBleClient.getMacAddr());
            isPreCode = false;
            if (mBleW266 != null) {
                LogEx.i(LOG_TAG, "mBleW266!=null " + mBleW266.getPreCode());
                if (mBleW266.getPreCode())
                    isPreCode = true;
                else
                    isPreCode = false;
            }
        }

        final boolean preCode = isPreCode;
        final BleW266 bleW266 = mBleW266;
        {
            // Only the final copies above are captured, so a later RunCmd changing the fields
            // cannot affect this task.
            threadPool.execute(new Runnable() {

                @Override
                public void run() {
                    final byte cmd = pkg.getCMD();
                    LogEx.i(LOG_TAG, " HandelMsg CMD = " + pkg.getCMD());
                    // acknowledge the command before handling it
                    try {
                        // One try covers both sleeps and the reply; any exception is printed and
                        // the switch below still runs.
                        Thread.sleep(1000);
                        doEmptyReply(mBleClient, pkg.getCMD());
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 112 and 113 both fit in a signed byte, so the case labels compare directly
                    // with cmd.
                    switch (cmd) {
                        case 112: // random number upload
                            LogEx.d(LOG_TAG, preCode + " 上报随机数　recv cys "
                                    + (pkg.getData() == null ? "null" : SXLTools.BytesToHexString(pkg.getData(), 0, pkg.getData().length)));
                            if (!preCode) {
                                upLoadRandomRun(pkg, mBleClient);
                            } else {
                                if (bleW266 != null) {
                                    LogEx.e(LOG_TAG, "mBleW266 is not null");
                                    bleW266.sendPreOTCCode();
                                } else
                                    LogEx.e(LOG_TAG, "mBleW266 is null");
                            }
                            break;
                        case 113: // close code upload
                            LogEx.d(LOG_TAG, "上报闭锁码　recv cys "
                                    + (pkg.getData() == null ? "null" : SXLTools.BytesToHexString(pkg.getData(), 0, pkg.getData().length)));
                            upLoadCloseCodeRun(pkg, mBleClient);
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        // Always null; answers travel through PostCmdPackage and BleW266Mgr events instead.
        return null;
    }

    /**
     * Needs at least 12 bytes: bytes 0–7 are the random number and 8–11 the version, each decoded
     * as UTF-8 and joined with "|"; for example "12345678" and "V1.0" give "12345678|V1.0". Extra
     * bytes are ignored; null or short data reports status 1 with 9998.
     */
    public void upLoadRandomRun(IDevCmdPackage idcp, final BleClient client){
        try{
            LogEx.d(LOG_TAG, "upLoadRandomRun　req");
            byte[] datas = idcp.getData();
            if (datas == null || datas.length < 12) {
                LogEx.d(LOG_TAG, "upLoadRandomRun data length invalid");
                BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_APPLY_OTC, 1,String.valueOf(9998), client.getMacAddr());
                return;
            }
            // Logs the array's identity text, not its contents.
            LogEx.d(LOG_TAG,idcp.getData().toString());
            byte[] random = new byte[8];
            System.arraycopy(datas, 0, random, 0, 8);
            String stringRandom = new String(random, "utf-8");
            LogEx.d(LOG_TAG, "random = "+stringRandom);

            byte[] ver = new byte[4];
            System.arraycopy(datas, 8, ver, 0, 4);
            String stringVer = new String(ver, "utf-8");
            LogEx.d(LOG_TAG, "ver = "+stringVer);

            String upString = stringRandom+"|"+stringVer;
            LogEx.d(LOG_TAG, "upString = "+upString);

            BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_APPLY_OTC, 0, upString, client.getMacAddr());
        }catch(UnsupportedEncodingException e){
            LogEx.d(LOG_TAG, "upLoadRandomRun = "+e.toString());
            BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_APPLY_OTC, 1,String.valueOf(BleConstant.ENCOUNTER_EXCEPTION), client.getMacAddr());
        }
    }

    /**
     * Needs at least 9 bytes: byte 0 is the voltage and bytes 1–8 are the close code as UTF-8
     * text.
     */
    public void upLoadCloseCodeRun(IDevCmdPackage idcp, final BleClient client){
        LogEx.d(LOG_TAG, "upLoadCloseCodeRun　req");
        try{
            byte[] datas = idcp.getData();
            if (datas == null || datas.length < 9) {
                LogEx.d(LOG_TAG, "upLoadCloseCodeRun data length invalid");
                BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_REPLY_CLOSECODE, 1, String.valueOf(9998), client.getMacAddr());
                return;
            }
            LogEx.d(LOG_TAG,idcp.getData().toString());
            byte[] code = new byte[8];
            System.arraycopy(datas, 1, code, 0, 8);
            String stringCode = new String(code, "utf-8");
            LogEx.d(LOG_TAG, SXLTools.byteToInt(new byte[]{datas[0]})+"     ---    ");

            // Voltage is stored before the code is parsed, so it is kept even when parsing fails
            // below.
            client.getBleBrocast().setVoltage(datas[0]);
            LogEx.d(LOG_TAG, "closeCode = "+stringCode);

            // Parses as a decimal number, so "00001234" gives 1234; any non-digit text throws
            // NumberFormatException and is reported as 9998.
            long closeCode = Long.valueOf(stringCode);
            client.getBleBrocast().setCloseCode(SXLTools.LongToHex(closeCode, 4));

            BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_REPLY_CLOSECODE, 0,stringCode, client.getMacAddr());
        }catch(UnsupportedEncodingException e){
            BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_REPLY_CLOSECODE, 1, String.valueOf(BleConstant.ENCOUNTER_EXCEPTION), client.getMacAddr());
        }catch(NumberFormatException e){
            LogEx.d(LOG_TAG, "upLoadCloseCodeRun = "+e.toString());
            BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_REPLY_CLOSECODE, 1, String.valueOf(9998), client.getMacAddr());
        }
    }

    /**
     * Builds a reply whose protocol head uses the received command, 0 and the client's lock id;
     * its length field is set to 0x1E and its data is a two-byte zero array.
     */
    public void doEmptyReply(BleClient bc,int cmd) {

        IDevCmdPackage idcp = new DevCmdPackageW266().setProtocolHead(cmd, 0,
                bc.getLockId());
        byte[] req_begin = new byte[2];
        idcp.setDataLen(0x1E);
        idcp.setData(req_begin);
        bc.PostCmdPackage(idcp);
    }

}
