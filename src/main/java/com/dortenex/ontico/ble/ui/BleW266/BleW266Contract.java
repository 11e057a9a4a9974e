/*
 * Declares the three roles of a model-view-presenter split for one BleW266 lock screen. The
 * presenter takes user actions, hands server work to the model, and reports outcomes to the view.
 * The model reports back through an ICallbackListener that carries a String result on success or
 * failure. The view only receives display calls: tips, a busy dialog, connection state, one-time
 * codes and parsed parameters.
 */
package com.dortenex.ontico.ble.ui.BleW266;

import android.content.Context;

import com.belberen.blelibrary.blew266.BleW266;
import com.belberen.networklibrary.util.ICallbackListener;
import com.dortenex.ontico.ble.data.ParamObj;

public interface BleW266Contract {

    /**
     * Each request method takes the lock and a listener; the result string goes to onRespSuccess
     * or onRespFailed instead of being returned.
     */
    interface IMainModel {

        void initCallBack(Context context);

        void applyCenterPublicKey(BleW266 lock, String locktype, ICallbackListener<String> listener);

        void applyCommKey(BleW266 lock, String publickey, ICallbackListener<String> listener);

        void applyOTCKey(BleW266 lock,ICallbackListener<String> listener);

        void ApplyBleLockOTC(BleW266 lock, String RandomKey, String ver,ICallbackListener<String> listener);

        void startUnLock(BleW266 lock,int timeout,String lockseq,ICallbackListener<String> listener);

        void checkCloseCode(BleW266 lock,String closecode,ICallbackListener<String> listener);

        /**
         * The model takes an explicit date, while the presenter's matching method takes none, so
         * the presenter must supply the date itself.
         */
        void applyBleLockPrevIssueOTC(BleW266 lock,String date, int count, String lockseq,ICallbackListener<String> listener);

        void setParam(BleW266 lock,String param,ICallbackListener<String> listener);
    }

    /**
     * Display callbacks keyed by MAC address where a screen can hold more than one lock.
     */
    interface IMainView {
        void notifyBleStatus(String mac, boolean isconnected );

        void showTips( String str );

        void showDialog(boolean showDiaLog,String str);

        void showOTCCode(String mac, String OTCCode);

        void showPreOtc(String mac, String preOtcStr);

        void bleConnected(boolean isconnected,String mac);

        void getParamResult(ParamObj obj,String method);

        void changeLockIdReply();

    }

    /**
     * attachView comes first in the expected call order, ahead of any request; the listeners are
     * hidden from the view, and results reach it through IMainView.
     */
    interface IMainPresenter {
        void attachView( IMainView view );

        void dettachView();

        void initCallBack(final Context context);

        void applyCenterPublicKey(BleW266 lock,String locktype);

        void applyCommKey(BleW266 lock,String publickey);

        void applyOTCKey(BleW266 lock);

        void startUnLock(BleW266 bleW266lock,int timeout,String lockseq);

        void applyOTC(BleW266 lock,String Random, String ver);

        void applyBleLockPrevIssueOTC(BleW266 lock, int count, String lockseq);

        void checkCloseCode(BleW266 lock,String closecode);

        void setParam(BleW266 lock,String DoorsNum, String BLEBROMODE, String MultLOCKMODE, String MultLOCKGAP);

        void getParam(BleW266 lock,String method);

        void updateCommeyKey(BleW266 lock);

        void getStatus(BleW266 lock);

        void changeLockID(BleW266 lock,long lockid);

    }

}
