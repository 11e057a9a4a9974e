/*
 * Connects a BLE key screen to the server. Each public method forwards a key or lock request in
 * one of two ways: through the model created in attachView, or by queuing a direct ServerCtrl call
 * on the application's executor. The ICallbackListener result is then turned into tips, dialog
 * changes and status updates on the view. Several success callbacks start the next step: a temp
 * communication key leads to time sync, a pre-issue OTC factor leads to fetching the pre-issue
 * OTC, and server codes are handed to BleKey methods such as authLock or sendEmergencyCodes. Every
 * callback reads the shared view field when it fires, so attachView must run before the other
 * methods.
 */
package com.dortenex.ontico.ble.ui.BleKey;

import android.content.Context;

import com.belberen.blelibrary.blelock.BleKey;
import com.belberen.networklibrary.util.ICallbackListener;
import com.dortenex.ontico.R;
import com.dortenex.ontico.ble.application.DongwuApplication;
import com.dortenex.ontico.ble.ctrl.ServerCtrl;
import com.dortenex.ontico.ble.util.WorldToast;

public class BleKeyPresenter implements BleKeyContract.IMainPresenter
{
    private final String LOG_TAG = "BleKeyPresenter";
    /**
     * Replaced with a new instance on each attachView call; dettachView leaves it in place.
     */
    public BleKeyContract.IMainModel mMainModel;
    /**
     * Read inside each callback at the moment the response arrives, not captured when the request
     * starts, so the view attached at that time is the one updated; dettachView sets it to null.
     */
    public BleKeyContract.IMainView mMainView;

    @Override
    public void attachView(BleKeyContract.IMainView _mainView)
    {
        mMainView = _mainView;
        // A fresh BleKeyModel is made for each attach, so initCallBack has to be called again
        // after attachView for the new model to receive the Context.
        mMainModel = new BleKeyModel();
    }

    @Override
    public void dettachView()
    {
        mMainView = null;
    }
    @Override
    public void initCallBack(Context context)
    {
        // Acts on the model created in attachView; before that, mMainModel is null and this call
        // throws a NullPointerException.
        mMainModel.initCallBack(context);
    }

    @Override
    public void initKeyReply(final String keyid,String state)
    {
        // keyid is final because the success callback passes it back to the view; state only goes
        // to the model.
        mMainModel.initKeyReply(keyid,state, new ICallbackListener<String>()
        {
            @Override
            public void onRespSuccess(String s)
            {
                WorldToast.getInstance().showToast("upload init key info success!");
                mMainView.showTips("upload init key info success，need rescan！！");
                // The view gets result code 0 only on success; the failure path shows tips and
                // never calls initKeyReplyResult, so a failed upload produces no result call.
                mMainView.initKeyReplyResult(0,keyid);
            }

            @Override
            public void onRespFailed(String s)
            {
                WorldToast.getInstance().showToast("upload init key info faild!!");
                mMainView.showTips("upload init key info faild");
            }
        });

    }

    @Override
    public void getTmpCommKeyTOServer(final BleKey bleKey)
    {
        // bleKey is final so both callbacks can act on the same key: success moves on to time
        // sync, failure tears the connection down.
        mMainModel.getTmpCommKeyTOServer(bleKey,new ICallbackListener<String>()
        {
            @Override
            public void onRespSuccess(String s)
            {
                mMainView.showTips("start Synchronization time...");
                // Time sync starts only after the server has accepted the temp communication key.
                // It is a model call without a listener, so its outcome does not come back through
                // this presenter.
                mMainModel.setupTime(bleKey);
            }

            @Override
            public void onRespFailed(String s)
            {
                // The BLE link is dropped first, then the view is told that this MAC address is
                // disconnected, so the UI state matches the key.
                bleKey.disConnectKey();
                mMainView.notifyBleStatus(bleKey.getMacAddress(),false);
                mMainView.showTips( "get Commkey failed " + s );
            }
        });
    }

    @Override
    public void addKey(String keyid, String firewareVersion)
    {
        mMainModel.addKey(keyid,firewareVersion, new ICallbackListener<String>()
        {
            @Override
            public void onRespSuccess(String s)
            {
                mMainView.showDialog(false,null);
                // The server's response text is shown as is, where most other success paths show
                // fixed messages.
                mMainView.showTips(s);
            }

            @Override
            public void onRespFailed(String s)
            {
                mMainView.showDialog(false,null);
                mMainView.showTips("add key failed " +  s);
            }
        });
    }

