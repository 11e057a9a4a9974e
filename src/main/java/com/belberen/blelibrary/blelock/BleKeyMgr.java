/*
 * Keeps one shared list of BLE keys found by scanning, optionally filtered by MAC, and passes
 * device events on to one registered BleLockEventHandler. The constructor registers an anonymous
 * IBleDevEventHander with BleMgr for the V1 key type. That handler adds, refreshes or removes list
 * entries on scan, update and loss events, sets connection state, and reports to the app through
 * sendEventCallBack. Call setEventHandler (or setContext) before scanning so BleMgr gets a context
 * and events are not silently dropped. startScan empties the list, and disconnectAllKeys stops
 * scanning and releases every key.
 */
package com.belberen.blelibrary.blelock;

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

public class BleKeyMgr
{

	/**
	 * Raw comma-separated string from the last setScanFilter call; the parsed entries live in
	 * mFilters.
	 */
	String _Filter = "";
	private final String LOG_TAG = "BleKeyMgr";
	private BleLockEventHandler  mBleKeyEventHandler;
	/**
	 * Key and value are the same filter string. Only the keys are checked, against each new key's
	 * MAC in UpdateDev, and an empty map turns filtering off.
	 */
	private HashMap<String, String> mFilters = new HashMap<String, String>();
	private Context mContext;
	/**
	 * Keys seen in the current scan, in the order they were found. EKeyList returns this list
	 * itself, so callers see later changes.
	 */
	List<BleKey> _KeyList = new ArrayList<BleKey>();	
	/**
	 * Sets the context first, which also hands it to BleMgr, then stores the callback that
	 * sendEventCallBack uses.
	 */
	public void setEventHandler(Context context,BleLockEventHandler h)
	{
		setContext(context);
		mBleKeyEventHandler = h;
	}
	private final void PostEvent(BleLockEvent e)
	{
	}
	static BleKeyMgr _Inst;
	/**
	 * Creates the manager on first use, and that first call also registers with BleMgr in the
	 * constructor.
	 */
	public static BleKeyMgr  getInstance()
	{
		if(_Inst == null)
			_Inst = new BleKeyMgr();
		return _Inst;
	}
	private BleKeyMgr() 
	{
		LogEx.d(LOG_TAG, "ADD V1");
		// Routes events for the V1 key device type to _BleEHander, which is how scan results reach
		// this manager.
		BleMgr.getInstance().AddHandler(BleTypeKeyV1.getInstance(), _BleEHander);
		
	}
	public void setContext(Context context)
	{
		mContext=context;
		BleMgr.getInstance().setContext(mContext);
	}
	public Context getContext()
	{
		// Only logs when the context is unset; the caller still gets null.
		if(mContext == null)
			LogEx.e(LOG_TAG, "context == null  need set first");
		return mContext;
	}
	public void setScanTimeOut(int timeout)
	{
		BleMgr.getInstance().setBleScanTimeout(timeout);
	}
	public void	startScan()
	{
		// Clearing first means every key in this scan is reported again as NEW_BLE_SCANED.
		_KeyList.clear();
		BleMgr.getInstance().StartScan();
	}
	
