package com.dortenex.ontico.ble.ctrl;

import com.belberen.blelibrary.blelock.BleKey;
import com.belberen.networklibrary.util.ICallbackListener;
import com.belberen.networklibrary.util.TMDPackage;
import com.dortenex.ontico.ble.application.DongwuApplication;

import org.json.JSONObject;

public class ServerCtrl {
	private static ServerCtrl _ins;
	private final String LOG_TAG = "ServerCtrl";
	
	public static ServerCtrl getInstance() {
		if(_ins == null) {
			_ins = new ServerCtrl();
		}
		return _ins;
	}
	
	/*
	 * Applies for a temporary comm key and stores it as the last comm key.
	 * On a timeout the last stored comm key is reported instead.
	 * */
	public void ApplyTmpCommKey(BleKey key, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().ApplyTmpCommKey(key, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						listener.onRespSuccess(data.toString());
						DongwuApplication.storeLastCommKey(data.toString());
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					if(errMsg.contains("timeout")){
						listener.onRespSuccess(DongwuApplication.getLastCommKey());
					} else {
						listener.onRespFailed(errMsg);
					}
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}
	/*
	 * Adds an e-key on the server; reports "success" when done.
	 * */
	public void AddEKey(String sKey, String lockMac, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().AddEKey(sKey, lockMac, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						listener.onRespSuccess("success");
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}
	
	/*
	 * Applies for e-key initialization.
	 * Reports the "InitInfo" field of the response.
	 * */
	public void InitEKey(String lockMac, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().InitEKey(lockMac, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						String result = data.optString("InitInfo");
						listener.onRespSuccess(result);
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}
	
	
	/*
	 * Sends the e-key init reply to the server.
	 * */
	public void InitEKeyReply(String lockMac, String InitReply, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().InitEKeyReply(lockMac, InitReply, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						listener.onRespSuccess("");
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}
	
	/*
	 * Applies for e-key recovery.
	 * Reports the "RecoveryInfo" field of the response.
	 * */
	public void recoveryKey(String lockMac, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().recoveryKey(lockMac, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						String recInfo = data.optString("RecoveryInfo");
						listener.onRespSuccess(recInfo);
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}
	
	/*
	 * Sends the e-key recovery reply to the server.
	 * */
	public void recoveryEKeyReply(String lockMac, String recoveryReply, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().recoveryEKeyReply(lockMac, recoveryReply, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						listener.onRespSuccess("recovery key success!");
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}
	
	/*
	 * Disables the e-key.
	 * */
	public void DisableEKey(String lockMac, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().DisableEKey(lockMac, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						listener.onRespSuccess("disable key success!");
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}
	
	/*
	 * Adds a new lock.
	 * */
	public void AddLock(String lockMac, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().AddLock(lockMac, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						listener.onRespSuccess("add lock success!");
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}
	
	/*
	 * Applies for lock initialization.
	 * Reports the "InitInfo" field of the response.
	 * */
	public void InitLock(String lockInitKey, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().InitLock(lockInitKey, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						String result = data.optString("InitInfo");
						listener.onRespSuccess(result);
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}
	
	/*
	 * Sends the lock init reply to the server.
	 * */
	public void InitLockReply(String lockMac, String InitReply, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().InitLockReply(lockMac, InitReply, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						listener.onRespSuccess("init lock success!");
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}
	
	/*
	 * Applies for lock recovery.
	 * Reports the "RecoveryInfo" field of the response.
	 * */
	public void recoveryLock(String lockMac, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().recoveryLock(lockMac, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						String recInfo = data.optString("RecoveryInfo");
						listener.onRespSuccess(recInfo);
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}
	
	/*
	 * Sends the lock recovery reply to the server.
	 * */
	public void recoveryLockReply(String lockMac, String recoveryReply, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().recoveryLockReply(lockMac, recoveryReply, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						listener.onRespSuccess("recovery lock suceess");
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}
	
	/*
	 * Disables the lock.
	 * */
	public void DisableLock(String lockMac, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().DisableLock(lockMac, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						listener.onRespSuccess("disable lock suceess");
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}
	
	/*
	 * Applies for a one time code.
	 * Reports the response data as JSON text.
	 * */
	public void ApplyOTC(String lockId, String eKeyId, String sn, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().ApplyOTC(lockId,eKeyId, sn, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						listener.onRespSuccess(data.toString());
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}
	
	/*
	 * Uploads a lock log entry to the server.
	 * */
	public void PostBackLockLog(String lockMac, String logId, String logTime, String logType, String logDesc, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().PostBackLockLog(lockMac, logId, logTime, logType, logDesc, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						listener.onRespSuccess("upload log success!");
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}
	
	/*
	 * Applies for the center public key.
	 * Reports the response data as JSON text.
	 * */
	public void ApplyCenterPUBKey(String dataKey, String sn, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().ApplyCenterPUBKey(dataKey, sn, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						listener.onRespSuccess(data.toString());
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}
	
	/*
	 * Applies for a comm key.
	 * Reports the response data as JSON text.
	 * */
	public void ApplyCommKey(String dataKey, String sn, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().ApplyCommKey(dataKey, sn, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						listener.onRespSuccess(data.toString());
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}
	
	/*
	 * Applies for an OTC key.
	 * Reports the response data as JSON text.
	 * */
	public void ApplyOTCKey(String eKeyId, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().ApplyOTCKey(eKeyId, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						listener.onRespSuccess(data.toString());
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}
	
	/*
	 * Applies for the pre-issue OTC factor.
	 * Reports the "PreFactorData" field of the response.
	 * */
	public void ApplyPreisueOTCFactor(String dataKey, String sn, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().ApplyPreisueOTCFactor(dataKey, sn, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						String factor = data.optString("PreFactorData");
						listener.onRespSuccess(factor);
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}
	
	/*
	 * Applies for a pre-issued OTC.
	 * Reports the response data as JSON text.
	 * */
	public void ApplyPreisueOTC(String dataKey, String sn, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().ApplyPreisueOTC(dataKey, sn, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						listener.onRespSuccess(data.toString());
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}
	
	/*
	 * Re-enables an e-key.
	 * Reports the response data as JSON text.
	 * */
	public void ReEnableEKey(String sn, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().ReEnableEKey(sn, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						listener.onRespSuccess(data.toString());
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}
	
	/*
	 * Re-enables a lock.
	 * Reports the response data as JSON text.
	 * */
	public void ReEnableLock(String lockId, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().ReEnableLock(lockId, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						listener.onRespSuccess(data.toString());
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}
	
	/*
	 * Applies for a temporary user id.
	 * Reports the response data as JSON text.
	 * */
	public void ApplyTmpUserID(String eKeyId, String sn, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().ApplyTmpUserID(eKeyId, sn, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						listener.onRespSuccess(data.toString());
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}	
	
	/*
	 * Applies for a BLE lock OTC.
	 * Reports the response data as JSON text.
	 * */
	public void ApplyBleLockOTC(String EKeyId, String sn, String ids, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().ApplyBleLockOTC(EKeyId, sn, ids, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						listener.onRespSuccess(data.toString());
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}	
	
	/*
	 * Checks a close code.
	 * Reports the response data as JSON text.
	 * */
	public void CheckCloseCode(String lockId, String userId, String closeCode, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().CheckCloseCode(lockId, userId, closeCode, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						listener.onRespSuccess(data.toString());
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}
	
	/*
	 * Applies for a previously issued BLE lock OTC.
	 * Reports the response data as JSON text.
	 * */
	public void ApplyBleLockPrevIssueOTC(String EKeyId, String sn, String ids, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().ApplyBleLockPrevIssueOTC(EKeyId, sn, ids, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						listener.onRespSuccess(data.toString());
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}	
	
	/*
	 * Applies lock config parameters as two key/value pairs.
	 * Reports the response data as JSON text.
	 * */
	public void ApplyConfigLock(String lockId, String key1, String value1, String key2, String value2, final ICallbackListener<String> listener) throws Exception {
		try {
			BSClient.getInstance().ApplyParam(lockId, key1, value1,key2, value2,new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if (tmdp.getRetCode() == 0) {
						JSONObject data = tmdp.getData();
						listener.onRespSuccess(data.toString());
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}

				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}
	
	/*
	 * Gets the lock config.
	 * Reports the response data as JSON text.
	 * */
	public void GetConfigLock(String lockId, final ICallbackListener<String> listener) throws Exception {
		try {
			BSClient.getInstance().GetConfigLock(lockId, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						listener.onRespSuccess(data.toString());
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}
	
	/*
	 * Sets the static code.
	 * Reports the response data as JSON text.
	 * */
	public void SetStaticCode(String lockId, String dynCode, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().SetStaticCode(lockId, dynCode,new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						listener.onRespSuccess(data.toString());
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}
	
	/*
	 * Applies for offline data for the device.
	 * Reports the response data as JSON text.
	 * */
	public void ApplyOffLineToDevice(String lockId, String userId, String sn, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().ApplyOffLineToDevice(lockId, userId, sn, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						listener.onRespSuccess(data.toString());
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}
	
	/*
	 * Applies for close code authorization.
	 * Reports the response data as JSON text.
	 * */
	public void ApplyAuthCloseCode(String lockId, String userId, String closeCode, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().ApplyAuthCloseCode(lockId, userId, closeCode, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						listener.onRespSuccess(data.toString());
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}
	
	/*
	 * Applies for the static code.
	 * Reports the response data as JSON text.
	 * */
	public void ApplyStaticCode(String lockId, String userId, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().ApplyStaticCode(lockId, userId, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						listener.onRespSuccess(data.toString());
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}
	
	/*
	 * Saves the lock fix degree.
	 * Reports the response data as JSON text.
	 * */
	public void SaveLockFixDeg(String lockId, String degree, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().SaveLockFixDeg(lockId, degree,new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						listener.onRespSuccess(data.toString());
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}
	
	/*
	 * Gets the lock fix degree.
	 * Reports the response data as JSON text.
	 * */
	public void ApplyLockFixDeg(String lockId, final ICallbackListener<String> listener) throws Exception {
		try {
			BSClient.getInstance().ApplyLockFixDeg(lockId, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						listener.onRespSuccess(data.toString());
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}
	
	/*
	 * Applies the e-key config.
	 * Reports the response data as JSON text.
	 * */
	public void ApplyConfigEKey(String lockId, String recCode, String ekeyID, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().ApplyConfigEKey(lockId, recCode, ekeyID,new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						listener.onRespSuccess(data.toString());
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}
	
	/*
	 * Gets the e-key config.
	 * Reports the response data as JSON text.
	 * */
	public void GetConfigEKey(String sn, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().GetConfigEKey(sn,new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						listener.onRespSuccess(data.toString());
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}
	
	
	/*
	 * Starts an upgrade.
	 * Reports the response data as JSON text.
	 * */
	public void StartUpgrade(String sn, String version, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().StartUpgrade(sn, version,new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						listener.onRespSuccess(data.toString());
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}
	
	/*
	 * Checks a recovery code.
	 * Reports the response data as JSON text.
	 * */
	public void CheckRecoveryCode(String sn, String siteId, String backCode, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().CheckRecoveryCode(sn, siteId,backCode,new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						listener.onRespSuccess(data.toString());
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					listener.onRespFailed(errMsg);
				}
			});
		} catch (Exception e) {
			listener.onRespFailed("exception check the log");
		}
	}
}
