/*
 * Singleton that turns raw BLE events from BleMgr into a list of B266 locks and callbacks to one
 * app handler. The constructor registers _BleEHander with BleMgr for the B266 key type; scan
 * results add or refresh entries in _KeyList, optionally limited to a MAC filter, and connect,
 * disconnect and loss events update or remove those entries. Every callback goes through
 * sendEventCallBack, which resolves the lock by MAC. The handler and context should be set before
 * scanning, and disconnectAllLocks drops both the handler and the list.
 */
package com.belberen.blelibrary.bleb266;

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

public class BleB266Mgr {
    private final String LOG_TAG = "BleB266Mgr";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    static BleB266Mgr _Inst;
    private Context mContext;
    private BleB266EventHandler mBleB266EventHandler;
    String _Filter = "";
    /**
     * Used as a set of allowed MACs, with key and value equal; while it is empty every scanned
     * device is accepted, otherwise matching is exact and case-sensitive.
     */
    private HashMap<String, String> mFilters = new HashMap<String, String>();
    /**
     * Locks seen in the current scan; entries are matched by MAC and cleared by startScan and
     * disconnectAllLocks.
     */
    List<BleB266> _KeyList = new ArrayList<BleB266>();

    /**
     * 监听事件接口
     */
    public void setEventHandler(Context context, BleB266EventHandler mBleB266EventHandler) {
        // setContext also hands the context to BleMgr, so this call covers both.
        setContext(context);
        this.mBleB266EventHandler = mBleB266EventHandler;
    }


    private IBleDevEventHander _BleEHander = new IBleDevEventHander() {

        @Override
        public void HandleEvent(BleDevEvent e) {
            if (e.BleEventCode == BleConstant.KEY_CONNECTED) {
                // A connect event carries the device ID rather than the MAC, so the lookup is by
                // ID; PostEvent has no body, so a connect only sets the flag and the app handler
                // is not called.
                BleB266 key = getLockByID(e.EventPara);
                if (key != null) {
                    key.setConnected(true);
                    PostEvent(null);
                }
            } else if (e.BleEventCode == BleConstant.KEY_DISCONNECTED) {
                LogEx.d("BleB266Mgr", "keyid  = " + e.EventPara);
                // A disconnect event carries the MAC; BLE_DISCONNECT reaches the app only for
                // locks still in the list.
                BleB266 centralizerLock = getLockByMac(e.EventPara);
                if (centralizerLock != null) {
                    LogEx.d("BleB266Mgr", "keyid  = " + e.EventPara);
                    centralizerLock.setConnected(false);
                    disConnectBle(e.EventPara);
                }
            } else if (e.BleEventCode == BleConstant.NEW_BLE_SCANED) {
                LogEx.d("BleB266Mgr", "COMING NEW KEY " + ((BleBroadcast) e.mObject).getDeviceName());
                // New results and broadcast updates both go through UpdateDev, which decides
                // whether to refresh an existing entry or add a new one.
                UpdateDev((BleBroadcast) e.mObject);
            } else if (e.BleEventCode == BleConstant.KEY_LOSSCONNECTED) {
                // 移除设备
                RemoveDev((BleBroadcast) e.mObject);
            } else if (e.BleEventCode == BleConstant.SCAN_BLE_COMPLETE) {
                // The MAC is null here; sendEventCallBack exempts this code from the lock lookup,
                // so the handler receives a null lock.
                sendEventCallBack(BleB266EventHandler.SCAN_BLE_COMPLETE, 0, null, null);
            } else if (e.BleEventCode == BleConstant.SCAN_KEY_UPDTATE) {
                // 广播有更新 重新更新界面
                LogEx.d("BleB266Mgr", "CYS UPDATE  " + ((BleBroadcast) e.mObject).getCloseCode());
                UpdateDev((BleBroadcast) e.mObject);
            }
        }

    };


    private BleB266Mgr() {
        // Runs once, because the constructor is only reached through getInstance.
        BleMgr.getInstance().AddHandler(BleTypeKeyB266.getInstance(), _BleEHander);
    }

