/*
 * Runs the lock's server requests on the shared executor from DongwuApplication and feeds their
 * replies into the BleB266 object before telling the caller. Most methods submit a Runnable and
 * return at once. Inside it, they call a ServerCtrl singleton method keyed by the lock's device
 * ID. On success, most of them first hand the reply to the lock (public key, comm key, OTC key,
 * temporary user ID or OTC) and only then call the listener, so the listener sees the lock already
 * updated. Failure replies are passed on unchanged. In most methods, an exception thrown while
 * making the request is logged and reported as a failure with a fixed text.
 */
package com.dortenex.ontico.ble.ui.BleB266;

import android.content.Context;
import android.util.Log;

import com.belberen.blelibrary.bleb266.BleB266;
import com.belberen.blelibrary.bleb266.BleB266Mgr;
import com.belberen.blelibrary.log.LogEx;
import com.belberen.networklibrary.util.ICallbackListener;
import com.dortenex.ontico.ble.application.DongwuApplication;
import com.dortenex.ontico.ble.ctrl.ServerCtrl;
import com.dortenex.ontico.ble.devcallback.BleB266CallBack;

public class BleB266Model implements BleB266Contract.IMainModel {

    private final String LOG_TAG = "BleB266Model";
    public BleB266Model( ) {

    }

    /**
     * Each call builds a new BleB266CallBack, registers it with the BleB266Mgr singleton for the
     * given context, and passes the scan timeout value 15000 to the same manager.
     */
    @Override
    public void initCallBack(Context ctx) {

        BleB266CallBack blecb = new BleB266CallBack();
        BleB266Mgr.getInstance().setEventHandler(ctx, blecb);
        BleB266Mgr.getInstance().setScanTimeOut(15000);
    }

    /**
     * On success the reply goes into lock.applyPublicKey before the listener hears it. This method
     * has no catch around the request, so an exception thrown by it escapes run() on the executor
     * thread and the listener gets no callback.
     */
    @Override
    public void applyCenterPublicKey(BleB266 lock, String locktype, ICallbackListener<String> listener) {
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                ServerCtrl.getInstance().ApplyCenterPUBKey(lock.getDeviceID(),locktype, new ICallbackListener<String>() {
                    @Override
                    public void onRespSuccess(String result) {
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

    /**
     * Same shape as applyCenterPublicKey, but the reply is stored with setCommKey, and an
     * exception from the request is caught.
     */
    @Override
    public void applyCommKey(BleB266 bleB266, String publicKey, ICallbackListener<String> listener) {
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerCtrl.getInstance().ApplyCommKey(bleB266.getDeviceID(),publicKey, new ICallbackListener<String>() {
                        @Override
                        public void onRespSuccess(String result) {
                            bleB266.setCommKey(result);
                            listener.onRespSuccess(result);
                        }

                        @Override
                        public void onRespFailed(String result) {
                            listener.onRespFailed(result);
                        }
                    });
                } catch (Exception e) {
                    // The exception details stay in the log under LOG_TAG; the listener only ever
                    // receives the fixed message string.
                    Log.e(LOG_TAG, "applyCommKey failed", e);
                    listener.onRespFailed("exception check the log!");
                }
            }
        });
    }