    @Override
    public void initKey(final BleKey key)
    {
        mMainModel.initKey(key, new ICallbackListener<String>()
        {
            @Override
            public void onRespSuccess(String s)
            {
                // On success the dialog stays open, as it also does in initLock, recoveryKey and
                // recoveryLock. initLockReply, recoveryKeyReply and recoveryLockReply close it on
                // both outcomes.
                mMainView.showTips("get init key info from server success!");
            }

            @Override
            public void onRespFailed(String s)
            {
                mMainView.showDialog(false,null);
                mMainView.showTips("get init key info from server failed " + s);
            }
        });
    }

    @Override
    public void addLock(final String lockid)
    {
        // lockid is final because the success tip repeats it.
        mMainModel.addLock(lockid, new ICallbackListener<String>()
        {
            @Override
            public void onRespSuccess(String s)
            {
                mMainView.showDialog(false, null);
                mMainView.showTips("add lock success " + lockid);
            }

            @Override
            public void onRespFailed(String s)
            {
                mMainView.showDialog(false,null);
                mMainView.showTips("add lock failed " +  s);
            }
        });
    }

    @Override
    public void initLock(final BleKey key, String lockid)
    {
        mMainModel.initLock(key, lockid, new ICallbackListener<String>()
        {
            @Override
            public void onRespSuccess(String s)
            {
                // As in initKey, only a failure closes the dialog here.
                mMainView.showTips("get init lock info from server success!");
            }

            @Override
            public void onRespFailed(String s)
            {
                mMainView.showDialog(false,null);
                mMainView.showTips("get init lock info from server failed " +  s);
            }
        });
    }

    @Override
    public void initLockReply(String lockid, String state)
    {
        mMainModel.initLockReply(lockid,state, new ICallbackListener<String>()
        {
            @Override
            public void onRespSuccess(String s)
            {
                mMainView.showDialog(false, null);
                mMainView.showTips("Init Lock Success!");
            }

            @Override
            public void onRespFailed(String s)
            {
                mMainView.showDialog(false, null);
                mMainView.showTips("upload init lock info failed  " + s);
            }
        });
    }

    @Override
    public void recoveryKey(final BleKey key)
    {
        mMainModel.recoveryKey(key, new ICallbackListener<String>()
        {
            @Override
            public void onRespSuccess(String s)
            {
                // The dialog stays open on success; recoveryKeyReply closes it once the result is
                // uploaded.
                mMainView.showTips("get recovery key info from server success ! ");
            }

            @Override
            public void onRespFailed(String s)
            {
                mMainView.showDialog(false,null);
                mMainView.showTips( "recovery key failed " + s);
            }
        });


    }

    @Override
    public void recoveryKeyReply(String keyid, String state)
    {
        mMainModel.recoveryKeyReply(keyid,state, new ICallbackListener<String>()
        {
            @Override
            public void onRespSuccess(String s)
            {
                mMainView.showDialog(false, null);
                mMainView.showTips("Recovery Key Success！！");
            }

            @Override
            public void onRespFailed(String s)
            {
                mMainView.showDialog(false, null);
                mMainView.showTips("upload recovery key failed " + s);
            }
        });
    }

    @Override
    public void recoveryLock(final BleKey key, String lockid)
    {
        mMainModel.recoveryLock(key, lockid, new ICallbackListener<String>()
        {
            @Override
            public void onRespSuccess(String s)
            {
                // The dialog stays open on success; recoveryLockReply closes it once the result is
                // uploaded.
                mMainView.showTips("get recovery lock info from server success !");
            }

            @Override
            public void onRespFailed(String s)
            {
                mMainView.showDialog(false,null);
                mMainView.showTips("recovery lock failed " + s);
            }
        });
    }

    @Override
    public void recoveryLockReply(String lockid, String state)
    {
        mMainModel.recoveryLockReply(lockid,state, new ICallbackListener<String>()
        {
            @Override
            public void onRespSuccess(String s)
            {
                mMainView.showDialog(false, null);
                mMainView.showTips("Recovery Lock Success！！");
            }

            @Override
            public void onRespFailed(String s)
            {
                mMainView.showDialog(false, null);
                mMainView.showTips("upload recovery lock info failed " +s);
            }
        });
    }