    /**
     * 初始化
     */
    public static BleB266Mgr getInstance() {
        if (_Inst == null) {
            _Inst = new BleB266Mgr();
        }
        return _Inst;
    }

    /**
     * 设定上下文
     */
    public void setContext(Context context) {
        BleMgr.getInstance().setContext(context);
        this.mContext = context;
    }


    /**
     * 设定扫描超时时间
     */
    public void setScanTimeOut(int timeout) {
        BleMgr.getInstance().setBleScanTimeout(timeout);
    }

    /**
     * 获取上下文
     */
    public Context getContext() {
        // Only logs a missing context; null is still returned.
        if (mContext == null) {
            LogEx.e(LOG_TAG, "context == null  need set first");
        }
        return mContext;
    }

    /**
     * 停止扫描
     */
    public void StopScan() {
        BleMgr.getInstance().StopScan();
    }

    /**
     * Takes a comma-separated MAC list. Filters accumulate across calls until mFiltersClear. Empty
     * entries are skipped.
     */
    public void setScanFilter(String FilterStr) {
        _Filter = FilterStr;
        // For example "A,,B" splits into "A", "" and "B", and the empty entry is skipped, leaving
        // two filters; String.split drops trailing empties, so "A," gives just "A", "" adds
        // nothing, and a null argument throws NullPointerException.
        String[] filters = FilterStr.split(",");
        if (filters.length > 0) {
            for (String fil : filters) {
                if (fil.isEmpty())
                    continue;
                LogEx.d(LOG_TAG, "Filter  = " + fil);
                mFilters.put(fil, fil);
            }
        }
    }

    public void mFiltersClear() {
        mFilters.clear();
    }

    public List<BleB266> getDeviceList() {
        return _KeyList;
    }


    /**
     * Compares MACs exactly and case-sensitively and returns the first match, or null when nothing
     * matches.
     */
    public BleB266 getLockByMac(String macAddr) {
        for (int i = 0; i < _KeyList.size(); i++) {
            if (_KeyList.get(i).getMacAddress().equals(macAddr)) {
                return _KeyList.get(i);
            }
        }
        return null;
    }

    public BleB266 getLockByID(String keyID) {
        for (int i = 0; i < _KeyList.size(); i++) {
            if (_KeyList.get(i).getDeviceID().equals(keyID)) {
                return _KeyList.get(i);
            }
        }
        return null;
    }


    /**
     * 开始扫描
     */
    public void startScan() {
        // Clearing first means every device found by the new scan is treated as new and reported
        // again.
        _KeyList.clear();
        BleMgr.getInstance().StartScan();
    }

    /**
     * 停止扫描
     */
    public void stopScan() {
        BleMgr.getInstance().StopScan();
    }


    /**
     * Removes only the first entry whose MAC matches exactly, and sends no callback.
     */
    private void RemoveDev(BleBroadcast broa) {
        for (int i = 0; i < _KeyList.size(); i++) {
            if (_KeyList.get(i).getMacAddress().equals(broa.getDeviceMac())) {
                _KeyList.remove(i);
                return;
            }
        }
    }