    /**
     * Stores the reply as the lock's OTC key through setOTCKey, then forwards the same string.
     */
    @Override
    public void applyOTCKey(BleB266 bleB266, ICallbackListener<String> listener) {
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerCtrl.getInstance().ApplyOTCKey(bleB266.getDeviceID(), new ICallbackListener<String>() {
                        @Override
                        public void onRespSuccess(String result) {
                            bleB266.setOTCKey(result);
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

    /**
     * Writes the five values to the lock from an executor thread. No server request is made, and
     * the listener passed in is never called.
     */
    @Override
    public void setParam(BleB266 bleB266, String Para_DoorsNum, String Para_BLE_BRO_MODE, String Para_MultLOCK_MODE, String Para_MultLOCK_GAP, String Para_Fixed_Disable, ICallbackListener<String> listener) {

        LogEx.d(LOG_TAG, "StartUnLock start -- " + bleB266.getDeviceID() );
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                bleB266.setParam(Para_DoorsNum, Para_BLE_BRO_MODE,Para_MultLOCK_MODE,Para_MultLOCK_GAP,Para_Fixed_Disable);
            }
        });
    }

    /**
     * Requests a temporary user ID for lockSeq. The whole reply string then starts the unlock on
     * the lock with the given timeout before it is forwarded. The presenter later parses that same
     * string as JSON.
     */
    @Override
    public void startUnLock(BleB266 bleB266, int timeout, String lockSeq, ICallbackListener<String> listener) {
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerCtrl.getInstance().ApplyTmpUserID(bleB266.getDeviceID(), lockSeq, new ICallbackListener<String>() {
                        @Override
                        public void onRespSuccess(String result) {
                            bleB266.startUnLock(result, timeout);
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

    /**
     * The raw reply goes to the lock through sendOTC before the listener runs. The lock therefore
     * receives the full server string, while the presenter pulls out only the OTCCode field for
     * display.
     */
    @Override
    public void ApplyBleLockOTC(BleB266 bleB266, String random, String ver, ICallbackListener<String> listener) {
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerCtrl.getInstance().ApplyBleLockOTC(bleB266.getDeviceID(),random, ver, new ICallbackListener<String>() {
                        @Override
                        public void onRespSuccess(String result) {
                            bleB266.sendOTC(result);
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

    /**
     * Nothing is written to the lock here. The lock's current voltage is turned into a string by
     * concatenating it with "" and is sent together with the close code.
     */
    @Override
    public void checkCloseCode(BleB266 bleB266, String closeCode, ICallbackListener<String> listener) {
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerCtrl.getInstance().CheckCloseCode(bleB266.getDeviceID(), closeCode, bleB266.getVoltage() + "", new ICallbackListener<String>() {
                        @Override
                        public void onRespSuccess(String result) {
                            listener.onRespSuccess(result);
                        }

                        @Override
                        public void onRespFailed(String result) {
                            listener.onRespFailed(result);
                        }
                    });
                } catch (Exception e)
                {
                    Log.e(LOG_TAG, "checkCloseCode failed", e);
                    listener.onRespFailed("exception check the log!");
                }
            }
        });
    }

    /**
     * Sends the device ID, the caller's date string and lockseq. The reply is forwarded without
     * touching the lock, and the presenter is the one that stores it.
     */
    @Override
    public void applyBleLockPrevIssueOTC(BleB266 bleB266, String date, int issuecount, String lockseq, ICallbackListener<String> listener) {
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerCtrl.getInstance().ApplyBleLockPrevIssueOTC(bleB266.getDeviceID(), date, lockseq, new ICallbackListener<String>() {
                        @Override
                        public void onRespSuccess(String result) {
                            listener.onRespSuccess(result);
                        }

                        @Override
                        public void onRespFailed(String result) {
                            listener.onRespFailed(result);
                        }
                    });
                } catch (Exception e)
                {
                    Log.e(LOG_TAG, "applyBleLockPrevIssueOTC failed", e);
                    listener.onRespFailed("exception check the log!");
                }
            }
        });
    }

    /**
     * Uses the same temporary-user-ID request as startUnLock, but the reply starts a recovery on
     * the lock instead of an unlock. The order is the same: lock first, listener second.
     */
    @Override
    public void startRecovery(BleB266 bleB266, int timeout, String lockSeq, ICallbackListener<String> listener) {
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerCtrl.getInstance().ApplyTmpUserID(bleB266.getDeviceID(), lockSeq, new ICallbackListener<String>() {
                        @Override
                        public void onRespSuccess(String result) {
                            bleB266.startRecovery(result, timeout);
                            listener.onRespSuccess(result);
                        }

                        @Override
                        public void onRespFailed(String result) {
                            listener.onRespFailed(result);
                        }
                    });
                } catch (Exception e) {
                    Log.e(LOG_TAG, "startRecovery failed", e);
                    listener.onRespFailed("exception check the log!");
                }
            }
        });
    }

    /**
     * Mirrors checkCloseCode, sending the recovery code with the lock's voltage string; the lock
     * itself is not updated.
     */
    @Override
    public void checkRecoveryCode(BleB266 bleB266, String closeCode, ICallbackListener<String> listener) {
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerCtrl.getInstance().CheckRecoveryCode(bleB266.getDeviceID(), closeCode, bleB266.getVoltage() + "", new ICallbackListener<String>() {
                        @Override
                        public void onRespSuccess(String result) {
                            listener.onRespSuccess(result);
                        }

                        @Override
                        public void onRespFailed(String result) {
                            listener.onRespFailed(result);
                        }
                    });
                } catch (Exception e)
                {
                    Log.e(LOG_TAG, "checkRecoveryCode failed", e);
                    listener.onRespFailed("exception check the log!");
                }
            }
        });
    }

    @Override
    public void setParam(BleB266 lock, String param, ICallbackListener<String> listener) {

    }
}
