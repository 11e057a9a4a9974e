/*
 * Declares the three roles for one lock screen. The presenter takes user actions on a BleB266
 * lock. The view only receives display updates. The model's calls report back through
 * ICallbackListener<String>. Presenter methods return nothing and take no listener, so their
 * outcomes reach the user only through IMainView calls. The model variants add that listener, and
 * one of them also takes a date that the presenter supplies.
 */
package com.dortenex.ontico.ble.ui.BleB266;

import android.content.Context;

import com.belberen.blelibrary.bleb266.BleB266;
import com.belberen.networklibrary.util.ICallbackListener;
import com.dortenex.ontico.ble.data.ParamObj;

public interface BleB266Contract {

    /**
     * In BleB266Presenter, attachView also creates the model, so it must precede the other calls.
     * The exceptions are changeLockID and getStatus, which touch only the lock.
     */
    interface IMainPresenter {

        void attachView(IMainView view);
        void dettachView();

        void initCallBack(Context ctx);
        void changeLockID(BleB266 lock, long lockID);
        void applyCenterPublicKey(BleB266 lock, String locktype);
        void applyCommKey(BleB266 lock, String publicKey);
        void applyOTCKey(BleB266 lock);
        void startUnLock(BleB266 lock, int timeout, String lockSeq);
        void applyOTC(BleB266 lock,String random, String ver, boolean isRecovery);
        void checkCloseCode(BleB266 lock, String closeCode);
        void setParam(BleB266 lock, String DoorsNum, String BLEBROMODE, String MultLOCKMODE, String MultLOCKGAP);
        void setParam(BleB266 lock, String DoorsNum, String BLEBROMODE, String MultLOCKMODE, String MultLOCKGAP,String DisableLEDAlarm);
        /**
         * The method string comes back unchanged as the second argument of getParamResult, which
         * lets the view match a result to its request.
         */
        void getParam(BleB266 lock,String method);
        void getStatus(BleB266 lock);
        void applyBleLockPrevIssueOTC(BleB266 lock, int issuecount, String lockseq);
        void updateCommeyKey(BleB266 lock);
        void startRecovery(BleB266 lock, int timeout, String lockSeq);
        void checkRecoveryCode(BleB266 lock, String closeCode);
    }

    interface IMainView {

        void showDialog(boolean show, String tag);
        void showTips(String tips);
        void bleConnected(boolean isConnected, String macAddress);
        void showOTCCode(String macAddress, String OTCCode);
        void notifyBleStatus(String macAddress, boolean isConnected);
        void getParamResult(ParamObj obj, String method);
        void showPreOtc(String macAddress, String OTCCode);
        void changeLockIdReply();
    }

    interface IMainModel {

        void initCallBack(Context ctx);
        void applyCenterPublicKey(BleB266 lock, String locktype, ICallbackListener<String> listener);
        void applyCommKey(BleB266 lock, String publicKey, ICallbackListener<String> listener);
        void applyOTCKey(BleB266 lock, ICallbackListener<String> listener);
        void setParam(BleB266 lock, String param, ICallbackListener<String> listener);
        void setParam(BleB266 lock, String DoorsNum, String BLEBROMODE, String MultLOCKMODE, String MultLOCKGAP,String DisableLEDAlarm, ICallbackListener<String> listener);
        void startUnLock(BleB266 lock , int timeout, String lockSeq, ICallbackListener<String> listener);
        void ApplyBleLockOTC(BleB266 lock, String random, String ver, ICallbackListener<String> listener);
        void checkCloseCode(BleB266 lock, String closeCode, ICallbackListener<String> listener);
        /**
         * The date argument is filled by the presenter with the current day as eight digits in
         * yyyyMMdd form.
         */
        void applyBleLockPrevIssueOTC(BleB266 lock, String date, int issuecount, String lockseq, ICallbackListener<String> listener);
        void startRecovery(BleB266 lock, int timeout, String lockSeq, ICallbackListener<String> listener);
        void checkRecoveryCode(BleB266 lock, String closeCode, ICallbackListener<String> listener);
    }
}
