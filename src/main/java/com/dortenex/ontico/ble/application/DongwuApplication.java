/*
 * Keeps process-wide app state in static fields set up in onCreate: the application context, the
 * cloud server address read from CloudInfo, per-MAC certification flags, and the cache directory
 * holding upgrade files. Static helpers that read mContext or MULTIMEDIA_PATH depend on onCreate
 * having run first, since until then those are null or empty. A Handler built in the constructor
 * is handed to WorldToast, so messages posted elsewhere become long toasts, from either a string
 * or a string resource id. It also offers a shared thread pool, device identifiers and one key
 * kept in SharedPreferences.
 */
package com.dortenex.ontico.ble.application;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dortenex.ontico.ble.db.CloudInfo;
import com.dortenex.ontico.ble.db.DBManager;
import com.dortenex.ontico.ble.util.WorldToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DongwuApplication extends Application {

	public static final String TAG = "DongwuApplication";

	private static Context mContext;

	public static final int MSG_SHOW_STRING_TEXT_TOAST = 0;
	public static final int MSG_SHOW_STRING_RESOURCE_TOAST = 1; 

	/**
	 * Certification status per device MAC string, shared by every caller through the static
	 * accessors below.
	 */
	private static HashMap<String, Boolean> isCertifiedMap = new HashMap<>();

	private Handler uiHandler;

	public static String MULTIMEDIA_PATH = "";

	public static String mVersion = "W90-20180205";

	/**
	 * Built once at class load from the initial mVersion, so a later setVersion call leaves this
	 * file name unchanged.
	 */
	public static String mUpgradeFileName =mVersion+".bin";

	public static String mBleKeyUpgradeFileName = "EC-1801-KeyPad_V3.5_DFU.zip";

	public static String mBlePadLockUpgradeFileName = "PL1701_LOCK_V2.3_OL.bin";


	private static boolean isCertfied = false;
	private static ExecutorService executorService;
	public static String imi = "";
	private CloudInfo mCloud;

	private static String mSavePath;

	private static String mCloudIP = "";
	private static String mCloudPort = "";

	private static boolean isUnLocking = false;

	public DongwuApplication() {
		// Dispatches on msg.what: MSG_SHOW_STRING_TEXT_TOAST shows msg.obj as text,
		// MSG_SHOW_STRING_RESOURCE_TOAST treats msg.obj as an Integer string resource id; a null
		// obj gives an empty toast, and other values are ignored.
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (getApplicationContext() == null)
					return;

				String text = "";
				switch (msg.what) {
				case MSG_SHOW_STRING_TEXT_TOAST:
					if (null != msg.obj)
						text = (String) msg.obj;
					showTost(text);
					break;
				case MSG_SHOW_STRING_RESOURCE_TOAST:
					if (null != msg.obj)
						text = getApplicationContext().getResources().getString((int) msg.obj);
					showTost(text);
					break;
				}
			}
		};
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;

		// From here on, WorldToast posts to uiHandler, so its messages reach handleMessage above.
		WorldToast.getInstance().setHandler(uiHandler);

		DBManager.getInstance(this);
		mCloud = CloudInfo.getInstance();

		mSavePath = getExternalFilesDir(null).getPath();

		// If CloudInfo returns no instance, the IP and port keep their empty defaults.
		if(null != mCloud){
			mCloudIP = mCloud.getServerIP();
			mCloudPort = mCloud.getPort();
		}
		// With an external cache dir of "/x/cache", MULTIMEDIA_PATH becomes "/x/cache/dongwu/",
		// and each upgrade path below is this prefix plus a file name.
		MULTIMEDIA_PATH = mContext.getExternalCacheDir().getPath() + "/dongwu/";
		File viedoDir = new File(MULTIMEDIA_PATH);

		if (!viedoDir.exists()) {
			viedoDir.mkdirs();
		}

	}
	public static Context getContext() {
		return mContext;
	}


	public static boolean getCertified (String MAC) {
		// addCertified stores primitive booleans, so a present key never unboxes a null; unknown
		// MACs report false.
		if (isCertifiedMap.containsKey(MAC)) {
			return isCertifiedMap.get(MAC);
		}

		return false;
	}

	public static void addCertified (String mac, boolean status) {
		isCertifiedMap.put(mac, status);
	}

	public static String getCloud_IP() {
		return mCloudIP;
	}
	public static void setCloud_IP(String mCloud_IP) {
		mCloudIP = mCloud_IP;
	}

	public static String getCloud_Port() {
		return mCloudPort;
	}

	public static void setCloud_Port (String mCloud_Port) {
		mCloudPort = mCloud_Port;
	}
	public static ExecutorService getExecutorService() {
		if (null == executorService) {
			// Created on the first call with a fixed 100 threads and then reused for the life of
			// the process.
			executorService = Executors.newFixedThreadPool(100);
		}
		return executorService;
	}

	public static void setIsUnLocking (boolean islock) {
		isUnLocking = islock;
	}

	public static boolean getIsUnLocking () {
		return isUnLocking;
	}

	public static void setVersion (String version) {
		mVersion = version;
	}

	public static String getImi() {
		// Without READ_PHONE_STATE, or when the lookup throws SecurityException, the value stored
		// by the last successful call is returned, which starts out empty.
		if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) ==
				PackageManager.PERMISSION_GRANTED) {
			try {
				imi = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			} catch (SecurityException e) {
			}
		}
		return imi;
	}


	/**
	 * 
	 * @param text
	 *            显示的文字内容
	 */
	private void showTost(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
	}

	public static String getUpgradeFirmWareVersion(){
		return mVersion;
	}


	public static String getUpgradePath(){
		String path = MULTIMEDIA_PATH + mUpgradeFileName;
		return path;
	}

	public static String getBleKeyUpgradePath(){
		String path =  MULTIMEDIA_PATH + mBleKeyUpgradeFileName;
		return path;
	}

	public static String getBlePadLockUpgradePath(){

		String path =  MULTIMEDIA_PATH + mBlePadLockUpgradeFileName;
		return path;
	}

	public void doCopyAsserts() {
		AssetManager assetManager = getAssets();
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = assetManager.open(mUpgradeFileName);
			File viedoDir = new File(MULTIMEDIA_PATH);

			if (!viedoDir.exists()) {
				viedoDir.mkdirs();
			}
			out = new FileOutputStream(new File(viedoDir, mUpgradeFileName));
			byte[] buffer = new byte[1024 * 8];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.close();
			in.close();
		} catch (Exception e) {
		} finally {
			try {
				if (out != null) out.close();
			} catch (Exception e) {
			}
			try {
				if (in != null) in.close();
			} catch (Exception e) {
			}
		}


	}

	public static String getDeviceIMEI() {  
		String deviceId = "";  

		try {
			//兼容Android 10及以上不能获取imei的问题  

			if (Build.VERSION.SDK_INT > 28) {
				deviceId = Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);  
			} else {  
				TelephonyManager tm = (TelephonyManager) mContext.getSystemService(getContext().TELEPHONY_SERVICE);
				if (null != tm) {
					deviceId = tm.getDeviceId();  
				} else {
					deviceId = null;
				}
			}
		} catch (SecurityException e) {
		}

		return deviceId;  
	}


	public static void storeLastCommKey(String CommonKey){
		// Holds a single value under "CommonKey" in the private "CommKey" preferences; commit
		// writes synchronously, and getLastCommKey returns "" until something is stored.
		SharedPreferences Pref =  mContext.getSharedPreferences("CommKey", MODE_PRIVATE);
		SharedPreferences.Editor editor = Pref.edit();
		editor.putString("CommonKey",CommonKey);
		editor.commit();
	}

	public static String getLastCommKey(){
		SharedPreferences Pref =  mContext.getSharedPreferences("CommKey", MODE_PRIVATE);
		return Pref.getString("CommonKey","");
	}
}
