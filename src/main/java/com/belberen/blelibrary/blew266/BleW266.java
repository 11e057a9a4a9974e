/*
 * Wraps one lock found by a BLE broadcast and drives its commands over the client inherited from
 * BleDevBase. Getters read fresh values from the broadcast record. Command methods parse their
 * JSON or string input and hand the command to the BleLockW266Ctrl singleton, or build a
 * DevCmdPackageW266 themselves. Results go back through BleW266Mgr.sendEventCallBack with status 0
 * or 1 and the lock's MAC; a caught exception calls disConnectBle. Instance flags link calls:
 * releaseKey makes the next connectLock fail, sendPreOTC stores a code that sendPreOTCCode later
 * sends, and terminalUpgrade stops a running firmware chunk loop.
 */
package com.belberen.blelibrary.blew266;

import com.belberen.blelibrary.bledev.BleBroadcast;
import com.belberen.blelibrary.bledev.BleConstant;
import com.belberen.blelibrary.bledev.BleDevBase;
import com.belberen.blelibrary.bledev.DevCmdPackageW266;
import com.belberen.blelibrary.bledev.IDevCmdPackage;
import com.belberen.blelibrary.cryption.AES;
import com.belberen.blelibrary.cryption.Hash;
import com.belberen.blelibrary.cryption.SXLTools;
import com.belberen.blelibrary.log.LogEx;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One instance per advertised lock; the broadcast given to the constructor is kept here and also
 * passed to the base class.
 */
public class BleW266 extends BleDevBase {
	private final String LOG_TAG = "BleW266";

	/**
	 * Read again on every getter call, so the getters report whatever the broadcast record
	 * currently holds.
	 */
	private BleBroadcast mBleBrocast;
	/**
	 * Each of these cache fields is overwritten by its getter from the broadcast, so it only holds
	 * the last value read.
	 */
	private String mMacAddr;
	private String mTime;
	private String mInitStatus;
	private long mDeviceId;
	private String fireVer;

	public BleW266(BleBroadcast brocast) {
		super(brocast);
		mBleBrocast = brocast;
	}

	/**
	 * Returns the broadcast's date directly; mTime is not involved.
	 */
	public String getTime() {

		return mBleBrocast.getDate();
	}

	public String getInitStatus() {
		// The broadcast command value is turned into a decimal string, e.g. 1 becomes "1".
		mInitStatus = mBleBrocast.getCmd() + "";
		return mInitStatus;
	}

	public String getDeviceID() {

		mDeviceId = mBleBrocast.getEkeyId();
		// Pads to at least eight digits: an id of 1234 becomes "00001234", while longer ids are
		// kept whole.
		return String.format("%08d", mDeviceId);
	}

	@Override
	public String getMacAddress() {
		mMacAddr = mBleBrocast.getDeviceMac();
		return mMacAddr;
	}

