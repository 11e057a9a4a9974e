/*
 * Process-wide session that sends TMDPackage requests over one shared ClientTCP and routes replies
 * back. sendPackage assigns a call sequence, signs the package, stores the callback in reqMap
 * under that sequence and starts a timeout before writing. The static listener given to ClientTCP
 * removes the matching callback when a reply arrives, or passes unmatched packages to the command
 * handler. Connection events update mConnected and release the latch that synchronousConnect waits
 * on; getInstance must run first so mClient exists.
 */
package com.belberen.networklibrary.asynchronous;

import android.util.Base64;

import com.belberen.networklibrary.base.INetCmdHandler;
import com.belberen.networklibrary.base.INetCommPackage;
import com.belberen.networklibrary.base.ISecSession;
import com.belberen.networklibrary.util.ICallbackListener;
import com.belberen.networklibrary.util.NetWorkConstant;
import com.belberen.networklibrary.util.TMDPackage;
import com.belberen.networklibrary.util.TcpClientListener;
import com.belberen.networklibrary.util.TcpConnectionListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 *
 * SecSession类，通道上发送包需要通过该类完成
 * 
 * 
 */
public class TMDSecSession implements ISecSession {

	private String mSecretKey;

	private static final String LOG_TAG = "B266SecSession";

	/**
	 * 请求和回调映射
	 */
	private static ConcurrentHashMap<Long, ICallbackListener<TMDPackage>>
			reqMap = new ConcurrentHashMap<Long, ICallbackListener<TMDPackage>>();

	
	private static ClientTCP mClient;

	private static TMDSecSession _inst = null;

	private static INetCmdHandler mCmdHandler = null;

	private static boolean mConnected = false;

	public static TcpConnectionListener mConnectionListener = null;

	/**
	 * Random on RegAPP, otherwise incremented per request; Sign reads this field, so it must be
	 * set before signing.
	 */
	private long CallSEQ = 0;

	private boolean mConnecting = false;

	private static CountDownLatch countDownLatch = null;

	public void setSecretKey(String key) {
		this.mSecretKey = key;
	}

	public String getSecretKey() {
		return mSecretKey;
	}

	/**
	 * 设置命令处理器
	 * @param handler 命令处理器
	 */
	public void setCmdHandler(INetCmdHandler handler) {
		mCmdHandler = handler;
	}

	/**
	 * 获取命令处理器
	 * @return 命令处理器
	 */
	public INetCmdHandler getCmdHandler() {
		return mCmdHandler;
	}

	/**
	 * 设置连接监听器
	 * @param connectionListener 连接监听器
	 */
	public void setConnectionListener(TcpConnectionListener connectionListener) {
		mConnectionListener = connectionListener;
	}

	/**
	 * 获取连接监听器
	 * @return 连接监听器
	 */
	public TcpConnectionListener getConnectionListener() {
		return mConnectionListener;
	}

	/**
	 * 获取TMDSecSession实例对象，单例模式
	 * @return TMDSecSession实例对象
	 */
	public static TMDSecSession getInstance() {
		if (_inst == null)
			_inst = new TMDSecSession();
		if (mClient == null)
			mClient = new ClientTCP(mListener);
		return _inst;
	}

	/**
	 * 设置服务器IP和端口
	 * @param serverip 服务器IP
	 * @param serverport 服务器端口
	 */
	public void setServer(String serverip, int serverport) {
		// Closing first means the new address takes effect on the next Open.
		mClient.Close();
		mClient.setServer(serverip, serverport);
	}

	/**
	 * 签名方法
	 * @param cmd 命令包
	 * @return 总是返回"0"
	 * @throws NoSuchAlgorithmException
	 */
	@Override
	public String Sign(INetCommPackage cmd) throws NoSuchAlgorithmException {

		// Hashes function name, current CallSEQ, random value and data, adding the preset key only
		// for RegAPP; the Base64 digest is stored on the package and the method returns "0".
		String code = ""; 

		if (cmd.getFuncName().equals("RegAPP")) {
			 
			 //注册时使用预置的签名密钥
			code = Sha1((cmd.getFuncName() + CallSEQ + cmd.getRandom() + cmd
					.getData()) + NetWorkConstant.Befor_Reg_SignKey);
		} else {
			code = Sha1((cmd.getFuncName() + CallSEQ + cmd.getRandom() + cmd
					.getData()));
		}
		cmd.setSignCode(code);
		code = "0";
		return code;
	}

	/**
	 * 同步连接
	 * @param timeout 超时时间
	 * @return true:连接成功，false:连接失败
	 * @throws InterruptedException
	 */
	public boolean synchronousConnect(int timeout) throws InterruptedException {
		// Only one connect runs at a time; a caller arriving while connecting, or when connected,
		// gets mConnected at once.
		if (!mConnecting && !mConnected) {
			mConnecting = true;
			countDownLatch = new CountDownLatch(1);
			if (!mClient.getConnected()) {
				mClient.Open();
			}
			// Open is synchronous and its status callback counts the latch down, so this wait
			// often ends at once; timeout is in seconds.
			countDownLatch.await(timeout, TimeUnit.SECONDS);

			mConnecting = false;
		}
		return mConnected;
	}