    @Override
    public void disableLock(String lockid)
    {
        mMainModel.disableLock(lockid, new ICallbackListener<String>()
        {
            @Override
            public void onRespSuccess(String s)
            {
                mMainView.showDialog(false, null);
                // The success text comes from a string resource through the application context;
                // the failure text is a fixed string plus the server message.
                mMainView.showTips(DongwuApplication.getContext().getString(R.string.disable_lock_succ));
            }

            @Override
            public void onRespFailed(String s)
            {
                mMainView.showDialog(false, null);
                mMainView.showTips("disable lock failed " + s);
            }
        });
    }

    @Override
    public void disableKey(final BleKey _key)
    {
        // The key id is taken from the BleKey. The key is captured so that success can also report
        // its MAC address as disconnected.
        mMainModel.disableKey(_key.getEkeyID() , new ICallbackListener<String>()
        {
            @Override
            public void onRespSuccess(String s)
            {
                mMainView.showDialog(false, null);
                mMainView.showTips("disable key success!");
                mMainView.notifyBleStatus(_key.getMacAddress(),false);
            }

            @Override
            public void onRespFailed(String s)
            {
                mMainView.showDialog(false, null);
                mMainView.showTips("disable key failed " + s);
            }
        });
    }

    @Override
    public void disableKeyById(String keyId)
    {
        // Uses the same model call as disableKey, but with only an id there is no MAC address, so
        // the view's BLE status is left unchanged.
        mMainModel.disableKey(keyId, new ICallbackListener<String>()
        {
            @Override
            public void onRespSuccess(String s)
            {
                mMainView.showDialog(false,null);
                mMainView.showTips("disable key success!");
            }

            @Override
            public void onRespFailed(String s)
            {
                mMainView.showDialog(false,null);
                mMainView.showTips("disable key failed " + s);
            }
        });

    }

    @Override
    public void getOTCCodeFromServer(final BleKey _key,final String lockid,String random)
    {
        // A null key returns silently: no request is made, no tip is shown, and the dialog stays
        // as the caller left it.
        if(_key == null)
        {return;}
        mMainModel.getOTCCodeFromServer(_key, lockid, random, new ICallbackListener<String>()
        {
            @Override
            public void onRespSuccess(String s)
            {
                mMainView.showDialog(false,null);
                // The response s is treated as the code and handed to the view along with the key
                // and lock it belongs to.
                mMainView.showOTCCode(_key,s,lockid);
            }

            @Override
            public void onRespFailed(String s)
            {
                mMainView.showDialog(false,null);
                mMainView.showTips(s);
            }
        });
    }

    @Override
    public void getAuthCloseCode(final BleKey bleKey, final String lockid, final String random)
    {
        // Skips the model and queues a direct ServerCtrl call on the application's executor.
        // bleKey.getEkeyID() is evaluated inside the task, so a null bleKey throws on the executor
        // thread, not in the caller.
        DongwuApplication.getExecutorService().execute(new Runnable()
        {
            @Override
            public void run()
            {
                ServerCtrl.getInstance().ApplyAuthCloseCode(bleKey.getEkeyID(), lockid, random,
                    new ICallbackListener<String>()
                    {
                        @Override
                        public void onRespSuccess(String s)
                        {
                            mMainView.showTips("get auth close code success");
                            mMainView.showDialog(false,"");
                            // The close code from the server goes straight to the key's authLock,
                            // after the dialog has been dismissed.
                            bleKey.authLock(s);

                        }
                        @Override
                        public void onRespFailed(String s)
                        {
                            mMainView.showDialog(false,"");
                            mMainView.showTips(s);
                        }
                    }
                );
            }
        });
    }

    @Override
    public void sendLogTOServer(String lockid, String keyid, String logType, String closeCode)
    {
        // Neither path touches the dialog; only tips are shown.
        mMainModel.sendLogTOServer(lockid, keyid, logType, closeCode, new ICallbackListener<String>()
        {
            @Override
            public void onRespSuccess(String s)
            {
                mMainView.showTips(DongwuApplication.getContext().getString(R.string.up_log_toserver_success));
            }

            @Override
            public void onRespFailed(String s)
            {
                mMainView.showTips(s);
            }
        });
    }

