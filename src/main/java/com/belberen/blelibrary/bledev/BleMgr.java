/*
 * Manages Bluetooth LE scanning through one shared instance. Results from the legacy or the newer
 * Android scan callback go to UpdateDevice, which keeps only devices whose type has a registered
 * handler, stores them by address and posts new or changed advertisements to that handler on a new
 * thread. setContext must run before scanning, since StartScan, resetBluetooth and getString read
 * the context. StartScan clears stored devices and clients and arms a Timer that calls StopScan
 * after the timeout; StopScan then tells every handler that the scan is complete.
 */
package com.belberen.blelibrary.bledev;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;

import com.belberen.blelibrary.log.LogEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class BleMgr {

    static BleMgr _Inst = null;

    public BluetoothAdapter mBluetoothAdapter = null;
    private static final int REQUEST_ENABLE_BT = 1;

    // 所有蓝牙设备
    HashMap<String, BleBroadcast> _DevList = new HashMap<String, BleBroadcast>();
    /**
     * Keyed by MAC; filled lazily by findOrCreateBleClient, so a client is built at most once per
     * MAC until the map is cleared.
     */
    HashMap<String, BleClient> _ClientList = new HashMap<String, BleClient>();

    /**
     * One handler per device type; adding a second handler for the same type replaces the first.
     */
    HashMap<BleDevType, IBleDevEventHander> _EventHanlders = new HashMap<BleDevType, IBleDevEventHander>();


    public Context mContext = null;
    private String mImei;

    /**
     * Static, so a value set through setBleScanTimeout holds for every later StartScan; it is
     * passed to Timer.schedule as milliseconds.
     */
    private static int mBleTimeout = BleConstant.BLE_Scan_Time;

    public final String LOG_TAG = "BleMgr";

    public static BleMgr getInstance() {
        if (_Inst == null) {
            _Inst = new BleMgr();
        }
        return _Inst;
    }

    public void setBleScanTimeout(int mBleTimeout) {
        BleMgr.mBleTimeout = mBleTimeout;
    }

    public void setContext(Context context) {
        this.mContext = context;
        BluetoothManager mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        this.mBluetoothAdapter = mBluetoothManager.getAdapter();
    }

    public String getIMEI() {
        return mImei;
    }

    public void setIMEI(String imei) {
        mImei = imei;
    }

    public Context getContext(){ return mContext; }
    public String getString(int rsId) { return  mContext.getString(rsId); }
    private CountDownTimer timer_stop;

    private long connectCount = 0;
    public void resetBluetooth() {
        // 计数先比较后自增，超过阈值时重启蓝牙
        if (connectCount++ > 3) {
            connectCount = 0L;
            int i;
            getInstance().mBluetoothAdapter.disable();
            // Polls every 200 ms for at most five sleeps, about one second, then moves on even if
            // the adapter still reports enabled.
            for (i = 0; getInstance().mBluetoothAdapter.isEnabled(); i++) {
                if (i >= 5) {
                    break;
                }
                try {
                    Thread.sleep(200);
                } catch (Exception ignored) {
                }
            }

            getInstance().mBluetoothAdapter.enable();
            // Same bounded wait of about one second for the adapter to come back on.
            for (i = 0; !getInstance().mBluetoothAdapter.isEnabled(); i++) {
                if (i >= 5) {
                    break;
                }
                try {
                    Thread.sleep(200);
                } catch (Exception ignored) {
                }
            }

        }

        // The adapter is fetched again after any restart, so later calls use the current instance.
        BluetoothManager mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        this.mBluetoothAdapter = mBluetoothManager.getAdapter();
    }


    //Ble行为处理
    //添加事件处理方法
    public void AddHandler(BleDevType type, IBleDevEventHander handler) {
        LogEx.d(LOG_TAG, "type name = " + type.mType);
        synchronized (_EventHanlders) {
            this._EventHanlders.put(type, handler);
        }
    }

    // A copy taken under the lock, so handlers can be added or cleared while events go out.
    private ArrayList<IBleDevEventHander> handlerList() {
        synchronized (_EventHanlders) {
            return new ArrayList<IBleDevEventHander>(_EventHanlders.values());
        }
    }

    public void clearHandlers() {
        synchronized (_EventHanlders) {
            _EventHanlders.clear();
        }
    }

    // 在新线程中分发事件；类型为空时分发给所有处理者
    public void PostBleEvent(final BleDevType devType, final BleDevEvent bpe) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (devType == null) {
                    LogEx.d(LOG_TAG, "ptppe is null");
                    for (IBleDevEventHander h : handlerList()) {
                        h.HandleEvent(bpe);
                    }
                } else {
                    boolean found;
                    IBleDevEventHander handler;
                    // The lookup happens under the lock, but HandleEvent is called after it is
                    // released, so a slow handler does not hold up AddHandler.
                    synchronized (_EventHanlders) {
                        found = _EventHanlders.containsKey(devType);
                        handler = _EventHanlders.get(devType);
                    }
                    if (found) {
                        LogEx.d(LOG_TAG, devType.mType);
                        handler.HandleEvent(bpe);
                    }
                }
            }
        };
        new Thread(runnable).start();
    }

    // 检查设备类型
    public boolean HandleType(BleDevType devType) {
        synchronized (_EventHanlders) {
            return _EventHanlders.containsKey(devType);
        }
    }

    private void UpdateDevice(String devName, String devAddr, int rssi, byte[] advdata) {

        BleBroadcast doc = new BleBroadcast(devName, devAddr, rssi, advdata);

        LogEx.d(LOG_TAG, "UpdateDevice -- " + devName);
        // A device whose type has no handler is dropped before it is stored, so it never gets a
        // client or an event.
        if (!HandleType(doc.getDevBleType())) {

            // 当前类型不能处理，返回。
            return;
        }

        LogEx.d(LOG_TAG, "UpdateDevices--  " + devName + "  " + devAddr);
        if (_DevList.containsKey(devAddr)) {
            LogEx.d(LOG_TAG, "update Devices-cys-  " + devName + "  " + devAddr);

            // The stored entry is never replaced, so each later advertisement is compared with the
            // first one seen in this scan, and an update event is posted whenever it differs from
            // that first copy.
            if (compareByteArray(_DevList.get(devAddr).getAdvdata(), doc.getAdvdata()) != 0) {
                LogEx.d("update", "update --cys - a");

                BleDevEvent bpe = new BleDevEvent();
                bpe.BleEventCode = BleConstant.SCAN_KEY_UPDTATE;
                bpe.mObject = doc;
                PostBleEvent(doc.getDevBleType(), bpe);
            }


        } else {

            LogEx.d(LOG_TAG, "post Devices--  "+devName + "  " + doc.getEkeyId());

            _DevList.put(devAddr, doc);
            // A client is created as soon as a new device is stored, so findOrCreateBleClient can
            // later return it from the cache.
            createBleClient(doc.getDevAddr(),doc.getDevType());
            BleDevEvent bpe = new BleDevEvent();
            bpe.BleEventCode = BleConstant.NEW_BLE_SCANED;
            bpe.mObject = doc;
            PostBleEvent(doc.getDevBleType(), bpe);
        }
    }


    // 搜索设备
    private ScanCallback xCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            LogEx.d(LOG_TAG, "onScanResult xCallBack back");
            BluetoothDevice device = result.getDevice();

            byte[] devAdvdata = result.getScanRecord().getBytes();
            String devaddr = device.getAddress();

            int devrssi = result.getRssi();
            String devName = result.getDevice().getName();

            // Unnamed devices are skipped on this path, unlike the legacy callback, which
            // substitutes a placeholder name.
            if (devName == null || devName.equals(""))
                return;

            UpdateDevice(devName, devaddr, devrssi, devAdvdata);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };

    // 搜索设备（旧版API）
    private BluetoothAdapter.LeScanCallback OnBLEScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {


            String devaddr = device.getAddress();


            try {
                String devName = device.getName();

                // Unnamed devices get a placeholder name here, so the legacy path still reports
                // them.
                if (devName == null) {
                    devName = "Unknown Device";
                }

                if (devName.equals("")) {
                    devName = "Unknown Device";
                }

                if (devName == null || devName.equals(""))
                    return;

                UpdateDevice(devName, devaddr, rssi, scanRecord);

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    };
    // 搜索设备 END


    boolean isScanning = false;

    public void StartScan() {
        LogEx.d(LOG_TAG, "StartScan");

        // Clears stored devices and clients first, so every device found in this scan is reported
        // as new again.
        disConnectAllKeys();
        // The stop timer is armed before scanning starts, so the scan ends after mBleTimeout ms
        // even if no result arrives.
        trigerStopScan(mBleTimeout);
        isScanning = true;
        BluetoothManager mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        this.mBluetoothAdapter = mBluetoothManager.getAdapter();

        if (Build.VERSION.SDK_INT < 21) {

            mBluetoothAdapter.startLeScan(OnBLEScanCallback);
        }
        else {

            if (mBluetoothAdapter == null) {
                BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
                this.mBluetoothAdapter = bluetoothManager.getAdapter();
            }

            // The scanner can be null when Bluetooth is off; the scan then does not start, but
            // isScanning stays true and the timer still fires StopScan.
            BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (bluetoothLeScanner != null) {
                bluetoothLeScanner.startScan(xCallback);
            }

        }
    }

    public void StopScan() {
        // The flag keeps the completion event to one per started scan, whether StopScan comes from
        // the timer or from a caller.
        if (isScanning) {
            isScanning = false;
            if (stopTimer != null) {
                stopTimer.cancel();
                stopTimer = null;
            }
            if (Build.VERSION.SDK_INT >= 21) {
                BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                if (bluetoothLeScanner != null) {
                    bluetoothLeScanner.stopScan(xCallback);
                }
            } else {
                if (mBluetoothAdapter != null) {
                    mBluetoothAdapter.stopLeScan(OnBLEScanCallback);
                }
            }

            BleDevEvent bpp = new BleDevEvent();
            bpp.BleEventCode = BleConstant.SCAN_BLE_COMPLETE;
            // Unlike PostBleEvent, the completion event is delivered on the calling thread to
            // every handler regardless of type.
            for (IBleDevEventHander h : handlerList()) {
                h.HandleEvent(bpp);
            }
        }

        // Runs even when no scan was active, so any classic discovery in progress is also
        // cancelled.
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }


    public BleClient findOrCreateBleClient(String mac) {

        if(_ClientList.containsKey(mac)){
            return _ClientList.get(mac);
        }

        // A client is created only for a MAC already stored by the current scan; otherwise null is
        // returned.
        BleBroadcast broadcast = _DevList.get(mac);
        if (broadcast == null)
            return null;

        BleClient client = new BleClient(broadcast);
        _ClientList.put(mac,client);
        return client;
    }

    public BleClient createBleClient(long devAddr,int devType){

        // A linear search over stored broadcasts matching both address and type; the match is then
        // resolved through its MAC so the client cache is shared.
        for (BleBroadcast doc : _DevList.values()) {
            if(doc.getDevAddr() == devAddr && doc.getDevType() == devType){
                return findOrCreateBleClient(doc.getDeviceMac());
            }
        }

        return null;
    }

    public void disConnectAllKeys() {

        if (timer_stop != null) {
            timer_stop.cancel();
            timer_stop = null;
        }
        // Each client is disconnected before the maps are cleared, so no connection outlives the
        // scan that created it.
        for (BleClient client : this._ClientList.values()) {
            if (client != null) {
                client.disconnect();
            }
        }
        if (_ClientList != null) {
            _ClientList.clear();
        }
        if (_DevList != null) {
            _DevList.clear();
        }
    }

    private Timer stopTimer = null;

    public void trigerStopScan(long nMs)
    {
        // Any pending stop is cancelled, so only the most recent call decides when the scan ends.
        if (stopTimer != null) {
            stopTimer.cancel();
        }
        final Timer timer = new Timer();
        stopTimer = timer;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Cleared before StopScan runs, so StopScan does not cancel the timer whose task
                // is running.
                stopTimer = null;// 标记为ｎｕｌｌ
                timer.cancel();
                StopScan();
            }
        };
        stopTimer.schedule(task, nMs);
    }

    /**
     * Compares signed byte values; for example {1,2} against {1,5} gives 2 - 5 = -3. Arrays of
     * different length are not compared element by element: lengths 3 and 2 give 1.
     */
    public int compareByteArray(byte[] byteArray ,byte[] otherByteArray){
        if (byteArray.length==otherByteArray.length){
            for (int i = 0; i < byteArray.length; i++) {
                if (byteArray[i] != otherByteArray[i]){
                    return byteArray[i] - otherByteArray[i];
                }
            }
            return 0;
        }else {

            return byteArray.length - otherByteArray.length;
        }

    }
}
