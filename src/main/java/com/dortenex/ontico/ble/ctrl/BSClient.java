package com.dortenex.ontico.ble.ctrl;

import com.belberen.blelibrary.blelock.BleKey;
import com.belberen.blelibrary.cryption.SXLTools;
import com.belberen.networklibrary.asynchronous.TMDSecSession;
import com.belberen.networklibrary.util.ICallbackListener;
import com.belberen.networklibrary.util.TMDPackage;
import com.belberen.networklibrary.util.TcpConnectionListener;
import com.dortenex.ontico.ble.application.DongwuApplication;
import com.dortenex.ontico.ble.util.Constant;

import org.json.JSONObject;

/**
 * Every request method builds a header with setSerProHead, fills a JSONObject with string fields
 * and passes both to the shared TMDSecSession along with the caller's callback. With Android's
 * org.json, putting a null value removes the key, so a null argument leaves that field out rather
 * than sending null. The methods declare Exception because JSONObject.put declares JSONException.
 * Nothing here catches, so anything sendPackage throws also reaches the caller.
 */
public class BSClient {
	static public String LOG_TAG = "BSClient";
	static public String TAG = "BSClient";
	private TMDSecSession m_ss = null;
	private static volatile BSClient _inst = null;

	// 単一役割と設定
	private BSClient() {

		m_ss = TMDSecSession.getInstance();

		// The cloud address and port are read only here and in setServer(). Integer.valueOf throws
		// NumberFormatException if the port text is not a decimal integer; getInstance() then
		// throws and _inst stays null.
		m_ss.setServer(DongwuApplication.getCloud_IP(), Integer.valueOf(DongwuApplication.getCloud_Port()));
		m_ss.setConnectionListener(new TcpConnectionListener() {

			@Override
			public void onServiceStatusConnectChanged(int statusCode) {
				// any status other than connected drops the singleton so it is rebuilt next time
				if (statusCode != 1) {
					// Only the next getInstance() call builds a new client. A BSClient reference
					// already held elsewhere keeps using its m_ss and this listener.
					_inst = null;
				}
			}
		});
	}

	// 例の作成方式
	public static synchronized BSClient getInstance() {
		// A null _inst means first use, or that the connection listener dropped the instance after
		// a status other than 1.
		BSClient inst = _inst;
		if (null == inst) {
			inst = new BSClient();
			_inst = inst;
		}
		return inst;
	}

	/**
	 * Pushes the current cloud address and port into the existing session without rebuilding the
	 * singleton. The port must parse as an integer here too.
	 */
	public void setServer() {

		m_ss.setServer(DongwuApplication.getCloud_IP(), Integer.valueOf(DongwuApplication.getCloud_Port()));
	}

	/**
	 * create head
	 *
	 * @param funcName
	 * @return
	 */
	private TMDPackage setSerProHead(String funcName) {
		// Every request starts from this header, and only the function name and the data differ
		// between methods. CloudID is Constant.DEV_Cloud as text, and MobAddr is the device IMEI.
		TMDPackage tmdp = new TMDPackage();
		tmdp.setCloudID(String.valueOf(Constant.DEV_Cloud));
		tmdp.setMobAddr(DongwuApplication.getDeviceIMEI());
		// A new header random is drawn for each package and is never reused across requests. It is
		// separate from any Random field a method puts in its data.
		tmdp.setRandom(SXLTools.getRandomLong(Constant.Random_Length));
		tmdp.setFuncName(funcName);
		// Outgoing packages always carry the success code and an empty ErrMsg, and no method here
		// sets its own.
		tmdp.setRetCode(Constant.RetCode_Success);
		tmdp.setErrMsg("");
		return tmdp;
	}

	//申请临时通讯公钥
	public void ApplyTmpCommKey(BleKey bleKey, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		// The EKey ID and the temporary key random are both read from bleKey, so bleKey must be
		// non-null and already hold that random before this call.
		TMDPackage tmdp = setSerProHead("ApplyTmpCommKey");

		JSONObject data = new JSONObject();
		data.put("EKeyID", bleKey.getEkeyID());
		data.put("TmpKeyRandom", bleKey.getTmpCommKeyRandom());
		data.put("EffTime", "1"); //暂时只定1

		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}

