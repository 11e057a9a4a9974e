/*
 * Keeps one process-wide list of W266 devices built from scan broadcasts, and forwards device
 * events to one registered BleW266EventHandler. The constructor registers an anonymous handler
 * with BleMgr for the W266 device type. Scan hits and scan updates flow into UpdateDev, broadcast
 * timeouts flow into RemoveDev, and connect or disconnect codes set the matching device's
 * connected flag. Notifications to the caller go through sendEventCallBack, which looks up the
 * device by MAC in _KeyList. Call setEventHandler (or setContext) before scanning; startScan
 * empties the list, and disconnectAllLocks releases every device and clears the handler.
 */
package com.belberen.blelibrary.blew266;

import android.content.Context;

import com.belberen.blelibrary.bledev.BleBroadcast;
import com.belberen.blelibrary.bledev.BleConstant;
import com.belberen.blelibrary.bledev.BleDevEvent;
import com.belberen.blelibrary.bledev.BleMgr;
import com.belberen.blelibrary.bledev.IBleDevEventHander;
import com.belberen.blelibrary.log.LogEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BleW266Mgr {
    /**
     * Created lazily by getInstance and reused for the life of the process.
     */
    static BleW266Mgr _Inst;
    private final String LOG_TAG = "BleW266Mgr";
    private BleW266EventHandler mBleW266EventHandler;
    /**
     * Holds the raw comma-separated string last passed to setScanFilter; the parsed entries live
     * in mFilters.
     */
    String _Filter = "";

    private Context mContext;
    /**
     * MAC whitelist: when it is non-empty, UpdateDev adds only devices whose MAC is a key here;
     * each value just repeats its key.
     */
    private HashMap<String, String> mFilters = new HashMap<String, String>();
    /**
     * Devices seen in the current scan, searched linearly by MAC or by device ID; startScan and
     * disconnectAllLocks clear it.
     */
    List<BleW266> _KeyList = new ArrayList<BleW266>();

    private BleW266Mgr() {
        // Built before the AddHandler call below, so BleMgr receives a non-null handler for the
        // W266 type.
        _BleEHander = new IBleDevEventHander() {
            @Override
            public void HandleEvent(BleDevEvent event) {

                if (event.BleEventCode == BleConstant.KEY_CONNECTED) {//gatt服务获取成功，已连接成功
                    // Connected events carry the device ID in EventPara, while the disconnect
                    // branch below treats EventPara as a MAC, so the two branches use different
                    // lookups.
                    BleW266 key = getLockByID(event.EventPara);
                    if (key != null) {
                        key.setConnected(true);
                        BleW266Mgr.this.PostEvent(null);
                    }
                } else if (event.BleEventCode == BleConstant.KEY_DISCONNECTED) {//断开连接
                    LogEx.d(LOG_TAG, "keyid  = " + event.EventPara);
                    BleW266 key = getLockByMac(event.EventPara);
                    if (key != null) {
                        LogEx.d(LOG_TAG, "keyid  = " + event.EventPara);
                        key.setConnected(false);
                        // Reports BLE_DISCONNECT with the MAC; sendEventCallBack finds the device
                        // again by that same MAC.
                        disConnectBle(event.EventPara);
                    }
                } else if (event.BleEventCode == BleConstant.NEW_BLE_SCANED) {//发现新的锁

                    LogEx.d(LOG_TAG, "COMING NEW KEY " + ((BleBroadcast) event.mObject).getDeviceName());
                    UpdateDev((BleBroadcast) event.mObject);//添加
                } else if (event.BleEventCode == BleConstant.KEY_LOSSCONNECTED) {//锁广播超时,锁离开
                    // Broadcast timeout drops the device from _KeyList without notifying the
                    // handler.
                    RemoveDev((BleBroadcast) event.mObject);
                } else if (event.BleEventCode == BleConstant.SCAN_BLE_COMPLETE) {//扫描超时
                    // Scan completion has no device, so the MAC is null; sendEventCallBack lets
                    // this one code through without a matching device.
                    sendEventCallBack(BleW266EventHandler.SCAN_BLE_COMPLETE, 0, null, null);
                } else if (event.BleEventCode == BleConstant.SCAN_KEY_UPDTATE) {
                    LogEx.d(LOG_TAG, "CYS UPDATE  " + ((BleBroadcast) event.mObject).getCloseCode());
                    UpdateDev((BleBroadcast) event.mObject);//更新
                }
            }
        };
        BleMgr.getInstance().AddHandler(BleTypeKeyW266.getInstance(), _BleEHander);
    }

    public void setEventHandler(Context context, BleW266EventHandler alertHandler) {

        this.setContext(context);
        // While the handler is null, every callback is dropped; disconnectAllLocks nulls it, so it
        // must be set again afterwards.
        mBleW266EventHandler = alertHandler;
    }


    /**
     * 获取实例
     *
     * @return
     */
    public static BleW266Mgr getInstance() {
        if (_Inst == null) {
            _Inst = new BleW266Mgr();
        }
        return _Inst;
    }

    /**
     * 设置上下文环境
     *
     * @param context
     */
    public void setContext(Context context) {
        // Passes the context down to BleMgr as well, so both layers use the same one.
        BleMgr.getInstance().setContext(context);
        this.mContext = context;
    }

    /**
     * 设置超时时间
     *
     * @param timeout
     */
    public void setScanTimeOut(int timeout) {
        BleMgr.getInstance().setBleScanTimeout(timeout);
    }

    /**
     * 获取上下文环境
     *
     * @return
     */
    public Context getContext() {
        // Logs an error but still returns null when no context was set.
        if (mContext == null) {
            LogEx.e(LOG_TAG, "context == null  need set first");
        }
        return mContext;
    }

    /**
     * Does the same as stopScan below; both only forward to BleMgr.
     */
    public void StopScan() {
        BleMgr.getInstance().StopScan();
    }
    public void setScanFilter(String filter) {

        _Filter = filter; //"mac1,mac2,mac3...."
        // Example: "AA:BB,,CC:DD" splits into three parts, the empty middle one is skipped, and
        // two MACs are added. Entries build up across calls until mFiltersClear is called, and
        // UpdateDev matches them exactly, including letter case.
        String[] filterMacs = filter.split(",");
        if (filterMacs.length > 0) {
            for (String mac : filterMacs) {
                LogEx.d(LOG_TAG, "Filter  = " + mac);
                if (!mac.isEmpty()) {
                    mFilters.put(mac, mac);
                }
            }
        }
    }

    public void mFiltersClear() {
        mFilters.clear();
    }


    public List<BleW266> getDeviceList() {
        return _KeyList;
    }

    /**
     * Exact, case-sensitive match that returns the first hit or null, while UpdateDev compares
     * MACs ignoring case.
     */
    public BleW266 getLockByMac(String mac) {
        for (int i = 0; i < this._KeyList.size(); i++) {
            if (_KeyList.get(i).getMacAddress().equals(mac)) {
                return _KeyList.get(i);
            }
        }

        return null;
    }


    /**
     * Returns the first device whose ID equals id, or null.
     */
    public BleW266 getLockByID(String id) {
        for (int i = 0; i < this._KeyList.size(); i++) {
            if (_KeyList.get(i).getDeviceID().equals(id)) {
                return _KeyList.get(i);
            }
        }

        return null;
    }


    public void startScan() {
        // Clearing first means every device found in this scan is reported again as
        // NEW_BLE_SCANED.
        _KeyList.clear();
        BleMgr.getInstance().StartScan();
    }

    public void stopScan() {
        BleMgr.getInstance().StopScan();
    }

    private final void PostEvent(BleW266Event event) {

    }

    private void RemoveDev(BleBroadcast bc) {
        // Removes only the first device with an exactly matching MAC and returns at once, so the
        // loop never runs on over shifted indices.
        for (int i = 0; i < _KeyList.size(); i++) {
            if (_KeyList.get(i).getMacAddress().equals(bc.getDeviceMac())) {
                _KeyList.remove(i);
                return;
            }
        }
    }

    private IBleDevEventHander _BleEHander;

    /**
     * @param bc
     */
    private void UpdateDev(final BleBroadcast bc) {
        // Matches by MAC ignoring case and refreshes RSSI on each match. It reports
        // BLE_REPLY_CLOSECODE only when the close code differs from the one stored in the device's
        // broadcast. A broadcast with no match becomes a new BleW266, which is added subject to
        // mFilters.
        boolean bExist = false;
        //查找是否存在
        for (int i = 0; i < _KeyList.size(); i++) {
            if (_KeyList.size() > i && _KeyList.get(i).getMacAddress().equalsIgnoreCase(bc.getDeviceMac())) {
                bExist = true;
                _KeyList.get(i).setRssi(bc.getDeviceRssi());
                // 广播数据第12~15字节全为255时不更新
                if (_KeyList.size() > i && bc.getCloseCode() != _KeyList.get(i).getBleClient().getBleBrocast().getCloseCode()
                        && (bc.getAdvdata()[12] != 255 || bc.getAdvdata()[13] != 255
                        || !(bc.getAdvdata()[14] == 255 & bc.getAdvdata()[15] == 255))) {

                    // Left-pads the close code with zeros to exactly 8 digits, e.g. 123456 becomes
                    // "00123456". A code of 4 digits or fewer returns from the whole method, so
                    // this broadcast is neither reported nor stored.
                    String closeCode = "" + bc.getCloseCode();
                    if (closeCode.length() < 8) {
                        if (closeCode.length() == 7) {
                            closeCode = "0" + closeCode;
                        } else if (closeCode.length() == 6) {
                            closeCode = "00" + closeCode;
                        } else if (closeCode.length() == 5) {
                            closeCode = "000" + closeCode;
                        } else {
                            return;
                        }
                    }
                    // A code longer than 8 characters gets past the padding but fails this check,
                    // so nothing is reported or stored.
                    if (_KeyList.size() > i && closeCode.length() == 8) {

                        BleW266Mgr.getInstance().sendEventCallBack
                                (BleW266EventHandler.BLE_REPLY_CLOSECODE,
                                        0,
                                        closeCode, bc.getDeviceMac());
                        // The stored broadcast is updated only after reporting, so a later
                        // broadcast with the same code is not reported again.
                        _KeyList.get(i).getBleClient().getBleBrocast().updateBroadcast(bc);
                    }
                }
            }
        }


        LogEx.d(LOG_TAG, "cys UpdateDev " + bExist);

        //添加新的锁
        if (!bExist) {
            // Built from the broadcast before the filter is checked; a device the filter rejects
            // is simply dropped.
            BleW266 d = new BleW266(bc);
            //新增加的蓝牙设备看看是否在这个mac地址列表里
            if (mFilters.size() > 0) {
                LogEx.d(LOG_TAG, "keyid = " + d.getDeviceID() + "   mac = " + d.getMacAddress());
                // Exact key lookup, so filter MACs must use the same letter case that
                // getMacAddress returns.
                if (mFilters.containsKey(d.getMacAddress())) {
                    _KeyList.add(d);
                    // With no handler the device is still added to the list; it just is not
                    // announced.
                    if (mBleW266EventHandler != null)
                        sendEventCallBack(BleW266EventHandler.NEW_BLE_SCANED, 0, d, d.getMacAddress());
                }
            } else {
                _KeyList.add(d);
                if (mBleW266EventHandler != null)
                    sendEventCallBack(BleW266EventHandler.NEW_BLE_SCANED, 0, d, d.getMacAddress());
            }
        }
    }

    //断开蓝牙连接
    public void disConnectBle(String mac) {
        LogEx.d(LOG_TAG, "disconnect enter");
        // Dropped without notice if mac is not in _KeyList.
        sendEventCallBack(BleW266EventHandler.BLE_DISCONNECT, 0, null, mac);
    }

    /**
     * 事件回调
     *
     * @param eventCode
     * @param retCode
     * @param para
     * @param mac
     */
    public void sendEventCallBack(int eventCode, int retCode, Object para, String mac) {
        LogEx.d(LOG_TAG, "sendEventCallBack eventcode = " + eventCode + "  mac = " + mac);

        if (mBleW266EventHandler != null) {
            BleW266Event event = new BleW266Event();
            event.setEventCode(eventCode);
            event.setRetCode(retCode);
            event.setEventPara(para);

            // The device is found from the MAC at send time. An event for a MAC not in _KeyList is
            // discarded, except SCAN_BLE_COMPLETE, which is delivered with a null key.
            BleW266 key = getLockByMac(mac);
            //key为null，或是扫描超时，主要给前端使用
            if (eventCode != BleW266EventHandler.SCAN_BLE_COMPLETE && key == null) {
                return;
            }

            mBleW266EventHandler.handleW266Event(key, event);
        } else {
            LogEx.d(LOG_TAG, "handler is null");
        }
    }


    /**
     * 断开所有连接
     */
    public void disconnectAllLocks() {
        // Stops scanning before disconnecting and clears the handler before releasing keys, so
        // callbacks sent through sendEventCallBack during teardown do not reach the caller.
        BleMgr.getInstance().StopScan();
        BleMgr.getInstance().disConnectAllKeys();
        mBleW266EventHandler = null;
        for (BleW266 key : _KeyList) {
            key.releaseKey();
        }
        _KeyList.clear();
    }

}
