/*
 * Implements the model layer by forwarding each request to the ServerCtrl singleton and relaying
 * the outcome to an ICallbackListener<String>. Most methods submit the server call to
 * DongwuApplication's executor and return without waiting, while getTmpCommKeyTOServer and
 * setupTime run on the calling thread. Several methods also push the server's reply into the
 * BleKey (setTmpCommKey, initEKey, initLock, recoveryEKey, recoveryLock, sendPreisueOTCFactor), so
 * the server step supplies the data the key needs. initCallBack and setupTime touch only the
 * Bluetooth side. Listener messages are mostly either the server's raw string or a fixed English
 * text.
 */
package com.dortenex.ontico.ble.ui.BleKey;

import android.util.Log;
import android.content.Context;

import com.belberen.blelibrary.blelock.BleKey;
import com.belberen.blelibrary.blelock.BleKeyMgr;
import com.belberen.networklibrary.util.ICallbackListener;
import com.dortenex.ontico.ble.application.DongwuApplication;
import com.dortenex.ontico.ble.ctrl.ServerCtrl;
import com.dortenex.ontico.ble.devcallback.BleLockCallBack;
import com.dortenex.ontico.ble.util.Constant;
import com.dortenex.ontico.ble.util.WorldToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds no mutable fields, only a log tag. Each call therefore works independently of the others,
 * and all results travel through the listener passed to that call.
 */
public class BleKeyModel implements BleKeyContract.IMainModel {
    /**
     * Tag used by the Log.e calls in the catch blocks. It is an instance field, not a static one.
     */
    private  final String LOG_TAG = "BleKeyModel";

    /**
     * Builds a new BleLockCallBack from the given context and registers it with BleKeyMgr as the
     * event handler, then sets the manager's scan timeout. No server call is made and nothing is
     * reported.
     */
    public  void initCallBack(Context context) {
        //初始化需要的蓝牙回调接口
        BleLockCallBack  bleLockCallBack=new BleLockCallBack(context);
        BleKeyMgr.getInstance().setEventHandler(context,bleLockCallBack);

        /*设置扫描的超时时间*/
        BleKeyMgr.getInstance().setScanTimeOut(15000);

        BleKeyMgr.getInstance().setScanTimeOut(15000);
    }

    /**
     * Unlike most methods here, this calls ApplyTmpCommKey directly on the caller's thread instead
     * of through the executor. The listener gets fixed text in both cases, never the key data
     * itself.
     */
    @Override
    public void getTmpCommKeyTOServer(final BleKey blekey, final ICallbackListener<String> listener) {
       try{
           ServerCtrl.getInstance().ApplyTmpCommKey(blekey, new ICallbackListener<String>() {
               @Override
               public void onRespSuccess(String data) {
                   try {
                       // The boolean returned by setTmpCommKey decides which callback fires. True
                       // reports success; false reports failure with a message telling the caller
                       // to disconnect.
                       if(blekey.setTmpCommKey(data))
                           listener.onRespSuccess("set commkey success!");
                       else
                           listener.onRespFailed("Commkey is null,so disconnect the device!");
                   } catch (Exception e) {

                       // A throw from setTmpCommKey is caught inside the response callback,
                       // logged, and turned into onRespFailed, so the listener still receives an
                       // outcome.
                       Log.e(LOG_TAG, "getTmpCommKeyTOServer failed", e);
                       listener.onRespFailed("exception check the log!");
                   }
               }

               @Override
               public void onRespFailed(String error) {
                   listener.onRespFailed(error);
               }
           });

       } catch (Exception e) {
            // This outer catch covers throws from ServerCtrl.getInstance or from the
            // ApplyTmpCommKey call itself.
            Log.e(LOG_TAG, "getTmpCommKeyTOServer failed", e);
            listener.onRespFailed("exception check the log!");
        }
    }

    /**
     * Runs synchronously on the caller's thread. If the key is already connected it sets the time
     * directly; otherwise it tries to connect first.
     */
    @Override
    public void setupTime(BleKey blekey) {
       try{
            if(blekey.getConnected()){
                blekey.setupTime();
            }
            else {
                // If connectKey returns false, setupTime is skipped with no toast and no log, so
                // the caller gets no sign that nothing happened. The timeout constant is narrowed
                // to short, so a value above 32767 would wrap.
                if(blekey.connectKey((short) Constant.BLE_Connect_TimeOut))
                    blekey.setupTime();
            }
       } catch (Exception e) {
            // Any exception from connecting or setting the time ends up here and is shown only as
            // a toast through WorldToast. The exception is not logged.
            WorldToast.getInstance().showToast("Synchronization time Exception，disconnect ble!");
        }
    }

