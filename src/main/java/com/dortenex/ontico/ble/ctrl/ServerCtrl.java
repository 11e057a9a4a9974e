/*
 * Turns each lock and e-key server request into a string result for calling code. Every public
 * method forwards its arguments to the BSClient call of the same name, except ApplyConfigLock,
 * which uses ApplyParam, and passes an ICallbackListener<TMDPackage> that adapts the reply. A
 * reply with return code 0 becomes onRespSuccess carrying a fixed message, one optString field or
 * the whole data object as JSON text. Any other code becomes onRespFailed with the server's error
 * message, and transport failures pass their message through. Only ApplyTmpCommKey keeps state
 * across calls: it stores the last comm key in DongwuApplication and reuses it on timeouts.
 */
package com.dortenex.ontico.ble.ctrl;

import com.belberen.blelibrary.blelock.BleKey;
import com.belberen.networklibrary.util.ICallbackListener;
import com.belberen.networklibrary.util.TMDPackage;
import com.dortenex.ontico.ble.application.DongwuApplication;

import org.json.JSONObject;

/**
 * Apart from ApplyTmpCommKey's stored key, no method depends on another having run first; each
 * call is one independent request with its own adapter listener.
 */
public class ServerCtrl {
	/**
	 * Assigned only in getInstance and never reset, so one instance serves the whole process once
	 * created.
	 */
	private static ServerCtrl _ins;
	private final String LOG_TAG = "ServerCtrl";
	
