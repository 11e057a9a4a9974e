/*
 * Turns user actions on a BleB266 lock into model requests, direct lock calls or its own
 * ServerCtrl calls, and turns their results into dialog and tip updates on the attached view.
 * attachView stores the view and creates a new BleB266Model, so it must run before anything that
 * reaches mMainView or mMainModel. Key, OTC and unlock flows go through the model, which updates
 * the lock before the callbacks here parse the reply as JSON. getParam and the four-argument
 * setParam instead call ServerCtrl on the shared executor themselves. Callbacks use mMainView with
 * no null check, so a view must stay attached while requests are pending.
 */
package com.dortenex.ontico.ble.ui.BleB266;

import android.content.Context;

import com.belberen.blelibrary.bleb266.BleB266;
import com.belberen.networklibrary.util.ICallbackListener;
import com.dortenex.ontico.ble.application.DongwuApplication;
import com.dortenex.ontico.ble.ctrl.ServerCtrl;
import com.dortenex.ontico.ble.data.ParamObj;
import com.dortenex.ontico.ble.db.DBManager;
import com.dortenex.ontico.ble.db.PreUnLockInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.json.JSONTokener;

public class BleB266Presenter implements BleB266Contract.IMainPresenter {

    private final String LOG_TAG = "BleB266Presenter";
    public BleB266Contract.IMainView mMainView;
    public BleB266Contract.IMainModel mMainModel;
    /**
     * Static, so one flag is shared by every presenter instance. updateCommeyKey sets it to true,
     * and nothing in this class sets it back.
     */
    public static boolean isUpdateCommkey = false;

    public BleB266Presenter() {

    }

    /**
     * Calling this again replaces both the view and the model, so requests already sent keep the
     * old model.
     */
    @Override
    public void attachView(BleB266Contract.IMainView view) {

        mMainView = view;
        mMainModel = new BleB266Model();
    }

    /**
     * Only the view is cleared; mMainModel is kept until a later attachView replaces it.
     */
    @Override
    public void dettachView() {
        mMainView = null;
    }

    @Override
    public void initCallBack(Context ctx) {
        mMainModel.initCallBack(ctx);
    }

    /**
     * Sets the ID on the lock object only; no server request or view update follows.
     */
    @Override
    public void changeLockID(BleB266 lock, long lockID) {
        lock.setLockID(lockID);
    }

    /**
     * Only the failure path closes the progress dialog. On success a tip is shown, and the model
     * has already applied the key to the lock.
     */
    @Override
    public void applyCenterPublicKey(BleB266 lock, String locktype) {
        mMainModel.applyCenterPublicKey(lock,locktype, new ICallbackListener<String>() {
            @Override
            public void onRespSuccess(String result) {
                mMainView.showTips("server get publicKey success!");
            }

            @Override
            public void onRespFailed(String result) {
                mMainView.showDialog(false, null);
                mMainView.showTips("server get publicKey failed " + result);
            }
        });
    }

    /**
     * Success needs no UI step because the model has already stored the comm key on the lock. Only
     * failures produce a tip, and no dialog is closed.
     */
    @Override
    public void applyCommKey(BleB266 lock, String publicKey) {
        mMainModel.applyCommKey(lock, publicKey, new ICallbackListener<String>() {
            @Override
            public void onRespSuccess(String result) {

            }

            @Override
            public void onRespFailed(String result) {

                mMainView.showTips("server get the commkey failed " + result);
            }
        });
    }

    /**
     * As with applyCommKey, success is silent because the model has already set the OTC key, but a
     * failure here also closes the dialog.
     */
    @Override
    public void applyOTCKey(BleB266 lock) {
        mMainModel.applyOTCKey(lock, new ICallbackListener<String>() {
            @Override
            public void onRespSuccess(String result) {

            }

            @Override
            public void onRespFailed(String result) {
                mMainView.showDialog(false, null);
                mMainView.showTips("server get otc key failed " + result);
            }
        });
    }