    /**
     * Runs on the executor. The server's response data is discarded, and the success text includes
     * the key id: keyid "A1" produces "add key A1 success!".
     */
    @Override
    public void addKey(final String keyid, final String firewareVersion, final ICallbackListener<String> listener) {
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try{
                    ServerCtrl.getInstance().AddEKey(keyid,firewareVersion, new ICallbackListener<String>() {
                        @Override
                        public void onRespSuccess(String data) {
                            listener.onRespSuccess("add key " + keyid + " success!");
                        }

                        @Override
                        public void onRespFailed(String error) {
                            listener.onRespFailed(error);
                        }
                    });
                } catch (Exception e) {
                    Log.e(LOG_TAG, "addKey failed", e);
                    listener.onRespFailed("exception check the log!");
                }
            }
        });
    }

    /**
     * The server reply s is handed to belKey.initEKey before Listener sees the same s. The key
     * therefore already holds the init data by the time the listener reacts.
     */
    @Override
    public void initKey(final BleKey belKey,final ICallbackListener<String> Listener) {
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                    ServerCtrl.getInstance().InitEKey(belKey.getEkeyID(), new ICallbackListener<String>() {
                        @Override
                        public void onRespSuccess(String s) {
                            belKey.initEKey(s);
                            Listener.onRespSuccess(s);
                        }

                        @Override
                        public void onRespFailed(String info) {
                            Listener.onRespFailed(info);
                        }
                    });
            }
        });
    }

    /**
     * Sends the key's init result string to the server. On success the listener gets a fixed text
     * instead of the server's response.
     */
    @Override
    public void initKeyReply(final String keyID, final String result, final ICallbackListener<String> Listener) {
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                ServerCtrl.getInstance().InitEKeyReply(keyID, result, new ICallbackListener<String>() {
                    @Override
                    public void onRespSuccess(String s) {
                        Listener.onRespSuccess("init key success!");
                    }

                    @Override
                    public void onRespFailed(String info) {
                        Listener.onRespFailed(info);
                    }
                });
            }
        });
    }

    /**
     * The server response is dropped and success is reported with a fixed text.
     */
    @Override
    public void addLock(final String Lockid, final ICallbackListener<String> listener) {
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try{
                    ServerCtrl.getInstance().AddLock(Lockid, new ICallbackListener<String>() {
                        @Override
                        public void onRespSuccess(String data) {
                            listener.onRespSuccess("add lock success!");
                        }

                        @Override
                        public void onRespFailed(String error) {
                            listener.onRespFailed(error);
                        }
                    });
                } catch (Exception e) {
                    // This catch sends a different text from the other methods, "exception check
                    // the lock", and does not log the exception.
                    listener.onRespFailed("exception check the lock");
                }
            }
        });
    }

    /**
     * Fetches lock init data for lockID from the server, using the BleKey only as the destination
     * for that data.
     */
    @Override
    public void initLock(final BleKey mBleKey,final String lockID,final ICallbackListener<String> listener) {
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                ServerCtrl.getInstance().InitLock(lockID, new ICallbackListener<String>() {
                    @Override
                    public void onRespSuccess(String s) {
                        // The listener hears success before mBleKey.initLock(s) runs, so the
                        // listener's reaction starts before the key has received the data. This is
                        // the reverse of the order used in initKey.
                        listener.onRespSuccess("get init lock info from server success!");
                        mBleKey.initLock(s);
                    }

                    @Override
                    public void onRespFailed(String info) {
                        listener.onRespFailed(info);
                    }
                });
            }
        });
    }

    /**
     * Reports the lock init result to the server. On success the listener gets a fixed text.
     */
    @Override
    public void initLockReply(final String LockID, final String result, final ICallbackListener<String> Listener) {
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                ServerCtrl.getInstance().InitLockReply(LockID, result, new ICallbackListener<String>() {
                    @Override
                    public void onRespSuccess(String s) {
                        Listener.onRespSuccess("init lock success!");
                    }

                    @Override
                    public void onRespFailed(String info) {
                        Listener.onRespFailed(info);
                    }
                });
            }
        });
    }

    /**
     * The server is asked using the key's own id. The raw reply goes to Listener first and only
     * then to belKey.recoveryEKey, the same listener-first order as initLock.
     */
    @Override
    public void recoveryKey(final BleKey belKey, final ICallbackListener<String> Listener) {
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
          try{
                    ServerCtrl.getInstance().recoveryKey(belKey.getEkeyID(), new ICallbackListener<String>() {
                        @Override
                        public void onRespSuccess(String s) {
                            Listener.onRespSuccess(s);
                            belKey.recoveryEKey(s);
                        }

                        @Override
                        public void onRespFailed(String error) {
                            Listener.onRespFailed(error);
                        }
                    });
                } catch (Exception e) {
                    Log.e(LOG_TAG, "recoveryKey failed", e);
                    Listener.onRespFailed("exception check the log !");
                }
            }
        });
    }

    /**
     * Forwards the key recovery result and passes the server's raw response string through on
     * success.
     */
    @Override
    public void recoveryKeyReply(final String keyID, final String Result, final ICallbackListener<String> Listener) {
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
        try{
                    ServerCtrl.getInstance().recoveryEKeyReply(keyID, Result, new ICallbackListener<String>() {
                        @Override
                        public void onRespSuccess(String s) {
                            Listener.onRespSuccess(s);
                        }

                        @Override
                        public void onRespFailed(String error) {
                            Listener.onRespFailed(error);
                        }
                    });
            } catch (Exception e) {
            Log.e(LOG_TAG, "recoveryKeyReply failed", e);
            Listener.onRespFailed("exception check the log");
            }
        }
        });
    }

    /**
     * Forwards the lock recovery result. On success it reports a fixed text and the server's
     * response is dropped.
     */
    @Override
    public void recoveryLockReply(final String lockid, final String Result, final ICallbackListener<String> Listener) {
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                         try{
                    ServerCtrl.getInstance().recoveryLockReply(lockid, Result, new ICallbackListener<String>() {
                        @Override
                        public void onRespSuccess(String s) {
                            Listener.onRespSuccess("upload recovery lock info success!");
                        }

                        @Override
                        public void onRespFailed(String error) {
                            Listener.onRespFailed(error);
                        }
                    });}
                        catch (Exception e) {
                            Log.e(LOG_TAG, "recoveryLockReply failed", e);
                            Listener.onRespFailed("exception check the log");
                        }
            }
        });
    }

    /**
     * The reply goes into mBleKey.recoveryLock together with lockID before the listener is told,
     * so the key is updated by the time success is reported.
     */
    @Override
    public void recoveryLock(final BleKey mBleKey, final String lockID, final ICallbackListener<String> listener) {
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try{
                    ServerCtrl.getInstance().recoveryLock(lockID, new ICallbackListener<String>() {
                        @Override
                        public void onRespSuccess(String s) {
                            mBleKey.recoveryLock(s, lockID);
                            listener.onRespSuccess("get recovery lock info from server success!");
                        }

                        @Override
                        public void onRespFailed(String info) {
                            listener.onRespFailed(info);
                        }
                    });
                } catch (Exception e) {
                    Log.e(LOG_TAG, "recoveryLock failed", e);
                    listener.onRespFailed("exception check the log");
                }
            }
        });
    }

    /**
     * Asks the server to disable the lock. On success it reports a fixed text.
     */
    @Override
    public void disableLock(final String LockID,  final ICallbackListener<String> listener) {
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
              try{
                  ServerCtrl.getInstance().DisableLock(LockID, new ICallbackListener<String>() {
                      @Override
                      public void onRespSuccess(String s) {
                          listener.onRespSuccess("disable lock success!");
                      }

                      @Override
                      public void onRespFailed(String info) {
                          listener.onRespFailed(info);
                      }
                  });
                        }
                    catch (Exception e) {
                        Log.e(LOG_TAG, "disableLock failed", e);
                        listener.onRespFailed("exception check the log");
                    }
                    }
        });
    }

    /**
     * Takes a key id string, not a BleKey, and involves no Bluetooth step.
     */
    @Override
    public void disableKey(final String keyID,   final ICallbackListener<String> listener) {
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                ServerCtrl.getInstance().DisableEKey(keyID, new ICallbackListener<String>() {
                    @Override
                    public void onRespSuccess(String s) {
                        listener.onRespSuccess("disable key success!");
                    }

                    @Override
                    public void onRespFailed(String info) {
                        // Server failure text gets a prefix added: an info of "timeout" reaches
                        // the listener as "disable key failed timeout".
                        listener.onRespFailed("disable key failed " + info);
                    }
                });
            }
        });
    }

    /**
     * Requests a one-time code using the key id from bleKey together with lockid and random. The
     * code string is passed to the listener unchanged.
     */
    @Override
    public void getOTCCodeFromServer(final BleKey bleKey, final String lockid,  final String random , final ICallbackListener<String> listener) {
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                 try{
                     ServerCtrl.getInstance().ApplyOTC(bleKey.getEkeyID(), lockid, random, new ICallbackListener<String>() {
                         @Override
                         public void onRespSuccess(String otcCode) {
                             listener.onRespSuccess(otcCode);
                         }

                         @Override
                         public void onRespFailed(String error) {
                             listener.onRespFailed(error);
                         }
                     });
                 } catch (Exception e) {
                     Log.e(LOG_TAG, "getOTCCodeFromServer failed", e);
                     listener.onRespFailed("exception check the log");
                 }
            }
        });


    }

    /**
     * Stamps the log with the phone's current time when the executor task runs, not when this
     * method is called.
     */
    @Override
    public void sendLogTOServer(final String lockid, final String keyid,final String logtype, final String closeCode, final ICallbackListener<String> listener) {

        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // A new SimpleDateFormat is made on every run because the class is not thread-safe
                // and these tasks can run concurrently. It uses the device's default time zone and
                // locale. The output is 14 digits with a 24-hour hour field.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                String data = sdf.format(new Date(System.currentTimeMillis()));
                try{
                    // The formatted time goes in as the third argument, between keyid and logtype.
                    // The server's response is dropped.
                    ServerCtrl.getInstance().PostBackLockLog(lockid, keyid, data, logtype, closeCode, new ICallbackListener<String>() {
                        @Override
                        public void onRespSuccess(String s) {
                            listener.onRespSuccess("post log to server success!");
                        }

                        @Override
                        public void onRespFailed(String error) {
                            listener.onRespFailed(error);
                        }
                    });
                } catch (Exception e) {
                    Log.e(LOG_TAG, "sendLogTOServer failed", e);
                    listener.onRespFailed("exception check the log");
                }
            }
        });
        }

    /**
     * The server returns a factor called otcNo. The listener receives only a fixed text and never
     * the factor itself.
     */
    @Override
    public void applyPreisueOTCFactor(final BleKey bleKey, final String LockID,  final ICallbackListener<String> listener) {
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try{
                    ServerCtrl.getInstance().ApplyPreisueOTCFactor(bleKey.getEkeyID(), LockID, new ICallbackListener<String>() {
                        @Override
                        public void onRespSuccess(String otcNo) {
                            // Success is reported before bleKey.sendPreisueOTCFactor is called, so
                            // a throw from that call happens after the listener has already been
                            // told it succeeded.
                            listener.onRespSuccess("get pre otc factor success,set otc factor!");
                            bleKey.sendPreisueOTCFactor(LockID, otcNo);
                        }

                        @Override
                        public void onRespFailed(String error) {
                            listener.onRespFailed(error);
                        }
                    });
                } catch (Exception e) {
                    Log.e(LOG_TAG, "applyPreisueOTCFactor failed", e);
                    listener.onRespFailed("exception check the log");
                }
            }
        });
    }

    /**
     * Same request shape as applyPreisueOTCFactor, but the code returned by the server is handed
     * to the listener unchanged and nothing is sent to the key.
     */
    @Override
    public void ApplyPreisueOTC(final BleKey bleKey, final String LockID, final ICallbackListener<String> listener) {
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try{
                    ServerCtrl.getInstance().ApplyPreisueOTC(bleKey.getEkeyID(), LockID, new ICallbackListener<String>() {
                        @Override
                        public void onRespSuccess(String otcCode) {
                            listener.onRespSuccess(otcCode);
                        }

                        @Override
                        public void onRespFailed(String error) {
                            listener.onRespFailed(error);
                        }
                    });
                } catch (Exception e) {
                    Log.e(LOG_TAG, "ApplyPreisueOTC failed", e);
                    listener.onRespFailed("exception check the log");
                }
            }
        });


    }

    /**
     * Passes the server's response string through unchanged on success. No BleKey is involved.
     */
    @Override
    public void ReEnableEKey(final String keyID, final ICallbackListener<String> listener) {
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
               try{
                   ServerCtrl.getInstance().ReEnableEKey(keyID, new ICallbackListener<String>() {
                       @Override
                       public void onRespSuccess(String s1) {
                           listener.onRespSuccess(s1);
                       }

                       @Override
                       public void onRespFailed(String info) {
                           listener.onRespFailed(info);
                       }
                   });
               } catch (Exception e) {
                   Log.e(LOG_TAG, "ReEnableEKey failed", e);
                   listener.onRespFailed("exception check the log");
               }
            }
        });
    }

    /**
     * Same as ReEnableEKey but for a lock id. The raw server response reaches the listener.
     */
    @Override
    public void ReEnableLock(final String LockID,  final ICallbackListener<String> listener) {
        DongwuApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
               try{
                   ServerCtrl.getInstance().ReEnableLock(LockID, new ICallbackListener<String>() {
                       @Override
                       public void onRespSuccess(String s) {
                           listener.onRespSuccess(s);
                       }

                       @Override
                       public void onRespFailed(String info) {
                           listener.onRespFailed(info);
                       }
                   });
               } catch (Exception e) {
                   Log.e(LOG_TAG, "ReEnableLock failed", e);
                   listener.onRespFailed("exception check the log");
               }
            }
        });
    }
}