	/**
	 * Creates the instance on the first call, and each later call returns that same object; the
	 * object holds no per-request state, so sharing it between callers has no side effect.
	 */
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
		// The try only sees exceptions thrown while the BSClient call is on the stack; failures
		// reported later arrive through onRespFailed below instead.
		try {
			// The key object is passed through as given; BSClient is fetched on every call rather
			// than cached, so each request uses whatever instance BSClient.getInstance returns at
			// that moment.
			BSClient.getInstance().ApplyTmpCommKey(key, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					// Return code 0 is the only success value; any other code, negative ones
					// included, is reported with the server's error text.
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						// The listener is told before the key is stored, so code inside
						// onRespSuccess that reads DongwuApplication.getLastCommKey still sees the
						// previous key.
						listener.onRespSuccess(data.toString());
						// Stores the same JSON text just reported, so a later timeout hands the
						// caller a string in the same form as a fresh reply.
						DongwuApplication.storeLastCommKey(data.toString());
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					// This is a case-sensitive substring match: "read timeout" takes the fallback,
					// while "Timeout" or "timed out" fall through to a plain failure.
					if(errMsg.contains("timeout")){
						// A timeout is reported as success carrying the key from the last
						// successful call, so callers cannot tell a fresh key from a reused one.
						listener.onRespSuccess(DongwuApplication.getLastCommKey());
					} else {
						listener.onRespFailed(errMsg);
					}
				}
			});
		} catch (Exception e) {
			// The exception object is dropped here, so callers only ever see this fixed text,
			// whatever went wrong.
			listener.onRespFailed("exception check the log");
		}
	}
	/*
	 * Adds an e-key on the server; reports "success" when done.
	 * */
	public void AddEKey(String eKeyId, String firmwareVer, final ICallbackListener<String> listener) {
		try {
			// eKeyId and firmwareVer are sent unchanged; nothing here checks either for null or
			// empty.
			BSClient.getInstance().AddEKey(eKeyId, firmwareVer, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						// Reports the fixed text "success" and does not read the reply data.
						listener.onRespSuccess("success");
					} else {
						listener.onRespFailed(tmdp.getErrMsg());
					}
				}
				@Override
				public void onRespFailed(String errMsg) {
					// Transport errors pass through word for word, including timeouts, unlike
					// ApplyTmpCommKey.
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
	public void InitEKey(String eKeyId, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().InitEKey(eKeyId, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						// optString gives an empty string when "InitInfo" is absent, so a code-0
						// reply whose data is {"Other":1} reaches the listener as a success with
						// "".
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
	public void InitEKeyReply(String eKeyId, String state, final ICallbackListener<String> listener) {
		try {
			// state is forwarded unchanged; no value range is checked here.
			BSClient.getInstance().InitEKeyReply(eKeyId, state, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						// Success carries an empty string, so callers must rely on which callback
						// fired rather than on the text.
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
	public void recoveryKey(String eKeyId, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().recoveryKey(eKeyId, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						// As in InitEKey, a missing "RecoveryInfo" field yields "" on the success
						// path rather than a failure.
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
	public void recoveryEKeyReply(String eKeyId, String state, final ICallbackListener<String> listener) {
		try {
			// Same shape as InitEKeyReply, with eKeyId and state sent unchanged.
			BSClient.getInstance().recoveryEKeyReply(eKeyId, state, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						// The fixed success text differs from method to method, so callers should
						// not compare it across methods.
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
	public void DisableEKey(String eKeyId, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().DisableEKey(eKeyId, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					// Only the return code decides the outcome; the data object of the reply is
					// never read.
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
	public void AddLock(String lockId, final ICallbackListener<String> listener) {
		try {
			// lockId is the only value sent, and the reply data is ignored on success.
			BSClient.getInstance().AddLock(lockId, new ICallbackListener<TMDPackage>() {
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
	public void InitLock(String lockId, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().InitLock(lockId, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						// Same extraction as InitEKey but for a lock: the result is the "InitInfo"
						// value, or "" when the key is missing.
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
	public void InitLockReply(String lockId, String state, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().InitLockReply(lockId, state, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						// Mirrors InitEKeyReply, but success reports a fixed message instead of an
						// empty string.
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
	public void recoveryLock(String lockId, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().recoveryLock(lockId, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						// Reports only "RecoveryInfo"; any other fields in the reply data are
						// discarded.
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
	public void recoveryLockReply(String lockId, String state, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().recoveryLockReply(lockId, state, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						// The success text is fixed and carries no server data.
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
	public void DisableLock(String lockId, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().DisableLock(lockId, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					// Success and failure are decided the same way as in DisableEKey, keyed by
					// lockId instead.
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
	public void ApplyOTC(String eKeyId, String lockId, String random, final ICallbackListener<String> listener) {
		try {
			// Arguments go in the order eKeyId, lockId, random, and random is sent as text without
			// checks.
			BSClient.getInstance().ApplyOTC(eKeyId,lockId, random, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						// toString renders the whole data object as compact JSON, so a reply data
						// of {"k":"v"} reaches the listener as the string {"k":"v"}, which the
						// caller has to parse again.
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
	public void PostBackLockLog(String lockId, String eKeyId, String logTime, String logType, String closeCode, final ICallbackListener<String> listener) {
		try {
			// lockId comes before eKeyId here, the reverse of ApplyOTC; all five log values are
			// sent as text with no checks.
			BSClient.getInstance().PostBackLockLog(lockId, eKeyId, logTime, logType, closeCode, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						// Success means only that the server accepted the entry; nothing from the
						// reply is returned.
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
	public void ApplyCenterPUBKey(String lockId, String lockType, final ICallbackListener<String> listener) {
		try {
			// lockType is forwarded as text alongside lockId; the whole reply data is returned as
			// JSON text.
			BSClient.getInstance().ApplyCenterPUBKey(lockId, lockType, new ICallbackListener<TMDPackage>() {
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
	public void ApplyCommKey(String lockId, String publicKey, final ICallbackListener<String> listener) {
		try {
			// publicKey is sent as a string exactly as given; no encoding or validation happens
			// here.
			BSClient.getInstance().ApplyCommKey(lockId, publicKey, new ICallbackListener<TMDPackage>() {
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
	public void ApplyOTCKey(String lockId, final ICallbackListener<String> listener) {
		try {
			// Takes only lockId; unlike ApplyOTC, no e-key or random value is sent.
			BSClient.getInstance().ApplyOTCKey(lockId, new ICallbackListener<TMDPackage>() {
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
	public void ApplyPreisueOTCFactor(String eKeyId, String lockId, final ICallbackListener<String> listener) {
		try {
			BSClient.getInstance().ApplyPreisueOTCFactor(eKeyId, lockId, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						// Reports only "PreFactorData", or "" if it is absent, while
						// ApplyPreisueOTC below returns the whole data object.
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
	public void ApplyPreisueOTC(String eKeyId, String lockId, final ICallbackListener<String> listener) {
		try {
			// Same arguments as ApplyPreisueOTCFactor, but the caller gets every field of the
			// reply as JSON text.
			BSClient.getInstance().ApplyPreisueOTC(eKeyId, lockId, new ICallbackListener<TMDPackage>() {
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
	public void ReEnableEKey(String eKeyId, final ICallbackListener<String> listener) {
		try {
			// Unlike DisableEKey, which reports a fixed message, success here hands back the full
			// reply data.
			BSClient.getInstance().ReEnableEKey(eKeyId, new ICallbackListener<TMDPackage>() {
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
			// Returns the reply data as JSON text, in contrast to DisableLock's fixed success
			// message.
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
	public void ApplyTmpUserID(String lockId, String lockSeq, final ICallbackListener<String> listener) {
		try {
			// lockSeq is sent as text alongside lockId; any user id in the reply reaches the
			// caller inside the JSON text.
			BSClient.getInstance().ApplyTmpUserID(lockId, lockSeq, new ICallbackListener<TMDPackage>() {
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
	public void ApplyBleLockOTC(String lockId, String lockRandom, String keyVer, final ICallbackListener<String> listener) {
		try {
			// lockRandom and keyVer are forwarded unchanged after lockId, in that order.
			BSClient.getInstance().ApplyBleLockOTC(lockId, lockRandom, keyVer, new ICallbackListener<TMDPackage>() {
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
	public void CheckCloseCode(String lockId, String closeCode, String voltage, final ICallbackListener<String> listener) {
		try {
			// voltage travels as a string; no numeric conversion or range check happens here.
			BSClient.getInstance().CheckCloseCode(lockId, closeCode, voltage, new ICallbackListener<TMDPackage>() {
				@Override
				public void onRespSuccess(TMDPackage tmdp) {
					if(tmdp.getRetCode() == 0){
						JSONObject data = tmdp.getData();
						// Return code 0 only means the request succeeded; the outcome of the check
						// itself is inside the returned data.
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
	public void ApplyBleLockPrevIssueOTC(String lockId, String issueDate, String lockSeq, final ICallbackListener<String> listener) {
		try {
			// issueDate is passed as text and not parsed, so its format must already match what
			// BSClient expects.
			BSClient.getInstance().ApplyBleLockPrevIssueOTC(lockId, issueDate, lockSeq, new ICallbackListener<TMDPackage>() {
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
	public void ApplyConfigLock(String lockId, String doorsNum, String bleBroMode, String multLockMode, String multLockGap, final ICallbackListener<String> listener) throws Exception {
		// Because of the throws clause, callers must still catch or declare Exception, even though
		// exceptions from the call end up in onRespFailed.
		try {
			// Forwards to BSClient.ApplyParam, whose name does not match this method's, passing
			// lockId followed by doorsNum, bleBroMode, multLockMode and multLockGap in that order.
			BSClient.getInstance().ApplyParam(lockId, doorsNum, bleBroMode,multLockMode, multLockGap,new ICallbackListener<TMDPackage>() {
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
			// Declares throws Exception like ApplyConfigLock; a call that fails to start is still
			// reported through onRespFailed.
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
	public void SetStaticCode(String eKeyId, String lockId, final ICallbackListener<String> listener) {
		try {
			// Takes the same eKeyId and lockId pair as ApplyStaticCode but calls a different
			// BSClient method.
			BSClient.getInstance().SetStaticCode(eKeyId, lockId,new ICallbackListener<TMDPackage>() {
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
	public void ApplyOffLineToDevice(String eKeyId, String lockId, String offMode, final ICallbackListener<String> listener) {
		try {
			// offMode is forwarded as text after eKeyId and lockId.
			BSClient.getInstance().ApplyOffLineToDevice(eKeyId, lockId, offMode, new ICallbackListener<TMDPackage>() {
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
	public void ApplyAuthCloseCode(String eKeyId, String lockId, String random, final ICallbackListener<String> listener) {
		try {
			// Argument order matches ApplyOTC: eKeyId, lockId, then random.
			BSClient.getInstance().ApplyAuthCloseCode(eKeyId, lockId, random, new ICallbackListener<TMDPackage>() {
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
	public void ApplyStaticCode(String eKeyId, String lockId, final ICallbackListener<String> listener) {
		try {
			// Returns the full reply data as JSON text; which field holds the code is left for the
			// caller to read.
			BSClient.getInstance().ApplyStaticCode(eKeyId, lockId, new ICallbackListener<TMDPackage>() {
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
	public void SaveLockFixDeg(String eKeyId, String fixDeg, final ICallbackListener<String> listener) {
		try {
			// The first parameter, eKeyId, is passed straight through as BSClient's first
			// argument, followed by fixDeg.
			BSClient.getInstance().SaveLockFixDeg(eKeyId, fixDeg,new ICallbackListener<TMDPackage>() {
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
			// Declares throws Exception even though it catches failures of the call and reports
			// them through onRespFailed.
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
	public void ApplyConfigEKey(String eKeyId, String keyMode, String timeOver, final ICallbackListener<String> listener) {
		try {
			// keyMode and timeOver are sent as text; any numeric meaning is not checked here.
			BSClient.getInstance().ApplyConfigEKey(eKeyId, keyMode, timeOver,new ICallbackListener<TMDPackage>() {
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
	public void GetConfigEKey(String eKeyId, final ICallbackListener<String> listener) {
		try {
			// Counterpart of ApplyConfigEKey that sends only eKeyId and returns the stored config
			// as JSON text.
			BSClient.getInstance().GetConfigEKey(eKeyId,new ICallbackListener<TMDPackage>() {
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
	public void StartUpgrade(String random, String lockId, final ICallbackListener<String> listener) {
		try {
			// random comes before lockId here, the opposite of the order ApplyOTC uses.
			BSClient.getInstance().StartUpgrade(random, lockId,new ICallbackListener<TMDPackage>() {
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
	public void CheckRecoveryCode(String lockId, String recoveryCode, String voltage, final ICallbackListener<String> listener) {
		try {
			// Same argument layout as CheckCloseCode, with recoveryCode in place of closeCode.
			BSClient.getInstance().CheckRecoveryCode(lockId, recoveryCode,voltage,new ICallbackListener<TMDPackage>() {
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
			// Catching here means a request that fails to start still reaches the listener, so a
			// caller waiting on a callback is not left without one.
			listener.onRespFailed("exception check the log");
		}
	}
}
