/*
 * Singleton that sits between BleMgr and the app for pad locks. On creation it registers
 * _BleEHander for the BleTypeKeyPadLock device type, then keeps the list of scanned locks and
 * turns BLE scan, connect and disconnect events into BlePadLockEvent callbacks. Scan results enter
 * _KeyList through UpdateDev, subject to the MAC filters. Every callback goes through
 * sendEventCallBack, which looks up the lock by MAC. A handler must be set with setEventHandler
 * before startScan, otherwise discovery events are only logged.
 */
package com.belberen.blelibrary.blepadlock;

import android.content.Context;
import android.text.TextUtils;

import com.belberen.blelibrary.bledev.BleBroadcast;
import com.belberen.blelibrary.bledev.BleConstant;
import com.belberen.blelibrary.bledev.BleDevEvent;
import com.belberen.blelibrary.bledev.BleMgr;
import com.belberen.blelibrary.bledev.IBleDevEventHander;
import com.belberen.blelibrary.log.LogEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BlePadLockMgr {

    private final String LOG_TAG = "BlePadLockMgr";

    private Context mContext;
    private BlePadLockEventHandler mBlePadLockEventHandler;
    /**
     * Keys are MAC strings stored with themselves as values; an empty map means every scanned
     * device is accepted.
     */
    private HashMap<String, String> mFilters = new HashMap<>();
    /**
     * Holds the last raw filter string; matching uses only mFilters.
     */
    String _Filter = "";
    /**
     * Scanned locks in discovery order. startScan and disconnectAllKeys clear it, and EKeyList
     * returns this live list rather than a copy.
     */
    List<BlePadLock> _KeyList = new ArrayList<>();
    static BlePadLockMgr _Inst = null;
    /**
     * Singleton mode
     */
    private BlePadLockMgr() {
        // _BleEHander is a field initializer, which Java runs before this constructor body, so it
        // is already set when it is passed to AddHandler.
        LogEx.d(LOG_TAG, "ADD V1");
        // Add the event handling processor for the pad lock type
        BleMgr.getInstance().AddHandler(BleTypeKeyPadLock.getInstance(), _BleEHander);
    }

    public void setEventHandler(Context context, BlePadLockEventHandler h) {
        setContext(context);
        mBlePadLockEventHandler = h;
    }
    public static BlePadLockMgr getInstance() {

        // The first call creates the instance and so registers the BleMgr handler; later calls
        // return the same object.
        if (_Inst == null) {

            _Inst = new BlePadLockMgr();

        }

        return _Inst;

    }
    public void setContext(Context context) {
        mContext = context;
        BleMgr.getInstance().setContext(mContext);
    }
    public Context getContext() {
        if (mContext == null) {
            LogEx.e(LOG_TAG, "context == null  need set first");
        }
        return this.mContext;
    }
    /**
     * Sets the scan timeout
     *
     * @param time Timeout time
     */
    public void setScanTimeOut(int time) {
        BleMgr.getInstance().setBleScanTimeout(time);
    }
    public void startScan() {
        // Clearing the list makes every device count as new again, so each one is reported with
        // NEW_BLE_SCANED once more.
        _KeyList.clear();
        BleMgr.getInstance().StartScan();
    }
    public void StopScan() {
        BleMgr.getInstance().StopScan();
    }

    // Set the scan mac filter
    public void setScanFilter(String filter) {
        // Entries are added without removing earlier ones, so call mFiltersClear to reset.
        // "AA,,BB" adds the keys AA and BB, and matching is an exact, case-sensitive string
        // comparison with the lock's MAC.
        _Filter = filter;
        String[] m = filter.split(",");
        if (m.length > 0) {
            for (String sub : m) {
                if (sub.isEmpty())
                    continue;
                LogEx.d(LOG_TAG, "Filter  = " + sub);
                mFilters.put(sub, sub);
            }
        }

    }

    public void mFiltersClear() {
        mFilters.clear();
    }

    public List<BlePadLock> EKeyList() {
        return _KeyList;
    }
    public BlePadLock getKeyByMac(String addr) {
        for (int i = 0; i < _KeyList.size(); i++) {
            // Returns the first lock whose MAC equals addr, or null if none matches; for a null
            // addr this is the case for every lock with a non-null MAC.
            if (_KeyList.get(i).getMacAddress().equals(addr)) {
                return _KeyList.get(i);
            }
        }
        return null;
    }
    public BlePadLock getKeyByID(String encode_id) {
        for (int i = 0; i < _KeyList.size(); i++) {
            if (_KeyList.get(i).getEkeyID().equals(encode_id)) {
                return _KeyList.get(i);
            }
        }
        return null;
    }
    private void RemoveDev(BleBroadcast bb) {
        // Only the first matching entry is removed, and the method returns right away so the loop
        // never continues on shifted indices.
        for (int i = 0; i < _KeyList.size(); i++) {
            if (_KeyList.get(i).getMacAddress().equals(bb.getDeviceMac())) {
                _KeyList.remove(i);
                return;
            }
        }

    }
    private void UpdateDev(BleBroadcast bb) {
        boolean found = false;
        // Updates the RSSI of every entry with the same MAC. A device rejected by the filters is
        // never added, so it is checked again on each broadcast.
        for (int i = 0; i < _KeyList.size(); i++) {
            if (TextUtils.equals(_KeyList.get(i).getMacAddress(), bb.getDeviceMac())) {
                _KeyList.get(i).setRssi(bb.getDeviceRssi());
                found = true;
            }
        }
        LogEx.d(LOG_TAG, "UpdateDev " + found);
        if (!found) {
            BlePadLock dev = new BlePadLock(bb);
            if (mFilters.size() > 0) {
                LogEx.d(LOG_TAG, "keyid = " + dev.getEkeyID() + "   mac = " + dev.getMacAddress());
                if (mFilters.containsKey(dev.getMacAddress())) {
                    _KeyList.add(dev);
                    if (mBlePadLockEventHandler != null) {
                        // The lock is added before the event is sent, because sendEventCallBack
                        // looks it up by MAC and would otherwise drop NEW_BLE_SCANED.
                        sendEventCallBack(BlePadLockEventHandler.NEW_BLE_SCANED, 0, null, dev.getMacAddress());
                    }
                }
            } else {
                _KeyList.add(dev);
                if (mBlePadLockEventHandler != null) {
                    sendEventCallBack(BlePadLockEventHandler.NEW_BLE_SCANED, 0, null, dev.getMacAddress());
                }
            }
        }
    }

    public void disConnectBle(String mac) {
        LogEx.d(LOG_TAG, "disconnect enter");
        // This only reports BLE_DISCONNECT to the app; it does not close any connection itself.
        sendEventCallBack(BlePadLockEventHandler.BLE_DISCONNECT, 0, null, mac);
    }

    /**
     * Callback through the interface
     */
    public void sendEventCallBack(int eventCode, int retCode, Object eventPara, String mac) {
        // Events are dropped when no handler is set or, except SCAN_BLE_COMPLETE (passed with a
        // null lock), when no listed lock matches mac.
        if (mBlePadLockEventHandler != null) {
            LogEx.d(LOG_TAG, "sendEventCallBack eventcode = " + eventCode + "  mac = " + mac);
            BlePadLockEvent mEvent = new BlePadLockEvent();
            mEvent.setEventCode(eventCode);
            mEvent.setRetCode(retCode);
            mEvent.setEventPara(eventPara);
            BlePadLock key = null;
            key = getKeyByMac(mac);
            if (eventCode != BlePadLockEventHandler.SCAN_BLE_COMPLETE) {
                if (key == null) {
                    return;
                }
            }
            mBlePadLockEventHandler.handlePadLockEvent(key, mEvent);
        } else {
            LogEx.d(LOG_TAG, "mBleKeyEventHandler = null");
        }
    }
    // Disconnect from all bluetooth locks
    public void disconnectAllKeys() {
        // Scanning stops first so that NEW_BLE_SCANED cannot add entries while the keys are being
        // released and the list is cleared.
        BleMgr.getInstance().StopScan();
        BleMgr.getInstance().disConnectAllKeys();
        for (BlePadLock e : _KeyList) {
            e.releaseKey();
        }
        _KeyList.clear();
    }

    private final void PostEvent(BlePadLockEvent e) {

    }
    // Handlers for bluetooth events
    private IBleDevEventHander _BleEHander = new IBleDevEventHander() {
        @Override
        public void HandleEvent(BleDevEvent evt) {
            // A connect event carries an eKey id and is looked up by ID, whereas a disconnect
            // event carries a MAC. PostEvent has an empty body, so the app receives no event on
            // connect.
            if (evt.BleEventCode == BleConstant.KEY_CONNECTED) {
                BlePadLock lock = getKeyByID(evt.EventPara);
                if (lock != null) {
                    lock.setConnected(true);
                    PostEvent(null);
                }
            } else if (evt.BleEventCode == BleConstant.KEY_DISCONNECTED) {
                LogEx.d(LOG_TAG, "keyid  = " + evt.EventPara);
                BlePadLock lock = getKeyByMac(evt.EventPara);
                if (lock != null) {
                    LogEx.d(LOG_TAG, "keyid  = " + evt.EventPara);
                    lock.setConnected(false);
                    disConnectBle(evt.EventPara);
                }
            } else if (evt.BleEventCode == BleConstant.NEW_BLE_SCANED) {
                LogEx.d(LOG_TAG, "COMING NEW KEY " + ((BleBroadcast) evt.mObject).getDeviceName());
                UpdateDev((BleBroadcast) evt.mObject);
            } else if (evt.BleEventCode == BleConstant.KEY_LOSSCONNECTED) {
                // A lost connection removes the lock from the list without notifying the app.
                RemoveDev((BleBroadcast) evt.mObject);
            } else if (evt.BleEventCode == BleConstant.SCAN_BLE_COMPLETE) {
                // The MAC is null here; sendEventCallBack still delivers this code, with a null
                // lock.
                sendEventCallBack(BlePadLockEventHandler.SCAN_BLE_COMPLETE, 0, null, null);
            }
        }
    };
}