	/**
	 * 添加普通EKEY
	 * @param EKeyID
	 * @param fireWareVer
	 * @param responseCallback
	 * @throws Exception
	 */
	public void AddEKey(String EKeyID, String fireWareVer, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		TMDPackage tmdp = setSerProHead("AddEKey");

		JSONObject data = new JSONObject();
		data.put("EKeyID", EKeyID); //EKey ID
		// EKeyType is always "1", so this method only ever registers that one key type.
		data.put("EKeyType", "1"); //EKEY 类型
		data.put("FirewareVer", fireWareVer); //固件版本
		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}

	/**
	 * 请求初始化EKEY
	 * @param EKeyID
	 * @param responseCallback
	 * @throws Exception
	 */
	public void InitEKey(String EKeyID, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		TMDPackage tmdp = setSerProHead("InitEKey");

		JSONObject data = new JSONObject();
		data.put("EKeyID", EKeyID); //EKey ID

		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}

	/**
	 * 回复初始化EKEY
	 * @param EKeyID
	 * @param isSuccess
	 * @param responseCallback
	 * @throws Exception
	 */
	public void InitEKeyReply(String EKeyID, String isSuccess, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		TMDPackage tmdp = setSerProHead("InitEKeyReply");

		JSONObject data = new JSONObject();
		data.put("EKeyID", EKeyID); //EKey ID
		// isSuccess is sent as the exact text passed in, with no conversion, so the caller must
		// supply the value the State field expects.
		data.put("State", isSuccess); //初始化状态

		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}

	/**
	 * 请求恢复初始化EKEY
	 * @param EKeyID
	 * @param responseCallback
	 * @throws Exception
	 */
	public void recoveryKey(String EKeyID, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		TMDPackage tmdp = setSerProHead("RecoveryEkey");

		JSONObject data = new JSONObject();
		data.put("EKeyID", EKeyID); //EKey ID

		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}

	/**
	 * 回复恢复密钥
	 * @param EKeyID
	 * @param isSuccess
	 * @param responseCallback
	 * @throws Exception
	 */
	public void recoveryEKeyReply(String EKeyID, String isSuccess, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		TMDPackage tmdp = setSerProHead("RecoveryEKeyReply");

		JSONObject data = new JSONObject();
		data.put("EKeyID", EKeyID); //EKey ID
		data.put("State", isSuccess); //状态

		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}

	/**
	 * 请求禁用EKey
	 * @param EKeyID
	 * @param responseCallback
	 * @throws Exception
	 */
	public void DisableEKey(String EKeyID, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		TMDPackage tmdp = setSerProHead("DisableEKey");

		JSONObject data = new JSONObject();
		data.put("EKeyID", EKeyID); //EKey ID

		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}

	//********************************************************************************************************
	//********************************************************************************************************

	/**
	 * 申请OTC
	 * @param EKeyID
	 * @param lockID
	 * @param random
	 * @param responseCallback
	 * @throws Exception
	 */
	public void ApplyOTC(String EKeyID, String lockID, String random, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		// Random is the caller's value and goes into the data unchanged, apart from the header
		// random.
		TMDPackage tmdp = setSerProHead("ApplyOTC");

		JSONObject data = new JSONObject();
		data.put("EKeyID", EKeyID); //EKey ID
		data.put("LockID", lockID); //Lock ID
		data.put("Random", random);

		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}

	//********************************************************************************************************
	//********************************************************************************************************

	/**
	 * 蓝牙锁注册绑定
	 * @param lockID
	 * @param responseCallback
	 * @throws Exception
	 */
	public void AddLock(String lockID, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		TMDPackage tmdp = setSerProHead("AddLock");

		JSONObject data = new JSONObject();
		data.put("LockID", lockID); //Lock ID

		// These four fields are fixed: every lock added through this method gets LockMode 1,
		// OTCMode 0, SiteTag 2 and SiteMemo "*", and callers cannot change them.
		data.put("LockMode", "1"); //锁定模式
		data.put("OTCMode", "0"); //OTC模式
		data.put("SiteTag", "2"); //地址标签
		data.put("SiteMemo", "*"); //地址简要说明

		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}