    @Override
    public void applyPreisueOTCFactor(final BleKey key , final String id)
    {
        // Starts a two-step flow. This response s is not passed on; its success only triggers
        // ApplyPreisueOTC with the same key and id, which fetches the pre-issue OTC itself.
        mMainModel.applyPreisueOTCFactor(key, id, new ICallbackListener<String>()
        {


            @Override
            public void onRespSuccess(String s)
            {
                mMainView.showDialog(false,"");
                mMainView.showTips("get pre otc factor success,send pre otc factor...");
                // Runs only after the factor request succeeds; if the factor fails, the pre-issue
                // OTC is never requested.
                ApplyPreisueOTC(key, id);
            }

            @Override
            public void onRespFailed(String s)
            {
                mMainView.showDialog(false,"");
                mMainView.showTips(s);
            }
        });
    }

    @Override
    public void ApplyStaticCode(final BleKey bleKey, final String LockID)
    {
        DongwuApplication.getExecutorService().execute(new Runnable()
        {
            @Override
            public void run()
            {
                ServerCtrl.getInstance().ApplyStaticCode(bleKey.getEkeyID(), LockID, new ICallbackListener<String>()
                {
                    @Override
                    public void onRespSuccess(String s)
                    {
                        mMainView.showDialog(false, "");
                        mMainView.showTips("get static code success,send static code...");
                        // The static code string from the server is passed to the key through
                        // verifyEmergencyCode.
                        bleKey.verifyEmergencyCode(s);
                    }

                    @Override
                    public void onRespFailed(String s)
                    {
                        mMainView.showDialog(false, "");
                        mMainView.showTips(s);
                    }
                });
            }
        });
    }
    @Override
    public void ApplyPreisueOTC(final BleKey key, final String LockID)
    {
        mMainModel.ApplyPreisueOTC(key, LockID, new ICallbackListener<String>()
        {
            @Override
            public void onRespSuccess(String s)
            {
                mMainView.showTips("get preisueOTC success");
                mMainView.showDialog(false,"");
                // Stores the whole response s under LockID. PreisueKeyOTC also copies its
                // PreisueOTC field into a static; a response that cannot be parsed leaves that
                // static empty and nothing is stored.
                PreisueKeyOTC.setPreisueOTC(LockID,s);
            }

            @Override
            public void onRespFailed(String s)
            {
                mMainView.showDialog(false,"");
                mMainView.showTips(s);
            }
        });

    }

    @Override
    public void setStaticCode(final BleKey bleKey, final String LockID)
    {
        DongwuApplication.getExecutorService().execute(new Runnable()
        {
            @Override
            public void run()
            {
                ServerCtrl.getInstance().SetStaticCode(bleKey.getEkeyID(), LockID, new ICallbackListener<String>()
                {
                    @Override
                    public void onRespSuccess(String s)
                    {
                        mMainView.showTips("set updated static code success");
                        mMainView.showDialog(false, "");
                        // The updated static codes returned by SetStaticCode are written to the
                        // key through sendEmergencyCodes.
                        bleKey.sendEmergencyCodes(s);
                    }

                    @Override
                    public void onRespFailed(String s)
                    {
                        mMainView.showDialog(false, "");
                        mMainView.showTips(s);
                    }
                });
            }
        });
    }