	/**
	 * 发送包
	 * @param cmd 包
	 * @param callback ICallbackListener<TMDPackage>回调监听器
	 * @throws Exception
	 */
	public void sendPackage(TMDPackage cmd,
							ICallbackListener<TMDPackage> callback) throws Exception {

		if (cmd == null) {
			callback.onRespFailed("请求包为空！");
			return;
		}
		// 判断是否是注册命令 ，生成CALL_SEQ
		if (cmd.getFuncName().equals("RegAPP")) {
			CallSEQ = getRandomLong(NetWorkConstant.CallSeq_Length);
		} else {
			CallSEQ = CallSEQ + 1;
		}
		cmd.setCallSeq(CallSEQ);

		if (cmd.getData() == null) {
			callback.onRespFailed("请求包数据为空！");
			return;
		}

		// 进行签名
		Sign(cmd);
		String s = cmd.toString().replace("\\/", "/");
		// Stored before sending, so a fast reply still finds its callback.
		reqMap.put(cmd.getCallSeq(), callback);
		doRemoveTimeout(NetWorkConstant.TCP_Send_TimeOut, cmd.getCallSeq());
		doSendPkg(cmd);

	}

	private void doSendPkg(TMDPackage cmd) {
		try {
			if (mClient.getConnected()) {
				// -1 also marks the client disconnected; one reconnect and one resend follow, and
				// that resend's result is not checked.
				if (mClient.sendCmdPackage(cmd) == -1) {
					if (synchronousConnect(NetWorkConstant.TCP_Send_TimeOut)) {
						mClient.sendCmdPackage(cmd);
					}
				}
			} else if (synchronousConnect(NetWorkConstant.TCP_Send_TimeOut)) {
				mClient.sendCmdPackage(cmd);
			}
		} catch (Exception e) {
			ICallbackListener<TMDPackage> callback = reqMap.remove(cmd.getCallSeq());
			if (callback != null) {
				callback.onRespFailed(e.toString());
			}
		}

	}

	/**
	 * One Timer thread per request; whichever of reply and task removes the entry first invokes
	 * the callback, so it fires at most once.
	 */
	private void doRemoveTimeout(int second, final long callSEQ) {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					ICallbackListener<TMDPackage> callback = reqMap.remove(callSEQ);
					if (callback != null) {
						callback.onRespFailed("net work timeout,plz check the network！");
					}
				} finally {
					timer.cancel();
				}
			}
		}, second * 1000);// second秒后仍未收到响应则回调超时

	}

	@Override
	public boolean CheckSign(INetCommPackage resp)
			throws NoSuchAlgorithmException {
		// Replies are accepted without verification.
		return true;
	}

	public String Sha1(String orgin) throws NoSuchAlgorithmException {

		// Escaped "\/" is restored before hashing; the 20-byte digest becomes 28 Base64 characters
		// without line breaks.
		String string = orgin.replace("\\/", "/");
		String base64 = "";
		MessageDigest digest = MessageDigest.getInstance("SHA-1");
		digest.update(string.getBytes());
		byte[] messageDigest = digest.digest();
		base64 = Base64.encodeToString(messageDigest, Base64.NO_WRAP);
		return base64;
	}

	/**
	 * Uses digits 1 to 9 only, so there is no leading zero; beyond 18 digits Long.valueOf can
	 * throw NumberFormatException.
	 */
	public long getRandomLong(int length) {
		StringBuffer base = new StringBuffer("123456789");
		StringBuffer sb = new StringBuffer();
		Random rd = new Random();
		for (int i = 0; i < length; i++) {
			int number = rd.nextInt(base.length());
			sb.append(base.charAt(number));
		}
		long result = Long.valueOf(sb.toString());
		return result;
	}

	private static TcpClientListener mListener = new TcpClientListener() {
		@Override
		public void onMessageResponse(Object resp) {
			final TMDPackage tmdPkg = (TMDPackage) resp;
			if (tmdPkg == null) {
				return;
			}
			for (Long key : reqMap.keySet()) {
			}
			// Check whether the call back
			final ICallbackListener<TMDPackage> callback = reqMap.remove(tmdPkg.getCallSeq());
			if (null != callback) {
				// Return code 0 counts as success; any other code reports the package's error
				// message.
				if (tmdPkg.getRetCode() == 0) {
					callback.onRespSuccess(tmdPkg);
				} else {
					callback.onRespFailed(tmdPkg.getErrMsg());
				}

			} else {
				// no callback registered, pass to the command handler
				if (mCmdHandler != null) {
					// Packages with no pending callback, such as replies after a timeout, go to
					// the command handler.
					mCmdHandler.handleNetCommpakage(tmdPkg, mClient);
				}
			}
		}
		@Override
		public void onServiceStatusConnectChanged(int statusCode) {
			if (statusCode == TcpClientListener.STATUS_CONNECT_SUCCESS) {
				mConnected = true;
			} else {
				mConnected = false;
			}
			if (mConnectionListener != null) {
				mConnectionListener.onServiceStatusConnectChanged(statusCode);
			}
			if (countDownLatch != null) {
				// Counting down only at count 1 releases the current synchronousConnect wait on
				// the first status event, whatever the status.
				if (countDownLatch.getCount() == 1) {
					countDownLatch.countDown();
				}

			}
		}
	};

}
