/*
 * Connects the lock screen's view to the model and turns each server result into tips, busy-dialog
 * changes or view callbacks. Most actions delegate to BleW266Model, which updates the lock.
 * setParam and getParam call ServerCtrl directly on the application executor and manage the busy
 * dialog on every path. The pre-issued OTC result is saved in the local database, replacing any
 * earlier record for that lock. attachView must run before anything that uses the model. The
 * static isUpdateCommkey flag is state that instances share and other classes can read.
 */
package com.dortenex.ontico.ble.ui.BleW266;

import android.content.Context;

import com.belberen.blelibrary.blew266.BleW266;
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

public class BleW266Presenter  implements BleW266Contract.IMainPresenter {

    private final static String TAG = BleW266Presenter.class.getSimpleName();

    /**
     * Public and static, so it is shared by every presenter instance. updateCommeyKey sets it to
     * true just before requesting the public key, and nothing in this class clears it.
     */
    public static boolean isUpdateCommkey = false;

    public BleW266Contract.IMainModel mMainModel;
    public BleW266Contract.IMainView mMainView;

    /**
     * Creates a new model on each attach. Calling initCallBack or any model-backed method before
     * attachView hits a null mMainModel and throws NullPointerException.
     */
    public  void attachView(BleW266Contract.IMainView v) {
            mMainView = v;
            mMainModel = new BleW266Model();
    }

    /**
     * release
     */

    public  void dettachView() {
        // Only the view reference is dropped; the model stays for a later attach.
        mMainView = null;
    }


    @Override
    public void initCallBack(final Context context){

        mMainModel.initCallBack(context);
    }

    @Override
    public void changeLockID(BleW266 lock,long lockid) {
        // Sets the lock ID on the lock object directly, with no server request.
        lock.setLockID(lockid);
    }

    @Override
    public void applyCenterPublicKey(BleW266 lock,String locktype){

        mMainModel.applyCenterPublicKey(lock,locktype, new ICallbackListener<String>() {
            @Override
            public void onRespSuccess(String result) {
                mMainView.showTips("server get publicKey success!");
            }

            @Override
            public void onRespFailed(String result) {
                // Only failure hides the busy dialog here; success just shows a tip.
                mMainView.showDialog(false,null);
                mMainView.showTips("server get publicKey failed "+result);
            }
        });
    }

    @Override
    public void applyCommKey(BleW266 lock,String publickey){
        mMainModel.applyCommKey(lock,publickey, new ICallbackListener<String>() {
            // Empty because the model has already stored the comm key on the lock before this
            // runs.
            @Override
            public void onRespSuccess(String result) {

            }

            @Override
            public void onRespFailed(String result) {
                mMainView.showTips("server get the commkey failed "+result);
            }
        });
    }

    @Override
    public void applyOTCKey(BleW266 lock){
        mMainModel.applyOTCKey(lock, new ICallbackListener<String>() {
            @Override
            public void onRespSuccess(String result) {

            }

            @Override
            public void onRespFailed(String result) {
                mMainView.showDialog(false,null);
                mMainView.showTips("server get otc key failed "+result);
            }
        });
    }