	public void StopScan()
	{
		BleMgr.getInstance().StopScan();
	}
	/**
	 * Adds to mFilters and never replaces it, so call mFiltersClear first to drop earlier filters.
	 * Example: "A,,B" splits into "A", "" and "B"; the empty piece is skipped, so A and B are
	 * added. Matching is exact and case-sensitive.
	 */
	public void setScanFilter(String strFilter)
	{
		_Filter = strFilter;
		String filters[] = _Filter.split(",");
		if(filters.length > 0)
		{
			for(String f:filters)
			{
				if(f.isEmpty())
					continue;
				LogEx.d(LOG_TAG, "Filter  = " + f);
				mFilters.put(f, f);
			}
		}
	}
	public void mFiltersClear(){
		mFilters.clear();
	}
	public List<BleKey> EKeyList()
	{
		return _KeyList;
	}
	/**
	 * Linear scan comparing MACs with case-sensitive equals; the first match wins and null means
	 * none. UpdateDev, by contrast, matches MACs ignoring case.
	 */
	public BleKey getKeyByMac(String macAddr)
	{
		for(int i=0;i<_KeyList.size();i++)
			if(_KeyList.get(i).getMacAddress().equals(macAddr))
				return _KeyList.get(i);
		return null;
	}
	/**
	 * Same linear scan, matching on the key ID instead of the MAC.
	 */
	public  BleKey getKeyByID(String keyID)
	{
		for(int i=0;i<_KeyList.size();i++)
			if(_KeyList.get(i).getEkeyID().equals(keyID))
				return _KeyList.get(i);
		return null;
	}
	/**
	 * Dispatches BleMgr events by code. For scan, update and loss events it casts ev.mObject to
	 * BleBroadcast.
	 */
	private IBleDevEventHander _BleEHander = new IBleDevEventHander()
	{
		@Override
		public void HandleEvent(BleDevEvent ev) 
		{
			// device connected
			if(ev.BleEventCode == BleConstant.KEY_CONNECTED) 
			{
				// Connect events carry a key ID in EventPara, while the disconnect branch below
				// looks the key up by MAC.
				BleKey key = getKeyByID(ev.EventPara);
				if (key != null)
				{
					key.setConnected(true);
					PostEvent(null);
				}
			}
			// device disconnected
			else if(ev.BleEventCode == BleConstant.KEY_DISCONNECTED)
			{
				LogEx.d(LOG_TAG,"keyid "+" = " + ev.EventPara+"");
				BleKey key = getKeyByMac(ev.EventPara);
				if(key != null)
				{
					LogEx.d(LOG_TAG,"keyid "+" = " + ev.EventPara+"");

					key.setConnected(false);
					// Passes the MAC on so sendEventCallBack can find the key and report
					// BLE_DISCONNECT.
					disConnectBle(ev.EventPara);
				}
			}
			else if(ev.BleEventCode == BleConstant.NEW_BLE_SCANED)
			{
				LogEx.d(LOG_TAG,"COMING NEW KEY "+((BleBroadcast)ev.mObject).getDeviceName());
				UpdateDev((BleBroadcast)ev.mObject);
			}
			else if(ev.BleEventCode == BleConstant.KEY_LOSSCONNECTED)
			{
				// Removes the key by MAC without notifying the handler.
				RemoveDev((BleBroadcast)ev.mObject);
			}
			else if(ev.BleEventCode == BleConstant.SCAN_BLE_COMPLETE)
			{
				// No MAC is passed, so the key is null; sendEventCallBack still delivers this
				// code.
				sendEventCallBack(BleLockEventHandler.SCAN_BLE_COMPLETE, 0, null, null);
			}
			else if(ev.BleEventCode == BleConstant.SCAN_KEY_UPDTATE)
			{
				LogEx.d(LOG_TAG,"CYS UPDATE  " + ((BleBroadcast)ev.mObject).getCloseCode());
				UpdateDev((BleBroadcast)ev.mObject);
			}
		}
	};
	/**
	 * Removes only the first key whose MAC equals the broadcast's MAC exactly.
	 */
	private void RemoveDev(BleBroadcast bd)
	{
		for(int i=0;i<_KeyList.size();i++)
		{
			if(_KeyList.get(i).getMacAddress().equals(bd.getDeviceMac()))
			{
				_KeyList.remove(i);
				break;
			}
		}
	}
	/**
	 * For a MAC already in the list (ignoring case) it refreshes RSSI, and the temporary comm key
	 * random if that changed. For an unknown MAC it builds a BleKey, adds it when there are no
	 * filters or the MAC is a filter key, then reports NEW_BLE_SCANED. Example: with filters
	 * {"X"}, a broadcast from MAC "Y" is never added, so each later broadcast from it is built and
	 * rejected again.
	 */
	private void UpdateDev(BleBroadcast bd)
	{
		boolean bExistInKeyList = false;
		for(int i=0;i<_KeyList.size();i++)
		{
			if(_KeyList.size()>i && _KeyList.get(i).getMacAddress().equalsIgnoreCase(bd.getDeviceMac()))
			{
				bExistInKeyList = true;
				_KeyList.get(i).setRssi(bd.getDeviceRssi());
				if(_KeyList.size()>i&&!bd.getTmpCommKeyRandom().equalsIgnoreCase(_KeyList.get(i).getTmpCommKeyRandom())) {
					
					_KeyList.get(i).setTmpCommKeyRandom(bd.getTmpCommKeyRandom());
					LogEx.d(LOG_TAG, "RANDOM =  "+bd.getTmpCommKeyRandom());
				}
				
			}
		}
		LogEx.d(LOG_TAG, "UpdateDev " + bExistInKeyList);
		if(bExistInKeyList == false)
		{
			BleKey k = new BleKey(bd);
			if(mFilters.size() > 0)
			{
				LogEx.d(LOG_TAG, "keyid = "+k.getEkeyID()+"   mac = "+k.getMacAddress());
				if(mFilters.containsKey(k.getMacAddress()))
				{
					_KeyList.add(k);
					if(mBleKeyEventHandler != null)
					{
						sendEventCallBack(BleLockEventHandler.NEW_BLE_SCANED,  0, null, k.getMacAddress());
					}
				}
			}
			else
			{
				_KeyList.add(k);
				if(mBleKeyEventHandler != null)
				{
					sendEventCallBack(BleLockEventHandler.NEW_BLE_SCANED,  0, null, k.getMacAddress());
				}
			}
		}
	}

	/**
	 * Only reports BLE_DISCONNECT to the handler; it makes no BleMgr call itself.
	 */
	public void disConnectBle(String macAddr)
	{
		LogEx.d(LOG_TAG, "disconnect enter");
		sendEventCallBack(BleLockEventHandler.BLE_DISCONNECT,  0, null, macAddr);
	}

	/**
	 * @param aim  传入目标地址，根据地址去查找目标key
	 */
	public void sendEventCallBack(int eventCode, int retCode, Object EventPara, String aim)
	{
		// For every code except SCAN_BLE_COMPLETE, the event is dropped when no key with MAC aim
		// is in the list. UpdateDev therefore adds a key before reporting it.
		if (mBleKeyEventHandler != null)
		{
			LogEx.d(LOG_TAG, "sendEventCallBack eventcode = "+eventCode+"  mac = "+aim);
			BleLockEvent event = new BleLockEvent();
			event.setEventCode(eventCode);
			event.setRetCode(retCode);
			event.setEventPara(EventPara);
			BleKey key = getKeyByMac(aim);

			if (eventCode != BleLockEventHandler.SCAN_BLE_COMPLETE)
			{
				if (key != null)
					mBleKeyEventHandler.handleKeyEvent(key, event);
			}
			else
				mBleKeyEventHandler.handleKeyEvent(key, event);
		}
		else
		{
			LogEx.d(LOG_TAG, "mBleKeyEventHandler = null");
		}
	}
	
	public void disconnectAllKeys()
	{
		// Scanning stops first so new broadcasts do not add keys while the list is released and
		// cleared.
		BleMgr.getInstance().StopScan();
		BleMgr.getInstance().disConnectAllKeys();
		for(BleKey key:_KeyList)
		{
			key.releaseKey();
		}
		_KeyList.clear();
	}
}