    private void UpdateDev(BleBroadcast broa) {
        BleB266 cLock = null;
        boolean isUpdated = false;
        for (int i = 0; i < _KeyList.size(); i++) {
            // Unlike the lookups, this match ignores case, so a broadcast whose MAC differs only
            // in case refreshes the existing entry.
            if (_KeyList.size() > i && _KeyList.get(i).getMacAddress().equalsIgnoreCase(broa.getDeviceMac())) {
                _KeyList.get(i).setRssi(broa.getDeviceRssi());
                isUpdated = true;

                // A close-code event is considered only when the broadcast's code differs from the
                // stored one; the advertising-byte part is false only when bytes 12 to 15 all
                // equal 255.
                if (_KeyList.size() > i && broa.getCloseCode() != _KeyList.get(i).getBleClient().getBleBrocast().getCloseCode() && (broa.getAdvdata()[12] != 255 || broa.getAdvdata()[13] != 255 || !(broa.getAdvdata()[14] == 255 & broa.getAdvdata()[15] == 255))) {
                    // Pads the decimal code to eight digits: 1234567 becomes "01234567" and 12345
                    // becomes "00012345"; with fewer than five digits the whole method returns,
                    // and with more than eight no event is sent.
                    String cys = broa.getCloseCode() + "";
                    if (cys.length() < 8) {
                        if (cys.length() == 7) {
                            cys = "0" + cys;
                        } else if (cys.length() == 6) {
                            cys = "00" + cys;
                        } else if (cys.length() == 5) {
                            cys = "000" + cys;
                        } else {
                            return;
                        }
                    }
                    if (_KeyList.size() > i && cys.length() == 8) {
                        BleB266Mgr.getInstance().sendEventCallBack(BleB266EventHandler.BLE_REPLY_CLOSECODE, 0x00, cys, broa.getDeviceMac());
                        // The stored broadcast changes only after the event is sent, so a code
                        // that could not be padded is compared again on the next broadcast.
                        _KeyList.get(i).getBleClient().getBleBrocast().updateBroadcast(broa);
                    }

                }
            }

        }
        LogEx.d("BleB266Mgr", "cys UpdateDev " + isUpdated);
        if (!isUpdated) {
            cLock = new BleB266(broa);

            // The filter is checked before adding, so a device that fails it never enters the list
            // and each of its broadcasts builds and discards a new BleB266.
            if (mFilters.size() > 0) {
                LogEx.d("BleB266Mgr", "keyid = " + cLock.getDeviceID() + "   mac = " + cLock.getMacAddress());
                if (!mFilters.containsKey(cLock.getMacAddress())) {
                    return;
                }
            }

            // Adding before the callback lets sendEventCallBack find the new lock by its MAC.
            _KeyList.add(cLock);
            if (mBleB266EventHandler != null) {
                sendEventCallBack(BleB266EventHandler.NEW_BLE_SCANED, 0, cLock, cLock.getMacAddress());
            }
        }

    }

    /**
     * Only notifies the handler; nothing here closes a connection.
     */
    public void disConnectBle(String mac) {
        LogEx.d(LOG_TAG, "disconnect enter");
        sendEventCallBack(BleB266EventHandler.BLE_DISCONNECT, 0, null, mac);
    }

    /**
     * Wraps the codes and parameter in a BleB266Event and passes it along with the lock found by
     * MAC; any event other than SCAN_BLE_COMPLETE whose MAC is not in the list, including a null
     * MAC, is dropped without a log.
     */
    public void sendEventCallBack(int eventcode, int retcode, Object para, String mac) {

        LogEx.d(LOG_TAG, "sendEventCallBack eventcode = " + eventcode + "  mac = " + mac);

        if (mBleB266EventHandler != null) {
            final BleB266Event event = new BleB266Event();
            event.setEventCode(eventcode);
            event.setRetCode(retcode);
            event.setEventPara(para);
            BleB266 key = getLockByMac(mac);
            if (eventcode != BleB266EventHandler.SCAN_BLE_COMPLETE)//非扫描通知，必需对应mac连接，才回调。
                if (key == null) {
                    return;

                }
            mBleB266EventHandler.handleB266Event(key, event);
        } else {
            LogEx.d(LOG_TAG, "handler is null");
        }

    }

    /**
     * 断开所有连接
     */
    public void disconnectAllLocks() {
        // Scanning stops first, and the handler is nulled before the locks are released, so events
        // raised during teardown produce no callbacks.
        BleMgr.getInstance().StopScan();
        BleMgr.getInstance().disConnectAllKeys();
        mBleB266EventHandler = null;
        for (BleB266 ble : _KeyList) {
            ble.releaseKey();
        }
        _KeyList.clear();
    }

    private final void PostEvent(BleB266Event e) {
    }
}
