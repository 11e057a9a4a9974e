/*
 * Sends each lock request to the server on the application's executor, using the lock's device ID.
 * When the server answers, some methods first push the result into the BleW266 object before
 * passing it on: the public key, comm key, OTC key, unlock with a temporary user ID, or sending
 * the OTC. Every method then forwards the untouched result string to the caller's listener. Server
 * failures are passed through as they came. Where a try block wraps the request, an exception
 * thrown while issuing it is logged and reported with a fixed message. initCallBack wires the lock
 * manager's event handler and is separate from the request methods.
 */
package com.dortenex.ontico.ble.ui.BleW266;

import android.util.Log;
import android.content.Context;

import com.belberen.blelibrary.blew266.BleW266;
import com.belberen.blelibrary.blew266.BleW266Mgr;
import com.belberen.networklibrary.util.ICallbackListener;
import com.dortenex.ontico.ble.application.DongwuApplication;
import com.dortenex.ontico.ble.ctrl.ServerCtrl;
import com.dortenex.ontico.ble.devcallback.BleW266CallBack;

public class BleW266Model implements BleW266Contract.IMainModel {

    private final static String LOG_TAG = BleW266Model.class.getSimpleName();

    @Override
    public  void initCallBack(final Context context) {
        BleW266CallBack bleW266CallBack = new BleW266CallBack();
        BleW266Mgr.getInstance().setEventHandler(context,bleW266CallBack);
        BleW266Mgr.getInstance().setScanTimeOut(15*1000);
    }


    @Override
    public void applyCenterPublicKey(final BleW266 lock, final String locktype, final ICallbackListener<String> listener) {

        // Runs the server request off the caller's thread; the listener is called from whatever
        // thread ServerCtrl delivers on.
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                ServerCtrl.getInstance().ApplyCenterPUBKey(lock.getDeviceID(), locktype, new ICallbackListener<String>() {
                    @Override
                    public void onRespSuccess(String result) {

                        // set public key
                        lock.applyPublicKey(result);
                        listener.onRespSuccess(result);
                    }

                    @Override
                    public void onRespFailed(String result) {
                        listener.onRespFailed(result);
                    }
                });
            }
        });

    }

    @Override
    public void applyCommKey(final BleW266 bleW266, final String publickey, final ICallbackListener<String> listener) {
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // This request has no failure-side effect on the lock; only success changes
                    // it, through setCommKey.
                    ServerCtrl.getInstance().ApplyCommKey(bleW266.getDeviceID(), publickey, new ICallbackListener<String>() {
                        @Override
                        public void onRespSuccess(String result) {
                            // set Comm key
                            bleW266.setCommKey(result);
                            listener.onRespSuccess(result);
                        }

                        @Override
                        public void onRespFailed(String result) {

                            listener.onRespFailed(result);
                        }
                    });
                } catch (Exception e) {
                    // The stack trace goes only to the log; the listener gets a fixed text, not
                    // the exception message.
                    Log.e(LOG_TAG, "applyCommKey failed", e);
                    listener.onRespFailed("exception check the log!");
                }
            }
        });

    }

    @Override
    public void applyOTCKey(final BleW266 bleW266, final ICallbackListener<String> listener) {
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerCtrl.getInstance().ApplyOTCKey(bleW266.getDeviceID(), new ICallbackListener<String>() {
                        @Override
                        public void onRespSuccess(String result) {
                            // set otc key
                            bleW266.setOTCKey(result);
                            listener.onRespSuccess(result);
                        }

                        @Override
                        public void onRespFailed(String result) {
                            listener.onRespFailed(result);
                        }
                    });
                } catch (Exception e) {
                    Log.e(LOG_TAG, "applyOTCKey failed", e);
                    listener.onRespFailed("exception check the log!");
                }

            }
        });
    }

    @Override
    public void startUnLock(final BleW266 bleW266, final int timeout, final String lockseq, final ICallbackListener<String> listener) {

        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The server issues a temporary user ID for this device and lockseq.
                    ServerCtrl.getInstance().ApplyTmpUserID(bleW266.getDeviceID(),lockseq, new ICallbackListener<String>() {
                        @Override
                        public void onRespSuccess(String result) {
                            // The whole server result string goes to the lock together with the
                            // caller's timeout. The presenter parses the same string as JSON with
                            // a TmpUserID field, so it reaches the lock in that JSON form.
                            bleW266.startUnLock(result,timeout);
                            listener.onRespSuccess(result);
                        }
                        @Override
                        public void onRespFailed(String result) {
                            listener.onRespFailed(result);
                        }
                    });

                } catch (Exception e) {
                    Log.e(LOG_TAG, "startUnLock failed", e);
                    listener.onRespFailed("exception check the log!");
                }

            }
        });
    }

    @Override
    public void ApplyBleLockOTC(final BleW266 bleW266, final String RandomKey, final String ver, final ICallbackListener<String> listener) {
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerCtrl.getInstance().ApplyBleLockOTC(bleW266.getDeviceID(), RandomKey, ver, new ICallbackListener<String>() {
                        @Override
                        public void onRespSuccess(String result) {

                            // The OTC reply is sent to the lock before the listener is told,
                            // mirroring the key methods above.
                            bleW266.sendOTC(result);
                            listener.onRespSuccess(result);
                        }

                        @Override
                        public void onRespFailed(String result) {
                            listener.onRespFailed(result);
                        }
                    });
                } catch (Exception e) {

                    Log.e(LOG_TAG, "ApplyBleLockOTC failed", e);
                    listener.onRespFailed("exception check the log!");
                }

            }
        });

    }

    @Override
    public void checkCloseCode(final BleW266 bleW266, final String closecode, final ICallbackListener<String> listener ) {
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The lock's voltage goes into the close-code check as a string, built by
                    // concatenating it with an empty string.
                    ServerCtrl.getInstance().CheckCloseCode(bleW266.getDeviceID(), closecode,""+bleW266.getVoltage(), new ICallbackListener<String>() {
                        @Override
                        public void onRespSuccess(String result) {


                            // A close-code check leaves the lock as it is; the result is only
                            // forwarded.
                            listener.onRespSuccess(result);
                        }

                        @Override
                        public void onRespFailed(String result) {

                            listener.onRespFailed(result);
                        }
                    });
                } catch (Exception e) {
                    Log.e(LOG_TAG, "checkCloseCode failed", e);
                    listener.onRespFailed("exception check the log!");
                }

            }
        });
    }

    @Override
    public void applyBleLockPrevIssueOTC(final BleW266 bleW266,final  String date,final int count,
                                         final String lockseq, final ICallbackListener<String> listener) {

        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Read inside the worker so that an exception from getDeviceID is caught below
                    // and reported as a failure.
                    String deviceId =bleW266.getDeviceID();

                    // The request carries the date and lockseq; the result is forwarded without
                    // touching the lock, because the presenter stores it.
                    ServerCtrl.getInstance().ApplyBleLockPrevIssueOTC(deviceId, date,lockseq, new ICallbackListener<String>() {
                        @Override
                        public void onRespSuccess(String result) {

                            listener.onRespSuccess(result);
                        }

                        @Override
                        public void onRespFailed(String result) {
                            listener.onRespFailed(result);
                        }
                    });
                } catch (Exception e) {
                    Log.e(LOG_TAG, "applyBleLockPrevIssueOTC failed", e);
                    listener.onRespFailed("exception check the log!");
                }

            }
        });

    }

    @Override
    public void setParam(final BleW266 bleW266, String param, ICallbackListener<String> listener) {
    }


}