    @Override
    public void setParam(final BleW266 lock, final String DoorsNum, final String BLEBROMODE, final String MultLOCKMODE, final String MultLOCKGAP){
        // The busy dialog opens before the background work. Success, failure and the exception
        // path each close it with showDialog(false, "").
        mMainView.showDialog(true,"set param,pls wait");
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerCtrl.getInstance().ApplyConfigLock(lock.getDeviceID(), DoorsNum, BLEBROMODE, MultLOCKMODE, MultLOCKGAP, new ICallbackListener<String>() {
                        @Override
                        public void onRespSuccess(String result) {
                            mMainView.showTips("set param success!");
                            mMainView.showDialog(false,"");
                        }

                        @Override
                        public void onRespFailed(String result) {

                            mMainView.showTips("set param failed "+result);
                            mMainView.showDialog(false,"");
                        }
                    });
                } catch (Exception e) {
                    mMainView.showTips("set param failed exception check the log");
                    mMainView.showDialog(false,"");
                }

            }
        });
    }

    @Override
    public void getParam(final BleW266 lock,final String method){
        // The busy dialog opens here; success closes it before parsing, and failure and exceptions
        // each close it too.
        mMainView.showDialog(true,"get param,pls wait");
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {

                try {
                    ServerCtrl.getInstance().GetConfigLock(lock.getDeviceID(), new ICallbackListener<String>() {
                        @Override
                        public void onRespSuccess(String result) {
                            mMainView.showTips("get param success!");
                            mMainView.showDialog(false,"");
                            // If the result is not a JSON object, the parse or the cast throws and
                            // getParamResult is skipped and a failure tip follows the success tip.
                            try {
                                ParamObj obj = new ParamObj();
                                JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();
                                // optString returns an empty string for a missing key. For
                                // example, a reply of {"DoorsNum":"2"} gives DoorsNum "2" and
                                // leaves the other three fields empty.
                                obj.setDoorsNum(jsonObject.optString("DoorsNum"));
                                obj.setBlebromode(jsonObject.optString("BLEBROMODE"));
                                obj.setMultilockmode(jsonObject.optString("MultLOCKMODE"));
                                obj.setMultilockgap(jsonObject.optString("MultLOCKGAP"));

                                // method is handed back unchanged so the view can tell which
                                // caller asked for the parameters.
                                mMainView.getParamResult(obj,method);
                            }catch (Exception e){
                                mMainView.showTips("get param failed exception check the log");
                            }
                        }

                        @Override
                        public void onRespFailed(String result) {

                            mMainView.showTips("get param failed "+result);
                            mMainView.showDialog(false,"");
                        }
                    });
                } catch (Exception e) {
                    mMainView.showTips("get param failed exception check the log");
                    mMainView.showDialog(false,"");
                }
            }
        });
    }

    @Override
    public void startUnLock(BleW266 lock,int timeout,String lockseq) {
        mMainModel.startUnLock(lock,timeout,lockseq, new ICallbackListener<String>() {
            @Override
            public void onRespSuccess(String result) {
                try {
                    // Only TmpUserID reaches the tip. If the result is not a JSON object, the
                    // exception is caught and no tip appears.
                    JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();
                    String lockid = jsonObject.optString("LockID");
                    String tmpId = jsonObject.optString("TmpUserID");
                    String logid = jsonObject.optString("OpenLogID");

                    mMainView.showTips("Send TmpUserID " + tmpId + ",Waiting Random Code !");
                }catch (Exception e){

                }
            }

            @Override
            public void onRespFailed(String result) {
                mMainView.showTips("server apply tmp usr id failed "+result);
            }
        });
    }

    @Override
    public void applyOTC(BleW266 lock, String Random, String ver) {

        mMainModel.ApplyBleLockOTC(lock,Random, ver, new ICallbackListener<String>() {
            @Override
            public void onRespSuccess(String result) {
                try {
                    JSONObject subJsonObj = (JSONObject) new JSONTokener(result).nextValue();
                    // The OTC code is shown twice: as a tip, and to the view keyed by this lock's
                    // MAC address.
                    String str_otc = subJsonObj.optString("OTCCode");
                    mMainView.showTips("Sending OTCCode " + str_otc + ",Waiting CloseCode...");
                    mMainView.showOTCCode(lock.getMacAddress(),str_otc);
                }catch (Exception e){
                    mMainView.showTips("applyOTC failed exception check the log!");
                }

            }

            @Override
            public void onRespFailed(String result) {

                mMainView.showTips("Server Apply OTCCode failed "+result);
            }
        });
    }

    @Override
    public void checkCloseCode(BleW266 lock,String closecode) {

        mMainModel.checkCloseCode(lock,closecode, new ICallbackListener<String>() {
            @Override
            public void onRespSuccess(String result) {

                // The success result is not shown; only a fixed message is.
                mMainView.showTips("Check the Closecode Success！");
            }

            @Override
            public void onRespFailed(String result) {

                mMainView.showTips("Check the Closecode failed "+result);
            }
        });
    }

    @Override
    public void applyBleLockPrevIssueOTC(BleW266 lock, int count, final String lockseq) {

        // Today's date as eight digits, year then month then day, in the default time zone. It is
        // computed once so that the date sent to the server and the date stored below are the
        // same.
        final String date = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
        mMainModel.applyBleLockPrevIssueOTC(lock,date,count,lockseq, new ICallbackListener<String>() {
            @Override
            public void onRespSuccess(String result) {

                mMainView.showDialog(false,null);
                mMainView.showTips("Get Pre OTCCode Info Success! ");
                PreUnLockInfo info = new PreUnLockInfo();
                // A device ID that is not a decimal int makes parseInt throw NumberFormatException
                // inside this callback, which nothing here catches, so nothing would be stored.
                info.setLockID(Integer.parseInt(lock.getDeviceID()));
                info.setValidDate(date);
                info.setData(result);
                mMainView.showTips(result);
                // Deleting the record for this lock ID before adding one keeps the stored pre-OTC
                // data for a lock to the latest reply. The ID is turned back into a string by
                // concatenation.
                DBManager.getInstance().deletePreUnLockInfo(info.getLockID()+"");
                DBManager.getInstance().addPreUnLockInfo(info);
            }

            @Override
            public void onRespFailed(String result) {

                mMainView.showDialog(false,null);
                mMainView.showTips("Send the Pre OTCCode failed "+result);
            }
        });
    }

    @Override
    public void updateCommeyKey(BleW266 lock) {
        isUpdateCommkey = true;
        // The flag is set before the request starts, and the request always uses lock type "1".
        applyCenterPublicKey(lock,"1");
    }

    @Override
    public void getStatus(BleW266 lock) {
        // Only asks the lock for its status; any reply comes back outside this presenter.
        lock.getStatus();
    }
}