	/**
	 * 蓝牙锁恢复出厂设置申请
	 * @param lockID
	 * @param responseCallback
	 * @throws Exception
	 */
	public void InitLock(String lockID, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		TMDPackage tmdp = setSerProHead("InitLock");

		JSONObject data = new JSONObject();
		data.put("LockID", lockID); //Lock ID

		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}

	/**
	 * 蓝牙锁恢复出厂设置回应
	 * @param lockID
	 * @param state
	 * @param responseCallback
	 * @throws Exception
	 */
	public void InitLockReply(String lockID, String state, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		TMDPackage tmdp = setSerProHead("InitLockReply");

		JSONObject data = new JSONObject();
		data.put("LockID", lockID); //Lock ID
		// state is passed through as text, as in the other reply methods.
		data.put("State", state); //初始化状态

		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}

	/**
	 * 蓝牙锁恢复申请
	 * @param lockID
	 * @param responseCallback
	 * @throws Exception
	 */
	public void recoveryLock(String lockID, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		TMDPackage tmdp = setSerProHead("RecoveryLock");

		JSONObject data = new JSONObject();
		data.put("LockID", lockID); //Lock ID

		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}

	/**
	 * 蓝牙锁恢复回应
	 * @param lockID
	 * @param state
	 * @param responseCallback
	 * @throws Exception
	 */
	public void recoveryLockReply(String lockID, String state, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		TMDPackage tmdp = setSerProHead("RecoveryLockReply");

		JSONObject data = new JSONObject();
		data.put("LockID", lockID); //Lock ID
		data.put("State", state); //state

		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}
	/**
	 * 禁用蓝牙锁
	 * @param lockID
	 * @param responseCallback
	 * @throws Exception
	 */
	public void DisableLock(String lockID, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		TMDPackage tmdp = setSerProHead("DisableLock");

		JSONObject data = new JSONObject();
		data.put("LockID", lockID); //Lock ID

		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}

	/**
	 * 蓝牙锁日志回传
	 * @param lockID
	 * @param ekeyID
	 * @param time
	 * @param type
	 * @param closeCode
	 * @param responseCallback
	 * @throws Exception
	 */
	public void PostBackLockLog(String lockID, String ekeyID, String time, String type, String closeCode, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		// lockID comes first in the parameters, but ekeyID is put first in the data. Both are
		// Strings, so swapped arguments compile and put each ID in the other's field.
		TMDPackage tmdp = setSerProHead("PostBackLockLog");

		JSONObject data = new JSONObject();
		data.put("EKeyID", ekeyID); //Ekey ID
		data.put("LockID", lockID); //Lock ID

		data.put("Time", time); //日志时间
		data.put("Type", type); //日志类型
		data.put("CloseCode", closeCode); //验证码
		// PreSeq is always sent, as an empty string, so the key is never left out.
		data.put("PreSeq", "");

		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}

	//********************************************************************************************************
	//********************************************************************************************************

	//申请中心非连续动态码因子
	/**
	 * 申请中心非连续动态码因子
	 * @param EKeyID
	 * @param lockID
	 * @param responseCallback
	 * @throws Exception
	 */
	public void ApplyPreisueOTCFactor(String EKeyID, String lockID, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		TMDPackage tmdp = setSerProHead("ApplyPreisueOTCFactor");

		JSONObject data = new JSONObject();
		data.put("EKeyID", EKeyID); //EKey ID
		data.put("LockID", lockID); //Lock ID

		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}

	/**
	 * 申请固定前因下次动态码
	 * @param EKeyID
	 * @param lockID
	 * @param responseCallback
	 * @throws Exception
	 */
	public void ApplyPreisueOTC(String EKeyID, String lockID, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		TMDPackage tmdp = setSerProHead("ApplyPreisueOTC");

		JSONObject data = new JSONObject();
		data.put("EKeyID", EKeyID); //EKey ID
		data.put("LockID", lockID); //Lock ID

		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}

