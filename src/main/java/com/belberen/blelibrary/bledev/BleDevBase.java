/*
 * Wraps one scanned device. The constructor copies id, MAC, RSSI and type from its BleBroadcast,
 * gets a BleClient for that MAC from the BleMgr singleton and registers itself on it, so client
 * and device refer to each other. synchronizeConnect runs a blocking connect through that client
 * and mirrors the outcome in mConnected, while mConnecting is true only during the call.
 * HandleAdvData keeps the last advertisement bytes so callers can skip repeats.
 */
package com.belberen.blelibrary.bledev;

import com.belberen.blelibrary.log.LogEx;

public class BleDevBase {
    private final String LOG_TAG = "BleDevBase";
    private BleBroadcast mBleBroadCast;
    private String mEKeyID;
    private int mRSSI;
    private String mMacAddress;
    private boolean mConnected = false;
    private BleClient mBleClient = null;
    int mDevType = 0;
    /**
     * Starts at 30 bytes and is only replaced by a larger array, so it never shrinks; AdvDataLen,
     * not the array length, gives how many bytes are valid.
     */
    private byte[] LastAdtData = new byte[30];
    private int AdvDataLen = 0;
    private boolean mConnecting = false;

    public BleDevBase(BleBroadcast devData){
        this.mBleBroadCast = devData;
        this.mEKeyID = String.valueOf(this.mBleBroadCast.getEkeyId());
        this.mMacAddress = this.mBleBroadCast.getDeviceMac();
        this.mRSSI = this.mBleBroadCast.getDeviceRssi();
        this.mBleClient = BleMgr.getInstance().findOrCreateBleClient(this.mMacAddress);
        this.mBleClient.setBleDev(this);
        // mDevType starts from the broadcast and can later be overwritten through setDevType;
        // nothing re-reads the broadcast to keep them in sync.
        this.mDevType = this.mBleBroadCast.getDevType();
    }

    /**
     * 说明: 同步连接
     * @param timeout 超时
     * @return true 连接成功 false 失败
     */
    public boolean synchronizeConnect(int timeout){
        setConnecting(true);
        if (this.mBleClient == null) {
            // If the client was cleared, this gets it again and re-registers this device on it
            // before any use below.
            this.mBleClient = BleMgr.getInstance().findOrCreateBleClient(this.getMacAddress());
            this.mBleClient.setBleDev(this);
        }
        try {
            LogEx.d(LOG_TAG, "mBleClient.getIsConnected() = " + this.mBleClient.getIsConnected());
            // A client that is already connected is reported as success without a new connect
            // attempt.
            if (this.mBleClient.getIsConnected()) {
                this.mConnected = true;
                setConnecting(false);
                return true;
            } else {
                LogEx.d(LOG_TAG, "mBleClient to connect");
                boolean bSuccess = this.mBleClient.synchronousConnect(timeout);
                if (bSuccess) {
                    this.mConnected = true;
                    LogEx.d(LOG_TAG, "mBleClient   connect success");
                    setConnecting(false);
                    return true;
                } else {
                    LogEx.e(LOG_TAG, "mBleClient failed");
                    this.mConnected = false;
                    setConnecting(false);
                    return false;
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
            setConnecting(false);
            // On an exception the previous mConnected value is returned, so a device that was
            // connected before still reports true.
            return this.mConnected;
        }
    }

    public void RequireConnect(short timeout) {
    }

    BleBroadcast getBleBroadCast() {
        return this.mBleBroadCast;
    }

    public BleClient getBleClient() {
        return this.mBleClient;
    }

    // 广播数据与上次相同时返回 false，否则保存新数据并返回 true
    public boolean HandleAdvData(byte[] data, int length) {
        boolean rst = true;
        int i = 0;
        if (data == null || length < 0) {
            return false;
        }
        // A length past the array is clamped so the compare and arraycopy stay inside data; a
        // negative length was already rejected.
        if (length > data.length) {
            length = data.length;
        }
        // Example: 5 bytes are stored and the same 5 arrive, so the loop reaches i = 5 = length,
        // nothing is stored, and the result is false. A different length skips the loop and leaves
        // i = 0, so any non-empty data is stored. A length of 0 leaves i equal to length and
        // returns false.
        if (AdvDataLen == length) {
            for (i = 0;i < length;i++) {
                if (data[i] != LastAdtData[i]) {
                    break;
                }
            }
        }
        if (i != length){
            if (length > LastAdtData.length) {
                LastAdtData = new byte[length];
            }
            AdvDataLen = length;
            System.arraycopy(data, 0, LastAdtData, 0, length);
        }else {
            rst = false;
        }
        return rst;
    }
    private void setConnecting(boolean bConnecting) {
        this.mConnecting = bConnecting;
    }

    public boolean getConnecting() {
        return this.mConnecting;
    }

    /**
     * Returns whatever the device type's NewCmdPackage builds; the base BleDevType version returns
     * null.
     */
    public IDevCmdPackage getEmptyPackage() { return this.mBleBroadCast.getDevBleType().NewCmdPackage(); }

    public String getMacAddress(){
        // Re-reads the MAC from the broadcast on each call, unlike RSSI, which stays cached until
        // setRssi.
        this.mMacAddress = this.mBleBroadCast.getDeviceMac();
        return this.mMacAddress;
    }
    public int getRssi(){
        return this.mRSSI;
    }

    public void setRssi(int nRssi){
        this.mRSSI = nRssi;
    }
    public void setConnected(boolean bConnected){
        this.mConnected = bConnected;
    }
    public boolean getConnected()
    {
        return this.mConnected;
    }

    public void setDevType(int type) {
        this.mDevType = type;
    }

    public int getDevType() { return this.mDevType; }

    public void setParam(String param) { }

    public String getParam() { return null; }
}
