/*
 * Runs one BLE GATT connection to the device described by a BleBroadcast. synchronousConnect
 * connects, discovers services, looks up the write and read characteristics from the device type's
 * UUID strings and turns on notifications, allowing up to three attempts. Outgoing commands are
 * split into packets by subPack and written without response; SendCmdPackage then blocks on a
 * latch until handleArriveData, fed by onCharacteristicChanged, assembles a reply that IsResultPkg
 * accepts, while other complete packages go to the device type's command handler. The caller
 * thread and the GATT callback thread share the latches, mConnectStep, _LastError and m_Connected,
 * which together decide how connecting and disconnecting end.
 */
package com.belberen.blelibrary.bledev;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.os.Build;

import com.belberen.blelibrary.cryption.SXLTools;
import com.belberen.blelibrary.log.LogEx;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BleClient {
    private String LOG_TAG = "BleClient ";
    private String mMacAddr;
    private String mLockId;
    private boolean m_Connected = false;
    /**
     * Connection stage: 0 idle or failed, 2 service discovery requested, 3 discovery done, 10
     * disconnect() requested, 11 a connection that came up after a disconnect or release request
     * and is being torn down.
     */
    private int mConnectStep = 0;
    private boolean isCancelConnecting = false;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothManager mBluetoothManager;
    private BluetoothGattService mBluetoothGattService;
    private BluetoothGattCharacteristic mGattCharacteristicRead;
    private BluetoothGattCharacteristic mGattCharacteristicWrite;
    private BluetoothDevice device;
    /**
     * Reply latch. SendBytes and SendCmdPackage replace it, and handleArriveData counts it down
     * when a reply matches the pending command.
     */
    private CountDownLatch countDownLatch;
    /**
     * Connect-stage latch, recreated for each waiting stage of synchronousConnect and released by
     * the GATT callbacks or releaseClient. It is nulled once setup finishes, so later callbacks
     * skip it.
     */
    private CountDownLatch countDownLatchForConnect;
    private byte[] m_LastCallBytes;
    private int dataLen = 0;
    private String dataStr = "";
    private Object _BleDev = null;
    /**
     * Set by releaseClient. A STATE_CONNECTED that arrives afterwards is disconnected at once, and
     * the flag is then cleared.
     */
    private boolean mRelaseConnecting = false;
    private BleBroadcast _BroadCast = null;
    /**
     * Non-null while a synchronous command waits for its reply. It blocks a second SendCmdPackage
     * and routes the next matching package to _ResultCmdPackage.
     */
    private IDevCmdPackage _SendCmdPackage = null;
    /**
     * Volatile because the callback thread writes it and the thread waiting in SendCmdPackage
     * reads it.
     */
    private volatile IDevCmdPackage _ResultCmdPackage = null;
    /**
     * Keeps the partly assembled incoming package from one notification to the next.
     */
    BleState _State = new BleState();
    private  int _LastError =0; //0 正常，1 连接失败，2 连接断开 ，3 蓝牙异常断开

    public BleClient(BleBroadcast bdv) {
        this._BroadCast = bdv;
        mMacAddr = this._BroadCast.getDeviceMac();
        mLockId = String.valueOf(this._BroadCast.getEkeyId());
        // The key id is appended so every log line from this client carries it.
        LOG_TAG +=mLockId;
    }

    public void setBleDev(Object bwo) {
        _BleDev = bwo;
    }

    public Object getBleDev() {
        return _BleDev;
    }

    public String getLockId() {
        return mLockId;
    }
    public String getMacAddr() {
        return mMacAddr;
    }

    public BleBroadcast getBleBrocast() {
        return _BroadCast;
    }
    private int currRetry = 0;
    /**
     * Blocks the caller until the link is usable or given up. It returns true only when the
     * connection callback succeeded, discovery finished with _LastError 0 and m_Connected is still
     * set. timeout applies in seconds to the service-discovery stage only.
     */
    public boolean synchronousConnect(int timeout) {

        // Scanning is stopped for the whole attempt. It restarts at the end only when the loop
        // runs out without an earlier return.
        BleMgr.getInstance().StopScan();
        m_Connected = false;
        currRetry = 0;
        mConnectStep = 0;
        while (currRetry < 3) {

            LogEx.d(LOG_TAG, currRetry+"synchronousConnect");

            currRetry++;
            countDownLatchForConnect = new CountDownLatch(1);
            m_Connected = false;

            // Any classic discovery is cancelled before each connect.
            if (BleMgr.getInstance().mBluetoothAdapter.isDiscovering()) {
                BleMgr.getInstance().mBluetoothAdapter.cancelDiscovery();
            }
            device = BleMgr.getInstance().mBluetoothAdapter.getRemoteDevice(this._BroadCast.getDeviceMac());
            try {
                // From API 23, connectGatt accepts a transport argument, which here forces LE.
                // Older versions use the overload without it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mBluetoothGatt = device.connectGatt(BleMgr.getInstance().getContext(), false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
                } else {
                    mBluetoothGatt = device.connectGatt(BleMgr.getInstance().getContext(), false, mGattCallback);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try {
                // Each attempt allows 7 s for the connection callback; the latch is also released
                // on failure or release, so _LastError and m_Connected decide the outcome.
                if (countDownLatchForConnect.await(7, TimeUnit.SECONDS)) {
                    LogEx.i(LOG_TAG, "---  SUCCESS "+m_Connected+"  "+_LastError);
                    // The latch was released by a failure or by releaseClient rather than by a
                    // connect. The gatt is closed and the next attempt starts; on the third
                    // attempt Bluetooth is reset and false is returned instead.
                    if(this._LastError != 0 || !m_Connected)
                    {
                        mConnectStep = 0;
                        if(currRetry == 3)
                        {
                            BleMgr.getInstance().resetBluetooth();
                            return false;
                        }
                        try {
                            mBluetoothGatt.close();
                        }
                        catch (Exception e1)
                        {

                        }
                        continue;
                    }

                    // The stage is set before discoverServices so that a disconnect during
                    // discovery (stage 1 to 9) releases this wait with _LastError 2.
                    mConnectStep = 2;
                    countDownLatchForConnect = new CountDownLatch(1);
                    mBluetoothGatt.discoverServices();

                    // A discovery timeout returns false at once, without another attempt.
                    if (countDownLatchForConnect.await(timeout, TimeUnit.SECONDS)) {
                        if(this._LastError != 0)
                        {
                            mConnectStep = 0;
                            return false;
                        }
                        mConnectStep = 3;

                        // begin initial, Service, Characteristic
                        initialServiceAndCharacteristic();
                        // enable notification
                        setCharacteristicNotification();
                        // Nulled so that later connection callbacks do not count down a latch
                        // nobody waits on.
                        countDownLatchForConnect = null;
                        // close() from a disconnect callback may have cleared m_Connected after
                        // discovery. In that case the loop starts another attempt.
                        if (m_Connected) {
                            //发送连接命令
                            LogEx.d(LOG_TAG, "同步连接成功 mac:"+this._BroadCast.getDeviceMac()+" mRelaseConnecting =  "+mRelaseConnecting);

                            // Some device types send a greeting right after connecting; an empty
                            // array means none is sent.
                            byte[] bOnConnectSendBytes = this._BroadCast.getDevBleType().OnConnectSendBytes();
                            if(bOnConnectSendBytes.length >0)
                            {
                                SendBytes(bOnConnectSendBytes);
                            }
                            return true;
                        }
                        continue;
                    } else {
                        mConnectStep = 0;
                        return false;
                    }
                } else {
                    // No callback came within 7 s. Attempts 1 and 2 fall through to the close
                    // below and retry, and attempt 3 resets Bluetooth.
                    if(currRetry == 3)
                    {
                        BleMgr.getInstance().resetBluetooth();
                        return false;
                    }
                }
            } catch (Exception e) {
                // Any exception in the wait or setup tears the gatt down and moves to the next
                // attempt.
                e.printStackTrace();
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                continue;
            }
            // Reached only after a timed-out first or second attempt. The unanswered gatt is
            // closed before the next connectGatt.
            try {
                mBluetoothGatt.close();
                LogEx.d(LOG_TAG, currRetry+"synchronousConnect");
            }
            catch (Exception e)
            {

            }
        }

        BleMgr.getInstance().StartScan();

        return false;
    }

    public boolean getIsConnected() {
        return m_Connected;
    }

    /**
     * Returns false before the write characteristic has been found. true means only that send()
     * returned, not that the write was accepted; a refused write shows up as m_Connected being
     * cleared, which callers check.
     */
    public boolean SendBytes(byte[] b_send) {
        LogEx.e(LOG_TAG, " SendBytes  start");
        try {
            if (mBluetoothGatt == null || mGattCharacteristicWrite == null)
                return false;

            m_LastCallBytes = b_send;
            // A fresh reply latch is made for every packet.
            countDownLatch = new CountDownLatch(1);
            send(b_send);
        } catch (Exception e) {
            LogEx.e(LOG_TAG, " send  failed " +e.toString());
            e.printStackTrace();
            return false;
        }
        LogEx.d(LOG_TAG, " send  success");
        return true;
    }

    /**
     * Same guards as SendBytes, but it reports nothing and uses the single-write upgrade path.
     */
    public void SendBytesUpgrade(byte[] b_send) {
        try {
            if (mBluetoothGatt == null || mGattCharacteristicWrite == null)
                return;

            m_LastCallBytes = b_send;
            countDownLatch = new CountDownLatch(1);

            sendUpgrade(b_send);
        } catch (Exception e) {
            LogEx.e(LOG_TAG, " send  failed " +e.toString());
            e.printStackTrace();
        }
        LogEx.d(LOG_TAG, " send  success");
    }

    /**
     * Writes without response, retrying a refused write every 50 ms. Example: if
     * writeCharacteristic keeps returning false, attempts i = 0 to 20 take about 1 s, then
     * m_Connected is cleared and the method returns. If m_Connected is already false, it returns
     * after the first refusal.
     */
    public void send(byte[] b_send) {
        dataLen = 0;
        dataStr = "";
        try {
            // A failure here is only logged; the write loop below still runs with whatever value
            // is set.
            mGattCharacteristicWrite.setValue(b_send);
            mGattCharacteristicWrite.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        }catch (Exception e)
        {
            LogEx.d(LOG_TAG, "----------- send failed");
            e.printStackTrace();
        }
        boolean bres = false;
        for (int i = 0; i < 22; ++i) {
            try {
                bres = mBluetoothGatt.writeCharacteristic(mGattCharacteristicWrite);
                if (bres) {
                    LogEx.d(LOG_TAG, "----------- send success");
                    break;
                }
            }catch (Exception e)
            {
                LogEx.d(LOG_TAG, "----------- send failed");
                e.printStackTrace();
            }

            // 写入失败超过 20 次，视为已断开
            if(i>=20)
            {
                m_Connected = false;
            }

            if (m_Connected == false) {
                return;
            }

            LogEx.d(LOG_TAG, "-----------  ABNORMAL");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Reached only after a successful write. The 40 ms pause spaces out consecutive packets.
        try {
            Thread.sleep(40);
        } catch (InterruptedException e) {
           e.printStackTrace();
        }
    }

    public void sendUpgrade(byte[] b_send) {
        dataLen = 0;
        dataStr = "";
        mGattCharacteristicWrite.setValue(b_send);
        mGattCharacteristicWrite.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        // An upgrade packet gets one quick write; a refused one goes through send(), which
        // retries for about 1 s and only then clears m_Connected.
        if (!mBluetoothGatt.writeCharacteristic(mGattCharacteristicWrite)) {
            send(b_send);
            return;
        }
        // Reached only when the single write was accepted.
        try {
            Thread.sleep(38);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fire-and-forget: the packets are written but no reply is awaited. A reply arriving while no
     * synchronous command is pending goes to the command handler. Sending stops after the first
     * packet that leaves m_Connected false, and a null packet list sends nothing.
     */
    public void PostCmdPackage(IDevCmdPackage inputCmdPackage) {
        byte[] data = inputCmdPackage.ToBytes();
        LogEx.i(LOG_TAG,"PostCmdPackage "+SXLTools.BytesToHexString(data,0,data.length));
        List<byte[]>  lst =  inputCmdPackage.subPack();
        if(lst == null)return;
        for(int i =0;i < lst.size() ;i++)
        {
            byte[] bpkg = lst.get(i);
            LogEx.i(LOG_TAG,"Post send pkg cnt "+i+"  content = "+SXLTools.BytesToHexString(bpkg,0,bpkg.length));
            SendBytes(bpkg);
            if( m_Connected == false)
                break;

        }

    }
    /**
     * Returns the matched reply, or null if none arrives within timeinterval seconds. It throws if
     * another command is still pending, if subPack yields no packets, or if the connection is lost
     * while sending.
     */
    public IDevCmdPackage SendCmdPackage(IDevCmdPackage inputCmdPackage, int timeinterval ) throws Exception {
        byte[] data = inputCmdPackage.ToBytes();
        LogEx.i(LOG_TAG,"SendCmdPackage cmd:" + (int) inputCmdPackage.getCMD()+ " --> "+SXLTools.BytesToHexString(data,0,data.length));
        boolean bres = true;
        if(_SendCmdPackage != null)
        {
            LogEx.d(LOG_TAG,"SendCmdPackage waiting for response ");
            throw new Exception("SendCmdPackage waiting for response");
        }

        List<byte[]>  lst =  inputCmdPackage.subPack();

        if(lst == null || lst.size() == 0)
            throw new Exception("subPack is null");
        // The pending command is set before the packets are written, so a reply completing
        // during the last write is still matched.
        _SendCmdPackage = inputCmdPackage;
        _ResultCmdPackage = null;
        for(int i =0;i < lst.size() ;i++)
        {
            byte[] bpkg = lst.get(i);
            LogEx.i(LOG_TAG,"Send  pkg cnt "+i+"  content = "+SXLTools.BytesToHexString(bpkg,0,bpkg.length));


            // Upgrade packets use the quick-write path; a packet still refused after send()'s
            // retries clears m_Connected.
            if(inputCmdPackage.getCMD() == BleConstant.CMD_SendLockUpdate)
            {
                SendBytesUpgrade(bpkg);
            }
            else
            {
                if(SendBytes(bpkg) == false)
                {
                    bres = false;
                    break;
                }
            }
            if(m_Connected == false)
            {
                bres = false;
                break;
            }
        }

        if(bres)
        {
            LogEx.d(LOG_TAG,"SendCmdPackage  "+(int) _SendCmdPackage.getCMD());
        }

        // The pending command is cleared before throwing, so later calls are not refused.
        if(m_Connected ==false)
        {
            _SendCmdPackage = null;
            throw new Exception("not connected");
        }

        LogEx.d(LOG_TAG,"SendCmdPackage  "+(int) inputCmdPackage.getCMD()+" send complete");

        // This latch is created only after all packets are sent, so a reply that completes during
        // the writes counts down an older latch. That is why _ResultCmdPackage is checked first.
        CountDownLatch latch = countDownLatch = new CountDownLatch(1);
        try {
            // Example: a reply that finishes before this line has already set _ResultCmdPackage,
            // so the await is skipped and the method returns at once.
            if (_ResultCmdPackage != null || latch.await(timeinterval, TimeUnit.SECONDS)) {
                LogEx.d(LOG_TAG,"收到同步回复数据:"+SXLTools.BytesToHexString(_ResultCmdPackage.ToBytes(), 0, _ResultCmdPackage.ToBytes().length-1));
            } else {
                LogEx.e(LOG_TAG, " Wait for response is timeout");
                // On timeout the latch is dropped and the method returns null.
                countDownLatch = null;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            mBluetoothGatt.disconnect();
        }
        // Cleared on every path that reaches here. A reply arriving later is no longer matched and
        // goes to the command handler.
        _SendCmdPackage = null;

        return _ResultCmdPackage;

    }

    private int istep =0;
    /**
     * Notifications may split one package across several chunks. WriteBytes appends each chunk and
     * returns true once the package is complete, and istep counts the chunks still incomplete, for
     * logging only.
     */
    public void handleArriveData(byte[] data) {

        if (_State.DevCmdPackage == null) {
            _State.DevCmdPackage = this._BroadCast.getDevBleType().NewCmdPackage();
        }
        LogEx.d(LOG_TAG,"_ResultCmdPackage  ");
        if (_State.DevCmdPackage.WriteBytes(data)) {
            LogEx.d(LOG_TAG,"_ResultCmdPackage completed Cmd "+ (_SendCmdPackage == null?("Recv："+_State.DevCmdPackage.getCMD()) : ("Send："+_SendCmdPackage.getCMD()))+"  --> "+istep);
            istep = 0;
            IDevCmdPackage itempPackage = _State.DevCmdPackage;
            // Cleared before dispatch so the next notification starts a new package.
            _State.DevCmdPackage = null;
            // A reply the pending command accepts is stored and wakes SendCmdPackage. Every other
            // complete package, including unsolicited ones, runs through a new command handler
            // with this client.
            if ( _SendCmdPackage != null && _SendCmdPackage.IsResultPkg(itempPackage)) { // 同步命令结果
                LogEx.d(LOG_TAG,"is result");
                _ResultCmdPackage = itempPackage;
                countDownLatch.countDown();
            }
            else
                this._BroadCast.getDevBleType().CreateCmdHandler().RunCmd(itempPackage, this);
        } else {
            istep++;
            LogEx.d(LOG_TAG,"_ResultCmdPackage "+istep+(_SendCmdPackage == null?"Recv" : ("Send")));
        }
    }

    /**
     * If the service is missing, both characteristic fields keep their previous values.
     */
    public void initialServiceAndCharacteristic() {
        LogEx.d(LOG_TAG, "initialServiceAndCharacteristic ENTER");
        mBluetoothGattService = this.mBluetoothGatt.getService(UUID.fromString(this._BroadCast.getDevBleType().BT_SERVICE));
        if (mBluetoothGattService != null) {
            mGattCharacteristicWrite = mBluetoothGattService.getCharacteristic(UUID.fromString(this._BroadCast.getDevBleType().BT_CHARACTERISTIC_WRITE));
            mGattCharacteristicRead = mBluetoothGattService.getCharacteristic(UUID.fromString(this._BroadCast.getDevBleType().BT_CHARACTERISTIC_READ));
        } else
            LogEx.d(LOG_TAG, "initialServiceAndCharacteristic is null");
    }

    /**
     * Local notification routing is turned on, and the CCCD descriptor is written so the device
     * starts notifying. The descriptor write result is only logged in onDescriptorWrite.
     */
    public void setCharacteristicNotification() {
        LogEx.d(LOG_TAG, "setCharacteristicNotification ENTER");
        mBluetoothGatt.setCharacteristicNotification(mGattCharacteristicRead, true);
        BluetoothGattDescriptor descriptor = mGattCharacteristicRead.getDescriptor(
                UUID.fromString(this._BroadCast.getDevBleType().CLIENT_CHARACTERISTIC_CONFIG));
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Aborts a pending synchronousConnect. currRetry 3 ends its loop, releasing the connect latch
     * wakes it, and mRelaseConnecting makes a connection that completes later disconnect itself.
     * An exception repeats the steps, at most three times in all.
     */
    public void releaseClient() {
        int iretry = 1;
        LogEx.i(LOG_TAG, " BLEClient disconnect() Begin ");
        mRelaseConnecting = true;
        if (mBluetoothGatt == null) {
            return;
        }
        while (iretry > 0 && iretry <= 3) {
            try {
                iretry++;
                currRetry = 3;
                if (this.countDownLatchForConnect != null && this.countDownLatchForConnect.getCount() == 1) {
                    this.countDownLatchForConnect.countDown();
                    this.countDownLatchForConnect = null;
                }
                Thread.sleep(20);
                // The field is read once so the null check and the disconnect act on the same
                // object.
                BluetoothGatt gatt = mBluetoothGatt;
                if (gatt != null) {
                    gatt.disconnect();
                }
                iretry = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stage 10 makes repeat calls return early and makes a later STATE_CONNECTED tear itself down.
     * It also keeps the disconnect callback from releasing the connect latch, since that needs
     * stage 1 to 9.
     */
    public void disconnect() {
        LogEx.i(LOG_TAG, " BLEClient disconnect() Begin ");
        if(mConnectStep == 10)
        {
            return;
        }
        if (mBluetoothGatt == null) {
            return;
        }
        try {
            mConnectStep = 10;
            mBluetoothGatt.disconnect();
        } catch (Exception e) {
        }
    }

    /**
     * The KEY_DISCONNECTED event is posted only when m_Connected was set, and the flag is cleared
     * first. Calling it several times therefore posts one event, after which the gatt is closed
     * and nulled.
     */
    public final void close() {
        if (m_Connected) {
            m_Connected = false;
            BleDevEvent bdv = new BleDevEvent();
            bdv.BleEventCode = BleConstant.KEY_DISCONNECTED;
            bdv.EventPara = getMacAddr();
            LogEx.d(LOG_TAG,"keyid  = "+ getLockId());
            bdv.mObject = getBleBrocast();

            BleMgr.getInstance().PostBleEvent(this.getBleBrocast().getDevBleType(), bdv);
        }
        if (mBluetoothGatt == null) {
            return;
        }

        try {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Invokes BluetoothGatt's refresh method through reflection, since the public SDK does not
     * expose it. It returns false for a null gatt or when the call throws.
     */
    public boolean refreshDeviceCache(BluetoothGatt gatt){
        boolean ret = false;
        if (gatt == null) {
        }
        else
        {
            try {
                Method localMethod = gatt.getClass().getMethod("refresh");
                if (localMethod != null) {
                    ret = ((Boolean) localMethod.invoke(gatt)).booleanValue();
                }
            } catch (Exception e) {
               e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Android calls these methods on a binder thread, not on the thread blocked in
     * synchronousConnect or SendCmdPackage.
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogEx.i(LOG_TAG, "连接结果：" + status + "取消连接状态" + isCancelConnecting+" newState"+newState);
            // Any non-success status counts as a connect failure. The disconnect event is posted
            // if connected, the gatt is closed, error 1 is set and the waiting connect is
            // released.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                LogEx.i(LOG_TAG, "status != BluetoothGatt.GATT_SUCCESS");
                close();
                gatt.close();
                _LastError =1;
                if (countDownLatchForConnect != null && countDownLatchForConnect.getCount() == 1) {
                    countDownLatchForConnect.countDown();
                }
            } else {
                LogEx.i(LOG_TAG, "newState = "+newState);
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    LogEx.i(LOG_TAG, "BluetoothGatt.STATE_CONNECTED");
                    // A connection that completes after disconnect() or releaseClient is taken
                    // down again. Stage 11 makes its disconnect callback just close the gatt.
                    if (mConnectStep == 10 || mRelaseConnecting) {
                        mConnectStep = 11;
                        mBluetoothGatt.disconnect();
                        LogEx.d(LOG_TAG,"disconnect");
                        mRelaseConnecting = false;
                    } else {
                        _LastError =0;
                        m_Connected = true;
                        if (countDownLatchForConnect != null) {
                            LogEx.d(LOG_TAG,"STATE_CONNECTED countDownLatchForConnect.getCount() "+countDownLatchForConnect.getCount());
                            if (countDownLatchForConnect.getCount() == 1) {
                                countDownLatchForConnect.countDown();
                            }
                        }
                    }

                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    LogEx.i(LOG_TAG, "STATE_DISCONNECTED    = "+newState+"  m_Connected  = "+m_Connected);
                    // Stage 11 skips close(), so no disconnect event is posted for a connection
                    // that was torn down on purpose.
                    if (mConnectStep != 11) {
                        close();
                    } else {
                        gatt.close();
                    }
                    _LastError = 2;
                    // With stage 0, while still waiting for the first connection callback, the
                    // latch is not released here and the 7 s wait runs out.
                    if (mConnectStep > 0 && mConnectStep < 10) {
                        if (countDownLatchForConnect != null && countDownLatchForConnect.getCount() == 1) {
                            countDownLatchForConnect.countDown();
                        }
                    }

                } else if (m_Connected) {
                    close();
                    gatt.close();
                    _LastError=3;
                    if (countDownLatchForConnect != null && countDownLatchForConnect.getCount() == 1) {
                        countDownLatchForConnect.countDown();
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogEx.i("BLEClient", "发现服务接口：" + status + "取消连接状态" + isCancelConnecting + " mac" + _BroadCast.getDeviceMac());
            if (status != BluetoothGatt.GATT_SUCCESS) {
                LogEx.e(LOG_TAG, "Service discovery error: " + status);
                // Error 4 is non-zero, so synchronousConnect returns false after discovery.
                _LastError=4;
                close();
                gatt.close();
                if (countDownLatchForConnect != null && countDownLatchForConnect.getCount() == 1) {
                    countDownLatchForConnect.countDown();
                }
                return;
            }
            _LastError =0;
            if (countDownLatchForConnect != null && countDownLatchForConnect.getCount() == 1) {
                countDownLatchForConnect.countDown();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            try {
                // Only notifications from the read characteristic are handled, and empty values
                // are skipped. Exceptions from assembly or the command handler are caught and
                // printed here.
                if (UUID.fromString(_BroadCast.getDevBleType().BT_CHARACTERISTIC_READ).equals(characteristic.getUuid())) {
                    byte[] src_val = characteristic.getValue();
                    LogEx.d(LOG_TAG,"recv cys "+SXLTools.BytesToHexString(src_val,0,src_val.length));
                    if (src_val.length > 0) {
                        handleArriveData(src_val);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Logging only; nothing here is used in reading.
            super.onCharacteristicRead(gatt, characteristic, status);
            LogEx.i("BLEClient", "onCharacteristicRead  -->  status:" + status + "  ,value:" + SXLTools.BytesToHexString(characteristic.getValue()));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Logging only; send() paces writes with fixed sleeps rather than waiting for this
            // callback.
            LogEx.i("BLEClient", "onCharacteristicWrite  -->  status:" + status + "  ,value:" + SXLTools.BytesToHexString(characteristic.getValue()));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Logging only; the notification setup does not wait for this confirmation.
            LogEx.i("BLEClient", "onDescriptorWrite  -->  status:" + status + "  ,value:" + SXLTools.BytesToHexString(descriptor.getValue()));
        }
    };

}