	//********************************************************************************************************
	//申请中心公钥
	/**
	 * 申请中心公钥
	 * @param lockID
	 * @param lockType
	 * @param responseCallback
	 * @throws Exception
	 */
	public void ApplyCenterPUBKey(String lockID, String lockType, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		TMDPackage tmdp = setSerProHead("ApplyCenterPUBKey");

		JSONObject data = new JSONObject();
		data.put("LockID", lockID); //Lock ID
		data.put("LockType", lockType); //锁型号ID

		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}

	//********************************************************************************************************
	//申请通讯密钥
	/**
	 * 申请通讯密钥
	 * @param lockID
	 * @param publicKey
	 * @param responseCallback
	 * @throws Exception
	 */
	public void ApplyCommKey(String lockID, String publicKey, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		TMDPackage tmdp = setSerProHead("ApplyCommKey");

		JSONObject data = new JSONObject();
		data.put("LockID", lockID); //Lock ID
		data.put("PublicKey", publicKey); //手机公钥(数字)

		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}

	//********************************************************************************************************
	//申请OTC密钥
	/**
	 * 申请OTC密钥
	 * @param lockID
	 * @param responseCallback
	 * @throws Exception
	 */
	public void ApplyOTCKey(String lockID, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		TMDPackage tmdp = setSerProHead("ApplyOTCKey");

		JSONObject data = new JSONObject();
		data.put("LockID", lockID); //Lock ID

		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}

	//********************************************************************************************************
	//申请访客临时用户ID
	/**
	 * 申请访客临时用户ID
	 * @param lockID
	 * @param lockSeq
	 * @param responseCallback
	 * @throws Exception
	 */
	public void ApplyTmpUserID(String lockID, String lockSeq, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		TMDPackage tmdp = setSerProHead("ApplyTmpUserID");

		JSONObject data = new JSONObject();
		data.put("LockID", lockID); //Lock ID
		data.put("LockSeq", lockSeq);

		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}


	//********************************************************************************************************
	//申请蓝牙锁固定码
	/**
	 * 申请蓝牙锁固定码
	 * @param lockID
	 * @param lockRD
	 * @param ekeyVer
	 * @param responseCallback
	 * @throws Exception
	 */
	public void ApplyBleLockOTC(String lockID, String lockRD, String ekeyVer, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		TMDPackage tmdp = setSerProHead("ApplyBleLockOTC");

		JSONObject data = new JSONObject();
		data.put("LockID", lockID); //Lock ID
		data.put("LockRD", lockRD);
		// The ekeyVer parameter is sent under the key KeyVer.
		data.put("KeyVer", ekeyVer); //EKEY版本

		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}


	//********************************************************************************************************
	//验证关门码
	/**
	 * 验证关门码
	 * @param lockID
	 * @param closeCode
	 * @param vamt
	 * @param responseCallback
	 * @throws Exception
	 */
	public void CheckCloseCode(String lockID, String closeCode, String vamt, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		TMDPackage tmdp = setSerProHead("CheckCloseCode");

		JSONObject data = new JSONObject();
		data.put("LockID", lockID); //Lock ID
		data.put("CloseCode", closeCode); //Close Code
		data.put("Vamt", vamt); //域值电压

		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}

	//********************************************************************************************************
	//申请上一时刻固定码
	/**
	 * 申请上一时刻固定码
	 * @param lockID
	 * @param issueDate
	 * @param lockSeq
	 * @param responseCallback
	 * @throws Exception
	 */
	public void ApplyBleLockPrevIssueOTC(String lockID, String issueDate, String lockSeq, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		TMDPackage tmdp = setSerProHead("ApplyBleLockPrevIssueOTC");

		JSONObject data = new JSONObject();
		data.put("LockID", lockID); //Lock ID
		// issueDate is sent as the caller's string, with no formatting or parsing done here.
		data.put("IssueDate", issueDate); //固定码时间
		data.put("LockSeq", lockSeq);

		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}