	public boolean connectLock(short nConnectTimeout) {
		// A releaseKey call since the last attempt makes this call release the client, clear the
		// flag and return false without connecting; the call after that connects normally.
		if (isReleased) {
			if (getBleClient() != null) {
				getBleClient().releaseClient();
			}
			isReleased = false;
			return false;
		}

		// Whatever synchronizeConnect returns decides the BLE_CONNECT event: status 0 with text
		// "0" on success, otherwise status 1 with text "1".
		if (synchronizeConnect(nConnectTimeout)) {
			BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_CONNECT, 0,
					"0", this.getMacAddress());
			return true;
		} else {
			BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_CONNECT, 1,
					"1", this.getMacAddress());
			return false;
		}
	}

	/**
	 * 断开连接
	 */
	public void disconnectLock() {

		// Disconnects only when a client exists and reports itself connected, but always clears
		// this device's connected flag.
		if (getBleClient() != null && getBleClient().getIsConnected()) {
			this.getBleClient().disconnect();
		}
		this.setConnected(false);
	}

	public String getFirwareVer() {
		fireVer = mBleBrocast.getFireVer();
		return fireVer;
	}

	/**
	 * 设置锁的ID
	 *
	 * @param nLockID 要设置的锁ID
	 */
	public void setLockID(long nLockID) {
		LogEx.d(LOG_TAG, "setLockId " + nLockID);
		IDevCmdPackage pkgRet = null;
		try {
			// The reply mapping repeated in the command methods below: a null package gives status
			// 1 with RetCode_NULL; return code 0 with a non-empty payload gives status 0; anything
			// else, including code 0 with an empty payload, gives status 1 with the code as text.
			pkgRet = BleLockW266Ctrl.getInstance().doSetLockID(nLockID, this.getBleClient());
			if (pkgRet == null) {
				BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_SETLOCKID_REPLY, 1,
						BleConstant.RetCode_NULL + "", this.getMacAddress());
			} else {
				//请求成功
				if (pkgRet.getCMDRetCode() == 0 && pkgRet.getData().length > 0) {
					BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_SETLOCKID_REPLY, 0, pkgRet.getCMDRetCode() + "", this.getMacAddress());
				} else {
					LogEx.e(LOG_TAG, "pkgRet.getCMDRetCode() = " + pkgRet.getCMDRetCode());
					BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_SETLOCKID_REPLY, 1, pkgRet.getCMDRetCode() + "", this.getMacAddress());
				}
			}
		} catch (Exception e) {
			// On this path the lock is disconnected and no SETLOCKID reply event is sent.
			e.printStackTrace();
			BleW266Mgr.getInstance().disConnectBle(this.getBleClient().getMacAddr());
		}

		return;
	}

	/**
	 * 获取密钥
	 */
	public void applyPublicKey(String json) {
		LogEx.d(LOG_TAG, " applyPublicKey　" + json);
		JSONObject jJSONObject = null;
		IDevCmdPackage pkgRet = null;
		try {
			// Any top-level value other than an object fails the cast, and the ClassCastException
			// ends in the catch block, which disconnects the lock.
			Object jsonObj = new JSONTokener(json).nextValue();
			jJSONObject = (JSONObject) jsonObj;
			// optString yields an empty string for a missing key, so an absent PublicKeyC is sent
			// as an empty key; LockID is only logged.
			String lockID = jJSONObject.optString("LockID");
			String lockPublicKey = jJSONObject.optString("PublicKeyC");

			LogEx.d(LOG_TAG, lockID + "   = lockid " + lockPublicKey + "  = lockPublicKey");

			pkgRet = BleLockW266Ctrl.getInstance().applyPublicKey(lockPublicKey, this.getBleClient());
			if (pkgRet == null) {
				BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_APPLYPUBLICKEY_REPLY, 1,
						BleConstant.RetCode_NULL + "", this.getMacAddress());
			} else {
				//请求成功
				if (pkgRet.getCMDRetCode() == 0 && pkgRet.getData().length > 0) {
					byte[] origData = pkgRet.getData();
					byte[] dataByte = new byte[8];
					// A success payload shorter than eight bytes makes this copy throw, so such a
					// reply ends in the catch block and disconnects instead of being reported.
					System.arraycopy(origData, 0, dataByte, 0, 8);

					// The whole payload, not just the eight copied bytes, is hex-encoded and sent
					// as the event text.
					String pubKey = SXLTools.parseByte2HexStr(origData);
					LogEx.d(LOG_TAG, "return publickey is " + pubKey);
					BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_APPLYPUBLICKEY_REPLY,
							0, pubKey, this.getMacAddress());
				} else {
					LogEx.e(LOG_TAG, "pkgRet.getCMDRetCode() = " + pkgRet.getCMDRetCode());
					BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_APPLYPUBLICKEY_REPLY,
							1, pkgRet.getCMDRetCode() + "", this.getMacAddress());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogEx.d(LOG_TAG, "exception = " + e.toString());
			BleW266Mgr.getInstance().disConnectBle(this.getBleClient().getMacAddr());
		}
	}


	/**
	 * 设置通信密钥
	 */
	public void setCommKey(String json) {
		LogEx.d(LOG_TAG, " setCommKey");
		JSONObject jJSONObject = null;
		IDevCmdPackage pkgRet = null;
		try {
			Object jsonObj = new JSONTokener(json).nextValue();
			jJSONObject = (JSONObject) jsonObj;

			String lockID = jJSONObject.optString("LockID");
			// Missing fields are passed on as empty strings; LockID is only logged.
			String commKey = jJSONObject.optString("CommKey");
			String kcv = jJSONObject.optString("KCV");
			String kcvOld = jJSONObject.optString("KCVOld");
			String priSigniture = jJSONObject.optString("PriSigniture");

			LogEx.d(LOG_TAG, lockID + "   = lockid " + kcv + " =kcv");
			LogEx.d(LOG_TAG, kcvOld + "   = kcvOld " + priSigniture + "  = priSigniture");

			pkgRet = BleLockW266Ctrl.getInstance().setCommeyKey(commKey, kcv, kcvOld, priSigniture, this.getBleClient());
			if (pkgRet == null) {
				BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_SETCOMMKEY_REPLY,
						1, BleConstant.RetCode_NULL + "", this.getMacAddress());
			} else {
				//请求成功
				if (pkgRet.getCMDRetCode() == 0 && pkgRet.getData().length > 0) {
					// Success carries empty text here instead of the return code.
					BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_SETCOMMKEY_REPLY,
							0, "", this.getMacAddress());
				} else {
					LogEx.e(LOG_TAG, "pkgRet.getCMDRetCode() = " + pkgRet.getCMDRetCode());
					BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_SETCOMMKEY_REPLY,
							1, pkgRet.getCMDRetCode() + "", this.getMacAddress());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogEx.d(LOG_TAG, "exception = " + e.toString());
			BleW266Mgr.getInstance().disConnectBle(this.getBleClient().getMacAddr());
		}
	}

	/**
	 * 设置密钥
	 *
	 * @param json json串
	 */
	public void setOTCKey(String json) {
		LogEx.d(LOG_TAG, " setOTCKey");
		JSONObject jJSONObject = null;
		IDevCmdPackage pkgRet = null;
		try {
			Object jsonObj = new JSONTokener(json).nextValue();
			jJSONObject = (JSONObject) jsonObj;

			String lockID = jJSONObject.optString("LockID");
			// As in setCommKey, absent fields become empty strings and LockID goes only to the
			// log.
			String OTCKey = jJSONObject.optString("OTCKey");
			String kcv = jJSONObject.optString("KCV");
			String keyVer = jJSONObject.optString("KeyVer");

			LogEx.d(LOG_TAG, lockID + "   = lockid " + kcv + " =kcv");
			LogEx.d(LOG_TAG, keyVer + "   = keyVer ");

			pkgRet = BleLockW266Ctrl.getInstance().setOTCKey(OTCKey, kcv, keyVer, this.getBleClient());
			if (pkgRet == null) {
				BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_SETOTCKEY_REPLY,
						1, BleConstant.RetCode_NULL + "", this.getMacAddress());
			} else {
				// 请求成功
				if (pkgRet.getCMDRetCode() == 0 && pkgRet.getData().length > 0) {

					// As with the comm key, a successful reply carries empty text.
					BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_SETOTCKEY_REPLY,
							0, "", this.getMacAddress());
				} else {
					LogEx.e(LOG_TAG, "pkgRet.getCMDRetCode() = " + pkgRet.getCMDRetCode());
					BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_SETOTCKEY_REPLY,
							1, pkgRet.getCMDRetCode() + "", this.getMacAddress());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogEx.d(LOG_TAG, "exception = " + e.toString());
			BleW266Mgr.getInstance().disConnectBle(this.getBleClient().getMacAddr());
		}
	}

	/**
	 * 开始开锁
	 *
	 * @param json json串对象
	 */
	public void startUnLock(String json, int timeout) {
		LogEx.d(LOG_TAG, " setOTCKey　" + json);
		JSONObject jJSONObject = null;
		IDevCmdPackage pkgRet = null;

		try {
			Object jsonObj = new JSONTokener(json).nextValue();
			jJSONObject = (JSONObject) jsonObj;
			String lockID = jJSONObject.optString("LockID");
			// Only TmpUserID and the timeout go to the lock; LockID and OpenLogID are only logged.
			String tmpUsrid = jJSONObject.optString("TmpUserID");
			String openLogID = jJSONObject.optString("OpenLogID");

			LogEx.d(LOG_TAG, lockID + "   = lockid " + tmpUsrid + "  = tmpUsrid  " + openLogID + " =openLogID");

			pkgRet = BleLockW266Ctrl.getInstance().startUnLock(tmpUsrid, timeout, this.getBleClient());

			if (pkgRet == null) {
				BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_STARTUNLOCK_REPLY,
						1, BleConstant.RetCode_NULL + "", this.getMacAddress());
			} else {
				// 请求成功
				if (pkgRet.getCMDRetCode() == 0 && pkgRet.getData().length > 0) {
					BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_STARTUNLOCK_REPLY,
							0, pkgRet.getCMDRetCode() + "", this.getMacAddress());
				} else {
					LogEx.e(LOG_TAG, "pkgRet.getCMDRetCode() = " + pkgRet.getCMDRetCode());
					BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_STARTUNLOCK_REPLY,
							1, pkgRet.getCMDRetCode() + "", this.getMacAddress());
				}
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogEx.d(LOG_TAG, "exception = " + e.toString());
			BleW266Mgr.getInstance().disConnectBle(this.getBleClient().getMacAddr());
		}
	}

	/**
	 * 发送OTC
	 */
	public void sendOTC(String json) {
		LogEx.d(LOG_TAG, " sendOTC");
		JSONObject jJSONObject = null;
		IDevCmdPackage pkgRet = null;

		try {
			Object jsonObj = new JSONTokener(json).nextValue();
			jJSONObject = (JSONObject) jsonObj;

			String lockID = jJSONObject.optString("LockID");
			// The code is sent as read, or as an empty string if the key is absent.
			String OTCCode = jJSONObject.optString("OTCCode");
			LogEx.d(LOG_TAG, lockID + "   = lockid ");

			pkgRet = BleLockW266Ctrl.getInstance().sendOTC(OTCCode, this.getBleClient());
			if (pkgRet == null) {
				BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_SENDOTC_REPLY,
						1, BleConstant.RetCode_NULL + "", this.getMacAddress());
			} else {
				// 请求成功
				if (pkgRet.getCMDRetCode() == 0 && pkgRet.getData().length > 0) {

					BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_SENDOTC_REPLY,
							0, pkgRet.getCMDRetCode() + "", this.getMacAddress());
				} else {
					LogEx.e(LOG_TAG, "pkgRet.getCMDRetCode() = " + pkgRet.getCMDRetCode());
					BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_SENDOTC_REPLY,
							1, pkgRet.getCMDRetCode() + "", this.getMacAddress());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogEx.d(LOG_TAG, "exception = " + e.toString());
			BleW266Mgr.getInstance().disConnectBle(this.getBleClient().getMacAddr());
		}
	}

	/**
	 * 参数设置
	 *
	 * @param doorsNum     门数
	 * @param bleBroMode   广播类型
	 * @param multLockMode 多锁模式
	 * @param multLockGap  门锁间隔时间
	 */
	public void setParam(String doorsNum, String bleBroMode, String multLockMode, String multLockGap) {
		IDevCmdPackage pkgRet = null;
		try {
			// The four settings are forwarded unchanged with no parsing or range checks in this
			// method.
			pkgRet = BleLockW266Ctrl.getInstance().setParam(doorsNum, bleBroMode, multLockMode, multLockGap, this.getBleClient());
			if (pkgRet == null) {
				LogEx.d(LOG_TAG, "---   NULL POINTER");
				BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.SET_PARAM_REPLY,
						1, BleConstant.RetCode_NULL + "", this.getMacAddress());
			} else {
				// 请求成功
				if (pkgRet.getCMDRetCode() == 0 && pkgRet.getData().length > 0) {
					LogEx.d(LOG_TAG, "---   success");
					BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.SET_PARAM_REPLY,
							0, pkgRet.getCMDRetCode() + "", this.getMacAddress());
				} else {
					LogEx.e(LOG_TAG, "pkgRet.getCMDRetCode() = " + pkgRet.getCMDRetCode());
					LogEx.d(LOG_TAG, "---   failed " + pkgRet.getCMDRetCode());
					BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.SET_PARAM_REPLY,
							1, pkgRet.getCMDRetCode() + "", this.getMacAddress());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogEx.d(LOG_TAG, "exception = " + e.toString());
			BleW266Mgr.getInstance().disConnectBle(this.getBleClient().getMacAddr());
		}
	}

	/**
	 * 保存预发码并开始开锁，预发码稍后由 sendPreOTCCode 发送
	 */
	public void sendPreOTC(String json, int timeout) {
		LogEx.d(LOG_TAG, " sendPreOTC");
		JSONObject jJSONObject = null;
		IDevCmdPackage pkgRet = null;
		// Set before parsing, so the flag stays true even when parsing or the unlock fails; only
		// sendPreOTCCode clears it.
		this.setPreCode(true);

		try {
			Object jsonObj = new JSONTokener(json).nextValue();
			jJSONObject = (JSONObject) jsonObj;

			String lockID = jJSONObject.optString("LockID");
			// Kept on the instance for a later sendPreOTCCode; a missing key stores an empty
			// string.
			preIssueCode = jJSONObject.optString("PreIssueCode");
			String tmpUsrid = jJSONObject.optString("TmpUserID");

			LogEx.d(LOG_TAG, lockID + "   = lockid " + tmpUsrid + " tmpUsrId");

			// Sends the same unlock command as startUnLock, but failures are reported as
			// BLE_SENDOTC_REPLY.
			pkgRet = BleLockW266Ctrl.getInstance().startUnLock(tmpUsrid, timeout, this.getBleClient());

			if (pkgRet == null) {
				LogEx.d(LOG_TAG, lockID + "retPkg == null");
				BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_SENDOTC_REPLY,
						1, BleConstant.RetCode_NULL + "", this.getMacAddress());
			} else {
				LogEx.d(LOG_TAG, lockID);
				// 请求成功
				if (pkgRet.getCMDRetCode() == 0 && pkgRet.getData().length > 0) {

				} else {
					LogEx.e(LOG_TAG, "pkgRet.getCMDRetCode() = " + pkgRet.getCMDRetCode());
					BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_SENDOTC_REPLY,
							1, pkgRet.getCMDRetCode() + "", this.getMacAddress());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogEx.d(LOG_TAG, "exception = " + e.toString());
			BleW266Mgr.getInstance().disConnectBle(this.getBleClient().getMacAddr());
		}
	}

	public void setTime(String json) {
		LogEx.d(LOG_TAG, " setmTime　" + json);
		IDevCmdPackage pkgRet = null;
		try {
			// Expects at least twelve digits, two for each of year, month, day, hour, minute and
			// second; a shorter string or a non-numeric pair throws and ends in the catch block.
			String year = json.substring(0, 2);
			String month = json.substring(2, 4);
			String day = json.substring(4, 6);
			String hour = json.substring(6, 8);
			String minute = json.substring(8, 10);
			String second = json.substring(10, 12);

			LogEx.d(LOG_TAG, year + "   " + month + "   " + day);

			// Integer.valueOf drops leading zeros, so a pair "05" is passed as 5.
			pkgRet = BleLockW266Ctrl.getInstance().setTime(Integer.valueOf(year), Integer.valueOf(month),
					Integer.valueOf(day), Integer.valueOf(hour), Integer.valueOf(minute),
					Integer.valueOf(second), this.getBleClient());

			if (pkgRet == null) {
				LogEx.d(LOG_TAG, "retPkg == null");
				BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_SETTIME_REPLY, 1,
						BleConstant.RetCode_NULL + "", this.getMacAddress());
			} else {
				LogEx.d(LOG_TAG, json);
				// 请求成功
				if (pkgRet.getCMDRetCode() == 0 && pkgRet.getData().length > 0) {

					BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_SETTIME_REPLY, 0,
							pkgRet.getCMDRetCode() + "", this.getMacAddress());
				} else {
					LogEx.e(LOG_TAG, "pkgRet.getCMDRetCode() = " + pkgRet.getCMDRetCode());
					BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_SETTIME_REPLY,
							1, pkgRet.getCMDRetCode() + "", this.getMacAddress());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogEx.d(LOG_TAG, "exception = " + e.toString());
			BleW266Mgr.getInstance().disConnectBle(this.getBleClient().getMacAddr());
		}
	}


	public String getLockName() {

		return mBleBrocast.getDeviceName();
	}

	/**
	 * Set by releaseKey and read and cleared by connectLock.
	 */
	private boolean isReleased = false;

	public void releaseKey() {
		// The flag is set before the disconnect, so the client itself is released on the next
		// connectLock call.
		isReleased = true;
		if (getBleClient() != null) {
			getBleClient().disconnect();
		}
	}

	private boolean isPreCode = false;
	/**
	 * Volatile so that a write from terminalUpgrade on another thread is seen by an upgrade loop
	 * checking it before each chunk.
	 */
	private volatile boolean mTerminalUpgrade = false;
	/**
	 * Filled by sendPreOTC and reset to empty after each sendPreOTCCode.
	 */
	private String preIssueCode = "";

	public void setPreCode(boolean b) {
		LogEx.d(LOG_TAG, "boolean precode = " + b + "  mac = " + this.getMacAddress());
		isPreCode = b;
	}

	public boolean getPreCode() {
		LogEx.d(LOG_TAG, " get boolean precode = " + isPreCode + "  mac = " + this.getMacAddress());
		return isPreCode;
	}

	public void sendPreOTCCode() {
		IDevCmdPackage pkgRet = null;

		LogEx.d(LOG_TAG, " sendPreOTCCode");

		try {
			// An interruption of this wait is caught below like a send failure and disconnects the
			// lock.
			Thread.sleep(500);


			// Sends the code stored by sendPreOTC; if none was stored, the empty string is sent.
			pkgRet = BleLockW266Ctrl.getInstance().sendOTC(preIssueCode, this.getBleClient());
			if (pkgRet == null) {
				BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_SENDOTC_REPLY,
						1, BleConstant.RetCode_NULL + "", this.getMacAddress());
			} else {
				// 请求成功
				if (pkgRet.getCMDRetCode() == 0 && pkgRet.getData().length > 0) {

					BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_SENDOTC_REPLY,
							0, pkgRet.getCMDRetCode() + "", this.getMacAddress());
				} else {
					LogEx.e(LOG_TAG, "pkgRet.getCMDRetCode() = " + pkgRet.getCMDRetCode());
					BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_SENDOTC_REPLY,
							1, pkgRet.getCMDRetCode() + "", this.getMacAddress());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			BleW266Mgr.getInstance().disConnectBle(this.getBleClient().getMacAddr());
		}

		// Runs after success and failure alike, so a second call without a new sendPreOTC sends an
		// empty code.
		preIssueCode = "";
		this.setPreCode(false);
	}


	public String upgradeAddr() throws Exception {

		IDevCmdPackage pkgRet = null;
		String strData = null;
		LogEx.d(LOG_TAG, "do updateAddr");

		DevCmdPackageW266 sendPkg = new DevCmdPackageW266();
		// The packet is built by hand: destination type 0x61, destination address from the
		// client's broadcast id, a fresh random and, as payload, a one-byte zero array encrypted
		// with AES.AesBuWei.
		sendPkg.setCMD((byte) BleConstant.CMD_UpdateAddrSECTOR);
		sendPkg.setCMDRetCode(-1);
		sendPkg.setDDevType((byte) 0x61);
		sendPkg.setDDevSubType((byte) 0x00);
		sendPkg.setDDevAddr(this.getBleClient().getBleBrocast().getEkeyId());
		sendPkg.setSDevType((byte) 0x00);
		sendPkg.setDDevSubType((byte) 0x00);
		sendPkg.setRandom(SXLTools.getRandomLong(BleConstant.Random_Length));
		byte[] dataByte = new byte[1];
		byte[] enData = AES.AesBuWei(dataByte);
		// Length is 28 plus the encrypted payload; a 16-byte payload, for example, gives 44.
		sendPkg.setDataLen(28 + enData.length);
		sendPkg.setData(enData);
		// genSigen is called only after every field and the payload have been set.
		sendPkg.genSigen();

		try {
			// A send exception disconnects the lock and leaves pkgRet null, so the method returns
			// null.
			pkgRet = this.getBleClient().SendCmdPackage(sendPkg, BleConstant.BLE_Send_TimeOut);
		} catch (Exception e) {
			e.printStackTrace();
			BleW266Mgr.getInstance().disConnectBle(this.getBleClient().getMacAddr());
		}
		LogEx.d(LOG_TAG, "do updateAddr");
		if (pkgRet == null) {
			LogEx.d(LOG_TAG, "  return null ");
			return null;
		} else {

			LogEx.d(LOG_TAG, "do updateAddr " + pkgRet.toString());
			if (pkgRet.getCMDRetCode() == 0) {
				LogEx.d(LOG_TAG, " pkgRet.getCMDRetCode() == 0");
				try {
					// Result is the first 13 payload bytes as text in the default charset, a
					// comma, then byte 16 as a signed int, so 0x05 gives ",5" and 0xC8 gives
					// ",-56"; a shorter payload throws, is caught, and null is returned.
					strData = new String(pkgRet.getData(), 0, 13) + "," + (int) pkgRet.getData()[16];
					LogEx.d(LOG_TAG, strData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				return null;
			}
		}
		return strData;
	}

	/**
	 * 升级发送数据包
	 */
	public boolean doUpgrade(String strPath, int nTotalAddr, String addr) throws Exception {
		boolean ret = false;
		LogEx.d(LOG_TAG, "doUpgrade " + strPath + "   " + nTotalAddr);
		File fileUpgrade = new File(strPath);
		byte[] fileByte = SXLTools.getBytesFromFile(fileUpgrade);
		// Pads the image up to a multiple of 4096 bytes, always adding a block: 5000 bytes gives
		// 1, then 2, then 8192, and exactly 4096 bytes also becomes 8192.
		int nNeedAdd = fileByte.length / (16 * 256) ;
		LogEx.d(LOG_TAG, "mNeedAdd = " + nNeedAdd);
		nNeedAdd += 1;
		nNeedAdd *= 16 * 256;
		// 组建文件
		byte[] upgradeFile = new byte[nNeedAdd];
		System.arraycopy(fileByte, 0, upgradeFile, 0, fileByte.length);
		for (int i = fileByte.length; i < nNeedAdd; i++) {
			upgradeFile[i] = (byte) 0x00;
		}
		LogEx.d(LOG_TAG, "doUpgrade fileLen = " + nNeedAdd);
		// A positive nTotalAddr other than 30 resumes from an offset counted in 4 KiB blocks: 3
		// skips 12288 bytes and progress starts there. An offset past the padded length makes
		// copyOfRange throw, and the exception goes to the caller.
		if (nTotalAddr > 0 && nTotalAddr != 30) {
			ret = sendUpgradeByte25(Arrays.copyOfRange(upgradeFile,
					4 * nTotalAddr * 1024, upgradeFile.length), nNeedAdd, 4 * nTotalAddr * 1024);
		} else {
			/**
			 * 64字节头部：
			 * 固件长度(4byte)|类型(4byte)|校验码(4byte)|地址(后续字节)
			 */
			byte[] fileData = new byte[16 * 4];
			byte[] fileDataByte = SXLTools.LongToHex(nNeedAdd, 4);
			// Bytes 0 to 3 take the four length bytes from LongToHex in reverse order.
			fileData[0] = fileDataByte[3];
			fileData[1] = fileDataByte[2];
			fileData[2] = fileDataByte[1];
			fileData[3] = fileDataByte[0];
			fileData[4] = (byte) 0x61;
			fileData[5] = (byte) 0x00;
			fileData[6] = (byte) 0x01;
			fileData[7] = (byte) 0x00;
			// The check code is computed over the padded image only, not the header.
			long checkCode = Hash.APHash(upgradeFile);
			LogEx.d(LOG_TAG, checkCode + " check  ");
			byte[] checkCodeBytes = SXLTools.LongToHex(checkCode, 4);
			fileData[8] = checkCodeBytes[3];
			fileData[9] = checkCodeBytes[2];
			fileData[10] = checkCodeBytes[1];
			fileData[11] = checkCodeBytes[0];
			// The address text starts at byte 12 in the default charset; one longer than 52 bytes
			// runs past the header and throws.
			byte[] addrByte = addr.getBytes();
			for (int i = 12; i - 12 < addrByte.length; i++) {
				fileData[i] = addrByte[i - 12];
			}
			byte[] sendByte = new byte[fileData.length + upgradeFile.length];

			System.arraycopy(fileData, 0, sendByte, 0, fileData.length);
			System.arraycopy(upgradeFile, 0, sendByte, fileData.length, upgradeFile.length);

			// Starting the offset at -64 keeps the header out of the progress count: once all 64 +
			// 8192 bytes are sent, the offset is 8192, or 100 percent.
			ret = sendUpgradeByte23(sendByte, nNeedAdd, -64);
		}
		return ret;
	}

	public boolean sendUpgradeByte25(byte[] byteMsg, double nLength, double nAddAlready) throws InterruptedException {
		// Cleared on entry, so a terminalUpgrade call made before this loop starts has no effect.
		mTerminalUpgrade = false;

		List<byte[]> listPack = null;
		listPack = SXLTools.subPackForUpgrade(byteMsg);

		double nLdOffset = nAddAlready;
		long nTime = 0;
		// Each chunk is sent and its reply awaited before the next; a null reply or a nonzero code
		// ends the upgrade with false and no retry.
		for (int i = 0; i < listPack.size(); i++) {
			if (mTerminalUpgrade) {
				return false;
			}
			nTime = System.currentTimeMillis();
			byte[] pack = listPack.get(i);
			DevCmdPackageW266 sendPkg = new DevCmdPackageW266();
			sendPkg.setDataLen(28 + pack.length);
			sendPkg.setCMD((byte) BleConstant.CMD_UpdatePara_GO);
			sendPkg.setCMDRetCode(-1);
			sendPkg.setDDevType((byte) 0x61);
			sendPkg.setDDevSubType((byte) 0x00);
			sendPkg.setSDevType((byte) 0x00);
			sendPkg.setDDevSubType((byte) 0x00);
			sendPkg.setRandom(SXLTools.getRandomLong(BleConstant.Random_Length));
			sendPkg.setData(pack);
			sendPkg.genSigen();
			DevCmdPackageW266 pkgRet = null;
			try {
				// A send exception disconnects the lock and leaves pkgRet null, which returns
				// false just below.
				pkgRet = (DevCmdPackageW266) this.getBleClient().SendCmdPackage(sendPkg, BleConstant.BLE_Send_TimeOut);
			} catch (Exception e) {
				e.printStackTrace();
				BleW266Mgr.getInstance().disConnectBle(this.getBleClient().getMacAddr());
			}
			if (pkgRet == null) {
				return false;
			}
			if (pkgRet.getCMDRetCode() != 0) {

				return false;
			} else {
				nLdOffset += pack.length;
				// Percent is truncated: an offset of 6144 of 8192 gives 75.
				BleConstant.Current_Upgrade_Percent = (int) (nLdOffset / nLength * 100);
				// Remaining time is this chunk's elapsed milliseconds divided by 512 and
				// multiplied by the remaining bytes: 100 ms with 2048 bytes left gives 400.
				BleConstant.Current_Upgrade_LeftTime = (System.currentTimeMillis() - nTime) / 512.0 *
						(nLength - nLdOffset);
				// Pauses for Upgrade_4k whenever the offset reaches a multiple of 4096, on top of
				// the Upgrade_512 pause after every chunk.
				if ((nLdOffset % (4 * 1024)) == 0) {
					Thread.sleep(BleConstant.Upgrade_4k);
				}
			}
			Thread.sleep(BleConstant.Upgrade_512);
		}
		return true;

	}

	public boolean sendUpgradeByte23(byte[] byteMsg, double nLength, double nAddAlready) throws InterruptedException {
		LogEx.d(LOG_TAG, "sendUpgradeByte24  ENTER");
		// Cleared on entry, so only a terminalUpgrade call made while the loop runs stops it.
		mTerminalUpgrade = false;

		List<byte[]> listPack = null;
		listPack = SXLTools.subPackForUpgrade(byteMsg);

		double nLdOffset = nAddAlready;
		long nTime = 0;
		for (int i = 0; i < listPack.size(); i++) {
			if (mTerminalUpgrade) {
				return false;
			}
			nTime = System.currentTimeMillis();
			byte[] pack = listPack.get(i);
			DevCmdPackageW266 sendPkg = new DevCmdPackageW266();
			sendPkg.setDataLen(28 + pack.length);
			// Differs from sendUpgradeByte25 by an explicit SID of 0, the CMD_UpdatePara command
			// and a single resend.
			sendPkg.setSID((byte) 0x00);
			sendPkg.setCMD((byte) BleConstant.CMD_UpdatePara);
			sendPkg.setCMDRetCode(-1);
			sendPkg.setDDevType((byte) 0x61);
			sendPkg.setDDevSubType((byte) 0x00);
			sendPkg.setSDevType((byte) 0x00);
			sendPkg.setDDevSubType((byte) 0x00);
			sendPkg.setRandom(SXLTools.getRandomLong(BleConstant.Random_Length));
			sendPkg.setData(pack);
			sendPkg.genSigen();
			DevCmdPackageW266 pkgRet = null;
			try {
				pkgRet = (DevCmdPackageW266) this.getBleClient().SendCmdPackage(sendPkg, BleConstant.BLE_Send_TimeOut);
			} catch (Exception e) {
				e.printStackTrace();
				BleW266Mgr.getInstance().disConnectBle(this.getBleClient().getMacAddr());
			}

			// A null first reply, including one after a send exception, ends the upgrade with no
			// resend.
			if (pkgRet == null) {
				LogEx.d(LOG_TAG, "sendUpgradeByte24  return null");
				return false;
			}
			LogEx.d(LOG_TAG, "sendUpgradeByte24 pkgRet.getCMDRetCode() != 0  =" + pkgRet.getCMDRetCode());
			if (pkgRet.getCMDRetCode() != 0) {
				// 失败时重发一次
				try {
					// The identical package, with the same random value, is sent once more; a
					// second failure or a null reply returns false.
					pkgRet = (DevCmdPackageW266) this.getBleClient().SendCmdPackage(sendPkg, BleConstant.BLE_Send_TimeOut);
				} catch (Exception e) {
					BleW266Mgr.getInstance().disConnectBle(this.getBleClient().getMacAddr());
					e.printStackTrace();
					pkgRet = null;
				}
				if (pkgRet == null) {
					LogEx.d(LOG_TAG, "sendUpgradeByte24 return null");
					return false;
				} else {
					LogEx.d(LOG_TAG, "sendUpgradeByte24 return pkgRet2.getCMDRetCode() = " + pkgRet.getCMDRetCode());
					if (pkgRet.getCMDRetCode() != 0) {
						LogEx.d(LOG_TAG, "sendUpgradeByte24 return null");
						return false;
					} else {
						LogEx.d(LOG_TAG, "sendUpgradeByte24 ok " + i);
						nLdOffset += pack.length;
						BleConstant.Current_Upgrade_Percent = (int) (nLdOffset / nLength * 100);
						BleConstant.Current_Upgrade_LeftTime = (System.currentTimeMillis() - nTime) / 512.0 *
								(nLength - nLdOffset);
						// The extra pause falls when the offset equals 4544 and then every 4096
						// bytes after it, such as 8640 and 12736.
						if ((nLdOffset) == 4544) {
							Thread.sleep(BleConstant.Upgrade_4k);
						} else if ((nLdOffset) > 4544) {
							if (((nLdOffset) - 4544) % (4 * 1024) == 0)
								Thread.sleep(BleConstant.Upgrade_4k);
						}
					}
				}
			} else {
				LogEx.d(LOG_TAG, "sendUpgradeByte24 ok " + i);
				// Same progress arithmetic as in sendUpgradeByte25, with the offset counted from
				// the starting value passed in.
				nLdOffset += pack.length;
				BleConstant.Current_Upgrade_Percent = (int) (nLdOffset / nLength * 100);
				BleConstant.Current_Upgrade_LeftTime = (System.currentTimeMillis() - nTime) / 512.0 *
						(nLength - nLdOffset);

				LogEx.d(LOG_TAG, "BleConstant.Current_Upgrade_Percent =  " + BleConstant.Current_Upgrade_Percent);
				LogEx.d(LOG_TAG, "BleConstant.Current_Upgrade_LeftTime =  " + BleConstant.Current_Upgrade_LeftTime + " currentLen =  " + nLdOffset);
				if ((nLdOffset) == 4544) {
					Thread.sleep(BleConstant.Upgrade_4k);
				} else if ((nLdOffset) > 4544) {
					if (((nLdOffset) - 4544) % (4 * 1024) == 0)
						Thread.sleep(BleConstant.Upgrade_4k);
				}
			}
			Thread.sleep(BleConstant.Upgrade_512);
		}
		return true;

	}

	public String getCurrentVersion() {
		DevCmdPackageW266 sendPkg = new DevCmdPackageW266();
		// Same request layout as upgradeAddr but with CMD_GetVersionFree and a send timeout of 5
		// instead of BLE_Send_TimeOut.
		sendPkg.setCMD((byte) BleConstant.CMD_GetVersionFree);
		sendPkg.setCMDRetCode(-1);
		sendPkg.setDDevType((byte) 0x61);
		sendPkg.setDDevSubType((byte) 0x00);
		sendPkg.setDDevAddr(this.getBleClient().getBleBrocast().getEkeyId());
		sendPkg.setSDevType((byte) 0x00);
		sendPkg.setDDevSubType((byte) 0x00);
		sendPkg.setRandom(SXLTools.getRandomLong(BleConstant.Random_Length));
		byte[] dataByte = new byte[1];
		byte[] enData = AES.AesBuWei(dataByte);
		sendPkg.setDataLen(28 + enData.length);
		sendPkg.setData(enData);
		sendPkg.genSigen();
		DevCmdPackageW266 pkgRet = null;
		{
			try {
				pkgRet = (DevCmdPackageW266) this.getBleClient().SendCmdPackage(sendPkg, 5);
			} catch (Exception e) {
				e.printStackTrace();
				BleW266Mgr.getInstance().disConnectBle(this.getBleClient().getMacAddr());
			}
		}
		String strData = null;
		LogEx.d(LOG_TAG, "do updateAddr");
		if (pkgRet == null) {
			LogEx.d(LOG_TAG, "  return null ");
			return null;
		} else {

			LogEx.d(LOG_TAG, "do updateAddr " + pkgRet.toString());
			if (pkgRet.getCMDRetCode() == 0) {
				LogEx.d(LOG_TAG, " pkgRet.getCMDRetCode() == 0");
				try {
					// The version is the first 11 payload bytes as text; a shorter payload throws,
					// is caught, and null is returned.
					strData = new String(pkgRet.getData(), 0, 11);
					LogEx.d(LOG_TAG, strData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				return null;
			}
		}
		return strData;
	}

	public void terminalUpgrade() {
		// Only sets the flag; a running loop sees it before its next chunk and returns false.
		mTerminalUpgrade = true;
	}

	public double getVoltage() {
		// The broadcast reports voltage in tenths, so a raw 36 becomes 3.6.
		return (double) mBleBrocast.getVoltage() * 1.0 / 10.0;
	}

	public void  getStatus() {
		DevCmdPackageW266 sendPkg = new DevCmdPackageW266();
		sendPkg.setCMD((byte) BleConstant.CMD_GetStatus);
		sendPkg.setCMDRetCode(-1);
		sendPkg.setDDevType((byte) 0x61);
		sendPkg.setDDevSubType((byte) 0x00);
		sendPkg.setDDevAddr(this.getBleClient().getBleBrocast().getEkeyId());
		sendPkg.setSDevType((byte) 0x00);
		sendPkg.setDDevSubType((byte) 0x00);
		sendPkg.setRandom(SXLTools.getRandomLong(BleConstant.Random_Length));
		byte[] dataByte = new byte[1];
		byte[] enData = AES.AesBuWei(dataByte);
		sendPkg.setDataLen(28 + enData.length);
		sendPkg.setData(enData);
		sendPkg.genSigen();
		DevCmdPackageW266 pkgRet = null;
		{
			try {
				// A send exception disconnects and leaves pkgRet null, which produces a status 1
				// reply with RetCode_NULL.
				pkgRet = (DevCmdPackageW266) this.getBleClient().SendCmdPackage(sendPkg, 5);
			} catch (Exception e) {
				e.printStackTrace();
				BleW266Mgr.getInstance().disConnectBle(this.getBleClient().getMacAddr());
			}
		}
		LogEx.d(LOG_TAG, "do updateAddr");
		if (pkgRet == null) {
			LogEx.d(LOG_TAG, "  return null ");
			BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_GETSTATUS_REPLY, 1,
					BleConstant.RetCode_NULL + "", this.getMacAddress());
		} else {

			LogEx.d(LOG_TAG, "do updateAddr " + pkgRet.toString());
			if (pkgRet.getCMDRetCode() == 0) {
				LogEx.d(LOG_TAG, " pkgRet.getCMDRetCode() == 0");
				try {
					// Payload layout: byte 0 is voltage in tenths, byte 1 the init status, byte 2
					// the lock status, bytes 3 to 10 a UTF-8 close code and bytes 11 to 14 the
					// lock id, so at least 15 bytes are needed.
					byte[] data = pkgRet.getData();
					JSONObject jobj = new JSONObject();
					byte[] closebyte = new byte[8];
					System.arraycopy(data, 3, closebyte, 0, 8);
					jobj.put("voltage", String.valueOf(SXLTools.byteToInt(data[0]) * 1.0 / 10.0));
					jobj.put("initStatus", SXLTools.byteToHexString(data[1]));
					jobj.put("lockStatus", String.valueOf(SXLTools.byteToInt(data[2])));
					jobj.put("closeCode", new String(closebyte, "utf-8"));
					byte[] lockId = new byte[4];
					System.arraycopy(data, 11, lockId, 0, 4);
					String strLockId = String.valueOf(SXLTools.byteToInt(lockId));
					// Short ids are zero-padded to eight digits, so 4567 becomes "00004567".
					if (strLockId.length() < 8) {
						strLockId = String.format("%08d", SXLTools.byteToInt(lockId));
					}
					jobj.put("deviceId", strLockId);
					// On success the event carries the JSONObject itself rather than a string.
					BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_GETSTATUS_REPLY, 0,
							jobj, this.getMacAddress());
				} catch (Exception e) {
					// A payload too short for the copies above lands here and is reported as
					// status 1 with the return code, which is 0 on this path.
					BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_GETSTATUS_REPLY, 1,
							pkgRet.getCMDRetCode() + "", this.getMacAddress());
					e.printStackTrace();
				}
			} else {
				BleW266Mgr.getInstance().sendEventCallBack(BleW266EventHandler.BLE_GETSTATUS_REPLY, 1,
						pkgRet.getCMDRetCode() + "", this.getMacAddress());
			}
		}
	}

}
