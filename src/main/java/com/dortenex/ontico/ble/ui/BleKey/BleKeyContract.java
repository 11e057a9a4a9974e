/*
 * Declares the three roles of a model-view-presenter split for working with a BleKey: IMainView
 * receives display and status updates, IMainPresenter is what the screen drives, and IMainModel
 * performs server requests that report back through ICallbackListener<String>. A presenter is
 * bound to a view with attachView and released with dettachView. Presenter methods return nothing
 * and take no listener, so their outcomes can come back only through the attached IMainView or
 * other side effects. Many presenter operations mirror a model method of the same name, with the
 * model version adding a listener parameter.
 */
package com.dortenex.ontico.ble.ui.BleKey;

import android.content.Context;

import com.belberen.blelibrary.blelock.BleKey;
import com.belberen.blelibrary.blelock.BleLock;
import com.belberen.networklibrary.util.ICallbackListener;

public interface BleKeyContract {

    /**
     * Callbacks the presenter invokes on its attached view. Connection state has two entry points
     * with opposite argument order: notifyBleStatus takes the MAC first and the flag second, while
     * bleConnected takes the flag first. Implementers and callers must match each signature
     * exactly.
     */
    interface IMainView {
        void showLinkedLock(String mac,BleLock bleLock);

        void showOTCCode(BleKey bleKey,String otccode,String lockid);

        void notifyBleStatus(String macAddr, boolean isConnected);

        void bleConnected(boolean isConnected,String macAddr);

        void showDialog(boolean isShow,String title);

        void showTips(String tips);

        void upLockInfo(BleLock bleLock, String mac);

        void initKeyReplyResult(int returnCode, String keyid);
    }

    /**
     * Operations take only identifiers, state strings or a BleKey. GetKeyParams, setStaticCode,
     * getAuthCloseCode, ApplyStaticCode, the two ApplyOffLineToDevice methods and UpLoadKeyParams
     * have no IMainModel counterpart, so any implementation of them must do its work without the
     * model methods declared below.
     */
    interface IMainPresenter {
        void attachView(IMainView view);

        void dettachView();

        void initCallBack(Context context);

        void getTmpCommKeyTOServer(BleKey bleKey);

        void GetKeyParams(BleKey bleKey);

        void setStaticCode(BleKey bleKey, String code);

        void addKey(String keyid, String firewareVersion);

        void initKey(BleKey bleKey);

        void initKeyReply(String keyid, String state);

        void addLock(String lockid);

        void initLock(BleKey bleKey, String lockid);

        void initLockReply(String lockid, String state);

        void recoveryKey(BleKey bleKey);

        void recoveryKeyReply(String keyid, String state);

        void recoveryLockReply(String lockid, String state);

        void recoveryLock(BleKey bleKey, String lockid);

        void disableLock(String lockid);

        /**
         * Two ways to disable a key: this one takes a BleKey and disableKeyById takes a string id.
         * The model's disableKey accepts only the id string, so a presenter starting from a BleKey
         * has to supply the id itself.
         */
        void disableKey(BleKey bleKey);

        void disableKeyById(String keyid);

        void getAuthCloseCode(BleKey bleKey, String lockid, String random);

        void applyPreisueOTCFactor(BleKey bleKey, String lockid);

        void ApplyPreisueOTC(BleKey bleKey, String lockid);

        void getOTCCodeFromServer(BleKey bleKey, String lockid, String random);

        void sendLogTOServer(String lockid, String keyid, String logType, String closeCode);

        void ReEnableEKey(String keyid);

        void ReEnableLock(String lockid);

        void ApplyStaticCode(BleKey bleKey, String lockid);

        void ApplyOffLineToDeviceClose(BleKey bleKey, String lockid, String offMode);

        void ApplyOffLineToDeviceOpen(BleKey bleKey,String lockid, String offMode);

        void UpLoadKeyParams(BleKey bleKey,String keyMode, String timeOver);
    }

    /**
     * Every method here except initCallBack and setupTime takes a listener that receives either a
     * success string or a failure string.
     */
    interface IMainModel {
        void initCallBack(Context context);

        void getTmpCommKeyTOServer(BleKey blekey, ICallbackListener<String>listener);

        void addKey(String keyID, String fireware, ICallbackListener<String> listener);

        void initKey(BleKey belKey, ICallbackListener<String> Listener);

        void initKeyReply(String keyID, String result, ICallbackListener<String> Listener);

        void addLock(String Lockid, ICallbackListener<String> listener);

        void initLock(BleKey mBleKey, String Lockid, ICallbackListener<String> listener);

        void initLockReply(String LockID, String result, ICallbackListener<String> Listener);

        void recoveryKey(BleKey belKey, ICallbackListener<String> Listener);

        void recoveryKeyReply(String keyID, String Result, ICallbackListener<String> Listener);

        void recoveryLockReply(String lockID, String Result, ICallbackListener<String> Listener);

        void recoveryLock(BleKey mBleKey, String lockID, ICallbackListener<String> listener);

        void disableLock(String LockID, ICallbackListener<String> listener);

        void disableKey(String keyid, ICallbackListener<String> listener);

        void getOTCCodeFromServer(BleKey bleKey, String lockid, String random, ICallbackListener<String> listener);

        void sendLogTOServer(String lockid, String keyid, String logtype, String closeCode, ICallbackListener<String> listener);

        void applyPreisueOTCFactor(BleKey bleKey, String LockID, ICallbackListener<String> listener);

        void ApplyPreisueOTC(BleKey bleKey, String LockID, ICallbackListener<String> listener);

        void ReEnableEKey(String keyID, ICallbackListener<String> listener);

        void ReEnableLock(String LockID, ICallbackListener<String> listener);

        /**
         * Has neither a listener nor a return value, so a failed time sync cannot be reported back
         * to the caller through this method.
         */
        void setupTime(BleKey blekey);
    }
}