	//********************************************************************************************************
	//********************************************************************************************************
	//配置蓝牙锁
	/**
	 * 配置蓝牙锁
	 * @param lockID
	 * @param doorsNum
	 * @param BLEBROMODE
	 * @param MultLOCKMODE
	 * @param MultLOCKGAP
	 * @param responseCallback
	 * @throws Exception
	 */
	public void ApplyParam(String lockID, String doorsNum, String BLEBROMODE, String MultLOCKMODE, String MultLOCKGAP,ICallbackListener<TMDPackage> responseCallback) throws Exception {
		// The function name on the wire is ApplyConfigLock, not the method name, so traffic for
		// this call shows ApplyConfigLock.
		TMDPackage tmdp = setSerProHead("ApplyConfigLock");

		JSONObject data = new JSONObject();
		data.put("LockID", lockID);
		data.put("DoorsNum", doorsNum);
		data.put("BLEBROMODE", BLEBROMODE);
		data.put("MultLOCKMODE", MultLOCKMODE);
		data.put("MultLOCKGAP", MultLOCKGAP);

		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}

	//查询蓝牙锁配置参数
	/**
	 * 查询蓝牙锁配置参数
	 * @param lockID
	 * @param responseCallback
	 * @throws Exception
	 */
	public void GetConfigLock(String lockID, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		TMDPackage tmdp = setSerProHead("GetConfigLock");

		JSONObject data = new JSONObject();
		data.put("LockID", lockID);

		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}

	//********************************************************************************************************
	//********************************************************************************************************
	//激活ekey
	/**
	 * 激活ekey
	 * @param EKeyID
	 * @param responseCallback
	 * @throws Exception
	 */
	public void ReEnableEKey(String EKeyID, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		TMDPackage tmdp = setSerProHead("ReEnableEKey");

		JSONObject data = new JSONObject();
		data.put("EKeyID", EKeyID); //EKey ID

		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}

	/**
	 * 激活蓝牙锁
	 * @param lockID
	 * @param responseCallback
	 * @throws Exception
	 */
	public void ReEnableLock(String lockID, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		TMDPackage tmdp = setSerProHead("ReEnableLock");

		JSONObject data = new JSONObject();
		data.put("LockID", lockID); //Lock ID
		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}
	//********************************************************************************************************
	//********************************************************************************************************

	//设置通用密码
	/**
	 * 设置通用密码
	 * @param EKeyID
	 * @param lockID
	 * @param responseCallback
	 * @throws Exception
	 */
	public void SetStaticCode(String EKeyID, String lockID, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		TMDPackage tmdp = setSerProHead("SetStaticCode");

		JSONObject data = new JSONObject();
		data.put("EKeyID", EKeyID);
		data.put("LockID", lockID); //Lock ID

		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}

	/**
	 * 手机离线期间的动态口令分配
	 * @param EKeyID
	 * @param lockID
	 * @param offMode
	 * @param responseCallback
	 * @throws Exception
	 */
	public void ApplyOffLineToDevice(String EKeyID, String lockID, String offMode, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		TMDPackage tmdp = setSerProHead("ApplyOffLineToDevice");

		JSONObject data = new JSONObject();
		data.put("EKeyID", EKeyID); //EKey ID
		data.put("LockID", lockID); //Lock ID
		// The key offMode starts with a lowercase letter, unlike the other keys, and is sent
		// exactly as spelled.
		data.put("offMode", offMode); //验证模式。
		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}

	/**
	 * 申请授权关门码
	 * @param EKeyID
	 * @param lockID
	 * @param random
	 * @param responseCallback
	 * @throws Exception
	 */
	public void ApplyAuthCloseCode(String EKeyID, String lockID, String random, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		// Random is the caller's value, unrelated to the header random set in setSerProHead.
		TMDPackage tmdp = setSerProHead("ApplyAuthCloseCode");

		JSONObject data = new JSONObject();
		data.put("EKeyID", EKeyID); //EKey ID
		data.put("LockID", lockID); //Lock ID
		data.put("Random", random);

		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}

	/**
	 * 申请通用密码
	 * @param EKeyID
	 * @param lockID
	 * @param responseCallback
	 * @throws Exception
	 */
	public void ApplyStaticCode(String EKeyID, String lockID, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		TMDPackage tmdp = setSerProHead("ApplyStaticCode");

		JSONObject data = new JSONObject();
		data.put("EKeyID", EKeyID); //EKey ID
		data.put("LockID", lockID); //Lock ID

		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}