    /**
     * Bypasses the model and sends the four values to ServerCtrl.ApplyConfigLock on the shared
     * executor. The dialog opened first is closed with an empty tag on success, on failure and
     * when the request throws.
     */
    @Override
    public void setParam(BleB266 lock, String DoorsNum, String BLEBROMODE, String MultLOCKMODE, String MultLOCKGAP) {
        mMainView.showDialog(true, "set param,pls wait");
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerCtrl.getInstance().ApplyConfigLock(lock.getDeviceID(),DoorsNum, BLEBROMODE, MultLOCKMODE, MultLOCKGAP, new ICallbackListener<String>() {
                        @Override
                        public void onRespSuccess(String result) {
                            mMainView.showTips("set param success!");
                            mMainView.showDialog(false, "");
                        }

                        @Override
                        public void onRespFailed(String result) {
                            mMainView.showTips("set param failed " + result);
                            mMainView.showDialog(false, "");
                        }
                    });
                }catch (Exception e)
                {
                    mMainView.showTips("set param failed exception check the log");
                    mMainView.showDialog(false, "");
                }
            }
        });
    }

    /**
     * Writes the five values straight to the lock on the calling thread, with no server step; the
     * dialog opened here is not closed by this method.
     */
    @Override
    public void setParam(BleB266 lock, String doorsNum, String bleBroMode, String multLockMode, String multLockGap, String fixedDisable) {
        mMainView.showDialog(true, "set param,pls wait");
        lock.setParam(doorsNum, bleBroMode, multLockMode, multLockGap, fixedDisable);
    }

    /**
     * Fetches the values through ServerCtrl.GetConfigLock on the shared executor. The dialog is
     * closed before parsing, so it closes even when parsing fails.
     */
    @Override
    public void getParam(BleB266 lock,String method) {
        mMainView.showDialog(true, "get param,pls wait");
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {

                    ServerCtrl.getInstance().GetConfigLock(lock.getDeviceID(), new ICallbackListener<String>() {
                        @Override
                        public void onRespSuccess(String result) {
                            mMainView.showTips("get param success!");
                            mMainView.showDialog(false, "");
                            // nextValue is cast to JSONObject, so a reply that is not a JSON
                            // object throws here. A failure tip then follows the success tip and
                            // getParamResult is not called.
                            // optString returns "" for a missing key.
                            try{
                                // For a reply {"DoorsNum":"2"}, the ParamObj gets "2" as its door
                                // count and empty strings for the three other fields.
                                ParamObj obj = new ParamObj();
                                JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();
                                obj.setDoorsNum(jsonObject.optString("DoorsNum"));
                                obj.setBlebromode(jsonObject.optString("BLEBROMODE"));
                                obj.setMultilockmode(jsonObject.optString("MultLOCKMODE"));
                                obj.setMultilockgap(jsonObject.optString("MultLOCKGAP"));

                                mMainView.getParamResult(obj,method);
                            }catch (Exception e)
                            {
                                mMainView.showTips("get param failed exception check the log");
                            }
                        }

                        @Override
                        public void onRespFailed(String result) {
                            mMainView.showTips("get param failed " + result);
                            mMainView.showDialog(false, "");
                        }
                    });
                }catch (Exception e) {
                    mMainView.showTips("get param failed exception check the log");
                    mMainView.showDialog(false, "");
                }
            }
        });
    }

    /**
     * The model has already started the unlock on the lock when this callback runs; the reply is
     * parsed only to show TmpUserID. A reply {"TmpUserID":"7"} shows "Send TmpUserID 7,Waiting
     * Random Code !". A reply that is not a JSON object ends in the empty catch, so no tip
     * appears.
     */
    @Override
    public void startUnLock(BleB266 lock, int timeout, String lockSeq) {
        mMainModel.startUnLock(lock, timeout, lockSeq, new ICallbackListener<String>() {
            @Override
            public void onRespSuccess(String result) {
                try
                {
                    JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();
                    jsonObject.optString("LockID");
                    String tmpuserid = jsonObject.optString("TmpUserID");
                    jsonObject.optString("OpenLogID");
                    mMainView.showTips("Send TmpUserID " + tmpuserid + ",Waiting Random Code !");
                }catch (Exception e)
                {

                }
            }

            @Override
            public void onRespFailed(String result) {
                mMainView.showTips("server apply tmp usr id failed " + result);
            }
        });
    }

    /**
     * isRecovery changes only the tip text. With OTCCode "123456", a normal unlock shows "Sending
     * OTCCode 123456,Waiting CloseCode...", while a recovery shows just "Sending OTCCode 123456".
     * The code then goes to showOTCCode with the lock's MAC address.
     */
    @Override
    public void applyOTC(BleB266 lock, String random, String ver, boolean isRecovery) {
        mMainModel.ApplyBleLockOTC(lock, random, ver, new ICallbackListener<String>() {
            @Override
            public void onRespSuccess(String result) {
                try
                {
                    String otcCode;
                    JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();
                    otcCode = jsonObject.optString("OTCCode");
                    if(isRecovery)
                    {
                        mMainView.showTips("Sending OTCCode " + otcCode);
                    }else
                    {
                        mMainView.showTips("Sending OTCCode " + otcCode + ",Waiting CloseCode...");
                    }
                    mMainView.showOTCCode(lock.getMacAddress(),otcCode);
                }catch (Exception e)
                {
                    mMainView.showTips("applyOTC failed exception check the log!");
                }
            }

            @Override
            public void onRespFailed(String result) {
                mMainView.showTips("Server Apply OTCCode failed " + result);
            }
        });
    }

    /**
     * Reports the check only as a tip; the reply text is shown on failure and ignored on success.
     */
    @Override
    public void checkCloseCode(BleB266 lock, String closeCode) {
        mMainModel.checkCloseCode(lock, closeCode, new ICallbackListener<String>() {
            @Override
            public void onRespSuccess(String result) {
                mMainView.showTips("Check the Closecode Success！");
            }

            @Override
            public void onRespFailed(String result) {
                mMainView.showTips("Check the Closecode failed " + result);
            }
        });
    }

    @Override
    public void applyBleLockPrevIssueOTC(BleB266 lock, int issuecount, String lockseq) {
        // The date is captured once, in the default time zone, and reused for the request and for
        // the stored ValidDate, so the two agree even if the reply arrives on a later day.
        final String date = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
        mMainModel.applyBleLockPrevIssueOTC(lock, date, issuecount, lockseq, new ICallbackListener<String>() {
            @Override
            public void onRespSuccess(String result) {
                mMainView.showDialog(false, null);
                mMainView.showTips("Get Pre OTCCode Info Success! ");
                PreUnLockInfo preunlockinfo = new PreUnLockInfo();
                // Integer.parseInt throws NumberFormatException when the device ID is not a
                // decimal int in range, and the record is then neither deleted nor added. Parsing
                // also drops leading zeros, so device ID "0123" becomes lock ID 123 and key "123".
                preunlockinfo.setLockID(Integer.parseInt(lock.getDeviceID()));
                preunlockinfo.setValidDate(date);
                preunlockinfo.setData(result);
                mMainView.showTips(result);
                // The delete call comes first, with the same lock ID the new record carries, and
                // the add follows; the stored data is the raw reply string.
                DBManager.getInstance().deletePreUnLockInfo(preunlockinfo.getLockID() + "");
                DBManager.getInstance().addPreUnLockInfo(preunlockinfo);
            }

            @Override
            public void onRespFailed(String result) {
                mMainView.showDialog(false, null);
                mMainView.showTips("Send the Pre OTCCode failed " + result);
            }
        });
    }

    /**
     * Sets the shared flag before the request starts, then reuses applyCenterPublicKey with lock
     * type "1", so that method's tips and dialog handling apply here too.
     */
    @Override
    public void updateCommeyKey(BleB266 lock) {
        isUpdateCommkey = true;
        applyCenterPublicKey(lock,"1");
    }

    /**
     * Goes straight to the lock; neither the view nor the model is used.
     */
    @Override
    public void getStatus(BleB266 lock) {
        lock.getStatus();
    }

    /**
     * Same parsing, tips and silent catch as startUnLock; the model has already started the
     * recovery on the lock when this runs.
     */
    @Override
    public void startRecovery(BleB266 lock, int timeout, String lockSeq) {
        mMainModel.startRecovery(lock, timeout, lockSeq, new ICallbackListener<String>() {
            @Override
            public void onRespSuccess(String result) {
                try
                {
                    JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();
                    jsonObject.optString("LockID");
                    String tmpuserid = jsonObject.optString("TmpUserID");
                    jsonObject.optString("OpenLogID");
                    mMainView.showTips("Send TmpUserID " + tmpuserid + ",Waiting Random Code !");
                }catch (Exception e)
                {

                }
            }

            @Override
            public void onRespFailed(String result) {
                mMainView.showTips("server apply tmp usr id failed " + result);
            }
        });
    }

    /**
     * Like checkCloseCode, but for the recovery code; results become tips only.
     */
    @Override
    public void checkRecoveryCode(BleB266 lock, String closeCode) {
        mMainModel.checkRecoveryCode(lock, closeCode, new ICallbackListener<String>() {
            @Override
            public void onRespSuccess(String result) {
                mMainView.showTips("Check the RecoveryCode Success！");
            }

            @Override
            public void onRespFailed(String result) {
                mMainView.showTips("Check the RecoveryCode failed " + result);
            }
        });
    }
}