    @Override
    public void ApplyOffLineToDeviceOpen(final BleKey bleKey, final String LockID,final String offMode)
    {
        DongwuApplication.getExecutorService().execute(new Runnable()
        {
            @Override
            public void run()
            {
                // offMode is sent to the server as given. The local switch below always uses mode
                // "1" in this method, whatever offMode is.
                ServerCtrl.getInstance().ApplyOffLineToDevice(bleKey.getEkeyID(), LockID, offMode, new ICallbackListener<String>()
                {
                    @Override
                    public void onRespSuccess(String s)
                    {
                        mMainView.showTips("set updated static code success");
                        mMainView.showDialog(false, "");
                        // The key is switched to offline mode "1" using the server's response. The
                        // offline code is sent only if that switch returns true; a false result
                        // ends the flow with no further tip.
                        if(bleKey.changeOfflineMode("1",s))
                        {
                            bleKey.sendOfflineCode(s);
                        }
                    }

                    @Override
                    public void onRespFailed(String s)
                    {
                        mMainView.showDialog(false, "");
                        mMainView.showTips(s);
                    }
                });
            }
        });
    }
    @Override
    public void ApplyOffLineToDeviceClose(final BleKey bleKey, final String LockID,final String offMode)
    {
        DongwuApplication.getExecutorService().execute(new Runnable()
        {
            @Override
            public void run()
            {
                ServerCtrl.getInstance().ApplyOffLineToDevice(bleKey.getEkeyID(), LockID, offMode, new ICallbackListener<String>()
                {
                    @Override
                    public void onRespSuccess(String s)
                    {
                        mMainView.showTips("set updated static code success");
                        mMainView.showDialog(false, "");
                        // Mirrors ApplyOffLineToDeviceOpen with mode "0". After a successful
                        // switch, the offline code for LockID is cleared instead of sent.
                        if(bleKey.changeOfflineMode("0",s))
                        {
                            bleKey.clearOfflineCode(LockID);
                        }
                    }

                    @Override
                    public void onRespFailed(String s)
                    {
                        mMainView.showDialog(false, "");
                        mMainView.showTips(s);
                    }
                });
            }
        });
    }
    @Override
    public void ReEnableEKey(final String keyid)
    {
        // keyid is final so the success tip can name the key that was re-enabled.
        mMainModel.ReEnableEKey(keyid, new ICallbackListener<String>()
        {
            @Override
            public void onRespSuccess(String s)
            {
                mMainView.showDialog(false, null);
                mMainView.showTips("enable blekey " + keyid + " success.");
                WorldToast.getInstance().showToast("Enable Success");
            }

            @Override
            public void onRespFailed(String s)
            {
                mMainView.showDialog(false, null);
                mMainView.showDialog(false, "");
                mMainView.showTips(s);
            }
        });
    }

    @Override
    public void ReEnableLock(final String lockid)
    {
        // lockid is final so the success tip can name the lock that was re-enabled.
        mMainModel.ReEnableLock(lockid, new ICallbackListener<String>()
        {
            @Override
            public void onRespSuccess(String s)
            {
                mMainView.showDialog(false, null);
                mMainView.showTips("enable lock  " + lockid + " success.");
                WorldToast.getInstance().showToast("Enable Success");
            }

            @Override
            public void onRespFailed(String s)
            {
                mMainView.showDialog(false, null);
                mMainView.showDialog(false, "");
                mMainView.showTips(s);
            }
        });
    }

    /**
     * The dialog is shown on the calling thread before the request is queued. Each callback closes
     * it. keyMode and timeOver are captured by the anonymous class, so they must stay
     * effectively final.
     */
    @Override
    public void UpLoadKeyParams(final BleKey bleKey,String keyMode,String timeOver)
    {
        mMainView.showTips("upload key params");
        mMainView.showDialog(true,"upload key params");
        DongwuApplication.getExecutorService().execute(new Runnable()
        {
            @Override
            public void run()
            {
                // keyMode and timeOver are sent to the server unchanged. Neither callback uses the
                // response content, apart from adding it to the failure tip.
                ServerCtrl.getInstance().ApplyConfigEKey(bleKey.getEkeyID(), keyMode,timeOver, new ICallbackListener<String>()
                {
                    @Override
                    public void onRespSuccess(String s)
                    {
                        mMainView.showDialog(false, "up load key params");
                        mMainView.showTips("upload key params success!");
                    }

                    @Override
                    public void onRespFailed(String s)
                    {
                        mMainView.showDialog(false, "up load key params");
                        mMainView.showTips("upload key params failed " + s);
                    }
                });

            }
        });
    }

    @Override
    public void GetKeyParams(final BleKey bleKey)
    {
        // As in UpLoadKeyParams, the tip and busy dialog appear on the calling thread before the
        // request is queued, and both callbacks close the dialog.
        mMainView.showTips("get key params");
        mMainView.showDialog(true,"get key params");
        DongwuApplication.getExecutorService().execute(new Runnable()
        {
            @Override
            public void run()
            {
                ServerCtrl.getInstance().GetConfigEKey(bleKey.getEkeyID(), new ICallbackListener<String>()
                {
                    @Override
                    public void onRespSuccess(String s)
                    {
                        mMainView.showDialog(false, "get key params");
                        // The fetched parameters s are not passed to the view; only a success tip
                        // is shown.
                        mMainView.showTips("get key params success!");
                    }

                    @Override
                    public void onRespFailed(String s)
                    {
                        mMainView.showDialog(false, "get key params");
                        mMainView.showTips("get key params failed " + s);
                    }
                });

            }
        });
    }
}