	/**
	 * 保存固定角度
	 * @param EKeyID
	 * @param fixDeg
	 * @param responseCallback
	 * @throws Exception
	 */
	public void SaveLockFixDeg(String EKeyID, String fixDeg, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		// The angle is saved against an EKey ID, while ApplyLockFixDeg asks by Lock ID, so the two
		// calls take different identifiers.
		TMDPackage tmdp = setSerProHead("SaveLockFixDeg");

		JSONObject data = new JSONObject();
		data.put("EKeyID", EKeyID); //EKey ID
		data.put("FixDeg", fixDeg); //固定角度

		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}

	/**
	 * 应用固定角度
	 * @param lockID
	 * @param responseCallback
	 * @throws Exception
	 */
	public void ApplyLockFixDeg(String lockID, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		TMDPackage tmdp = setSerProHead("ApplyLockFixDeg");

		JSONObject data = new JSONObject();
		data.put("LockID", lockID); //Lock ID

		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}

	//********************************************************************************************************
	//********************************************************************************************************

	/**
	 * 配置ekey
	 * @param EKeyID
	 * @param keyMode
	 * @param timeOver
	 * @param responseCallback
	 * @throws Exception
	 */
	public void ApplyConfigEKey(String EKeyID, String keyMode, String timeOver, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		TMDPackage tmdp = setSerProHead("ApplyConfigEKey");

		JSONObject data = new JSONObject();
		data.put("EKeyID", EKeyID); //EKey ID
		data.put("KeyMode", keyMode);
		// timeOver is sent as given. No unit or range is checked here.
		data.put("TimeOver", timeOver); //time

		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}

	/**
	 * 获取ekey信息
	 * @param EKeyID
	 * @param responseCallback
	 * @throws Exception
	 */
	public void GetConfigEKey(String EKeyID, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		TMDPackage tmdp = setSerProHead("GetConfigEKey");

		JSONObject data = new JSONObject();
		data.put("EKeyID", EKeyID); //EKey ID

		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}

	//********************************************************************************************************
	//********************************************************************************************************

	/**
	 * 锁申请升级
	 * @param upgradeRandom
	 * @param lockID
	 * @param responseCallback
	 * @throws Exception
	 */
	public void StartUpgrade(String upgradeRandom, String lockID, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		// upgradeRandom comes before lockID and both are Strings, so swapped arguments still
		// compile and send the values under the wrong keys.
		TMDPackage tmdp = setSerProHead("StartUpgrade");

		JSONObject data = new JSONObject();
		// The key is spelled UpgradeRadom exactly as written here. Changing the spelling changes
		// the field name that is sent.
		data.put("UpgradeRadom", upgradeRandom); //UpgradeRadom
		data.put("LockID", lockID); //Lock ID

		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}

	//********************************************************************************************************
	//********************************************************************************************************

	/**
	 * 验证恢复出厂密钥
	 * @param lockId
	 *            锁ID
	 * @param recoveryCode
	 *            关门码
	 * @param vamt
	 * @param responseCallback
	 * @throws Exception
	 */
	public void CheckRecoveryCode(String lockId, String recoveryCode, String vamt, ICallbackListener<TMDPackage> responseCallback) throws Exception {
		// This request goes out under the function name CheckCloseCode, the same name
		// CheckCloseCode() sends. The two requests share one function on the wire and differ only
		// in their data fields.
		TMDPackage tmdp = setSerProHead("CheckCloseCode");

		JSONObject data = new JSONObject();
		data.put("LockID", lockId); //Lock ID
		data.put("RecoveryCode", recoveryCode);
		data.put("LockID", lockId);
		// The recovery code is sent twice, as RecoveryCode and as CloseCode. CloseCode is the
		// field CheckCloseCode() fills with its close code.
		data.put("CloseCode", recoveryCode);
		data.put("Vamt", vamt);

		tmdp.setData(data);
		//发送包裹
		m_ss.sendPackage(tmdp, responseCallback);
	}
}
