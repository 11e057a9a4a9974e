/*
 * Receives the events the BLE lock library reports and turns each handled one into a typed
 * EventBus message, one event class per reply kind, posted on EventBus.getDefault(). Each reply
 * event reduces the library's return code to 0 for success or 1 for failure and carries either the
 * reply payload or an error text. Connect, disconnect and some successful replies also change
 * static views of B266Activity through the main looper, so those fields must already be set when
 * such events arrive. The error-text rewrite at the top of handleB266Event runs before the switch,
 * so every case sees the rewritten payload.
 */
package com.dortenex.ontico.ble.devcallback;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.belberen.blelibrary.bleb266.BleB266;
import com.belberen.blelibrary.bleb266.BleB266Event;
import com.belberen.blelibrary.bleb266.BleB266EventHandler;
import com.belberen.blelibrary.bledev.BleConstant;
import com.dortenex.ontico.ble.ui.BleB266.B266Activity;
import com.dortenex.ontico.ble.util.B266CallBackEvent;
import com.dortenex.ontico.ble.util.eventbus.B266ApplyOtcCodeEvent;
import com.dortenex.ontico.ble.util.eventbus.B266BleDisconnectEvent;
import com.dortenex.ontico.ble.util.eventbus.B266CheckCloseCodeEvent;
import com.dortenex.ontico.ble.util.eventbus.B266CheckRecoveryCodeEvent;
import com.dortenex.ontico.ble.util.eventbus.B266ConnectCallBackEvent;
import com.dortenex.ontico.ble.util.eventbus.B266GetStatusEvent;
import com.dortenex.ontico.ble.util.eventbus.B266LockScanedEvent;
import com.dortenex.ontico.ble.util.eventbus.B266SendOTCEvent;
import com.dortenex.ontico.ble.util.eventbus.B266SetTimeEvent;
import com.dortenex.ontico.ble.util.eventbus.B266StartRecoveryEvent;
import com.dortenex.ontico.ble.util.eventbus.B266StartUnLockEvent;
import com.dortenex.ontico.ble.util.eventbus.CommKeyEvent;
import com.dortenex.ontico.ble.util.eventbus.OTCKeyEvent;
import com.dortenex.ontico.ble.util.eventbus.PublicKeyEvent;
import com.dortenex.ontico.ble.util.eventbus.ScanBleCompleteEvent;
import com.dortenex.ontico.ble.util.eventbus.SetLockIdEvent;
import com.dortenex.ontico.ble.util.eventbus.SetParamReplyEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class BleB266CallBack implements BleB266EventHandler {
    private final String LOG_TAG = "BleB266CallBack";

    /**
     * Dispatches one library callback: it filters by lock, rewrites a failing payload into text,
     * then builds and posts the event that matches the code.
     */
    public void handleB266Event(BleB266 bleLock, BleB266Event event) {
        int eventCode = event.getEventCode();
        B266CallBackEvent operateEvent = new B266CallBackEvent();

        // Only the scan-finished event (2) may arrive without a lock
        if (bleLock != null || (bleLock == null && eventCode == SCAN_BLE_COMPLETE)) {
            operateEvent.setLock(bleLock);
        } else {
            // Any event other than scan-complete that arrives with a null lock is dropped with no
            // post and no view change.
            return;
        }

        if (event.getRetCode() != 0) {
            // On failure the payload is read as a numeric string; RetCode_NULL and 9998 are
            // replaced with readable text that the cases below copy into setErrorMsg, and any
            // other code stays as its digits, for example "3". A payload that is not a number
            // makes Integer.valueOf throw NumberFormatException before anything is posted.
            int retCode = Integer.valueOf((String) event.getEventPara());
            if (retCode == BleConstant.RetCode_NULL) {
                event.setEventPara("return pkg is null");
            } else if (retCode == 9998) {
                event.setEventPara("Encounter Exception,please check the log!");
            }
        }

        EventBus eventBus;
        // Codes with no case below, such as 10 to 15 and BLE_SETPARAM_REPLY, post nothing.
        switch (eventCode) {
            // The lock is non-null here, because only the scan-complete event passes the guard
            // without one.
            case NEW_BLE_SCANED:
                B266LockScanedEvent scanLockEvent = new B266LockScanedEvent();
                scanLockEvent.setBleLock(bleLock);
                eventBus = EventBus.getDefault();
                eventBus.post(scanLockEvent);
                break;

            // This event may carry a null lock, so it posts an empty marker that only tells
            // subscribers the scan ended.
            case SCAN_BLE_COMPLETE:
                ScanBleCompleteEvent scanBleCompleteEvent = new ScanBleCompleteEvent();
                eventBus = EventBus.getDefault();
                eventBus.post(scanBleCompleteEvent);
                break;

            case BLE_CONNECT:
                B266ConnectCallBackEvent connectEvent = new B266ConnectCallBackEvent();
                connectEvent.setBleLock(bleLock);

                // Success is reported as 0 and every non-zero library code collapses to 1; this
                // case attaches no error text either way.
                if (event.getRetCode() == 0) {
                    connectEvent.setRetCode(0);

                    // Views may only be changed on the main thread, so the label and button update
                    // is queued on the main looper; it runs asynchronously, so subscribers may get
                    // connectEvent before the views change.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            B266Activity.tv_sec_connected.setText("Connected");
                            B266Activity.tv_sec_connected.setTextColor(0xffa1c96d);
                            B266Activity.btnOperate.setText("Operate");
                        }
                    });

                } else {
                    connectEvent.setRetCode(1);
                }
                eventBus = EventBus.getDefault();
                eventBus.post(connectEvent);
                break;

            // Unlike connect, this posts whatever the return code is, and it resets the label to a
            // red Disconnected and the button to Connect.
            case BLE_DISCONNECT:
                B266BleDisconnectEvent b01BleDisconnectEvent = new B266BleDisconnectEvent();
                b01BleDisconnectEvent.setBleLock(bleLock);
                eventBus = EventBus.getDefault();
                eventBus.post(b01BleDisconnectEvent);

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        B266Activity.tv_sec_connected.setText("Disconnected");
                        B266Activity.tv_sec_connected.setTextColor(0xffff0000);
                        B266Activity.btnOperate.setText("Connect");
                    }
                });

                break;

            // Both branches build the same event; they differ only in retCode and in whether the
            // payload is copied as the error text.
            case BLE_SETLOCKID_REPLY:
                if (event.getRetCode() == 0) {
                    SetLockIdEvent setLockIdEvent = new SetLockIdEvent();
                    setLockIdEvent.setBleB266(bleLock);
                    setLockIdEvent.setRetCode(0);

                    EventBus.getDefault().post(setLockIdEvent);
                } else {
                    SetLockIdEvent setLockIdEvent = new SetLockIdEvent();
                    setLockIdEvent.setBleB266(bleLock);
                    setLockIdEvent.setRetCode(1);

                    if (event.getEventPara() != null) {
                        setLockIdEvent.setErrorMsg((String) event.getEventPara());
                    }
                    EventBus.getDefault().post(setLockIdEvent);
                }
                break;

            case SET_PARAM_REPLY:
                SetParamReplyEvent setParamReplyEvent = new SetParamReplyEvent();
                setParamReplyEvent.setBleB266(bleLock);
                if (event.getRetCode() == 0) {
                    setParamReplyEvent.setRetCode(0);
                } else {
                    // Unlike the neighbouring cases, this failure branch copies the payload
                    // without a null check.
                    setParamReplyEvent.setRetCode(1);
                    String errorMsg = (String) event.getEventPara();
                    setParamReplyEvent.setErrorMsg(errorMsg);
                }
                EventBus.getDefault().post(setParamReplyEvent);
                break;

            case BLE_APPLYPUBLICKEY_REPLY:
                int retCode = event.getRetCode();
                PublicKeyEvent publicKeyEvent = new PublicKeyEvent();
                publicKeyEvent.setBleB266(bleLock);
                if (retCode == 0) {
                    // The success payload is the lock's public key string, forwarded unchanged.
                    String publicKey = (String) event.getEventPara();
                    publicKeyEvent.setRetCode(0);
                    publicKeyEvent.setPublicKey(publicKey);
                } else {
                    publicKeyEvent.setRetCode(1);
                    if (event.getEventPara() != null) {
                        publicKeyEvent.setErrorMsg((String) event.getEventPara());
                    }
                }
                EventBus.getDefault().post(publicKeyEvent);
                break;
            case BLE_SETCOMMKEY_REPLY:
                CommKeyEvent commKeyEvent = new CommKeyEvent();
                commKeyEvent.setBleB266(bleLock);
                // Acknowledgement replies like this one forward nothing on success; on failure
                // they forward the payload as error text when it is present.
                if (event.getRetCode() == 0) {
                    commKeyEvent.setRetCode(0);
                } else {
                    commKeyEvent.setRetCode(1);
                    if (event.getEventPara() != null) {
                        commKeyEvent.setErrorMsg((String) event.getEventPara());
                    }
                }
                EventBus.getDefault().post(commKeyEvent);
                break;
            case BLE_SETOTCKEY_REPLY:
                OTCKeyEvent otcKeyEvent = new OTCKeyEvent();
                otcKeyEvent.setBleB266(bleLock);
                if (event.getRetCode() == 0) {
                    otcKeyEvent.setRetCode(0);
                } else {
                    otcKeyEvent.setRetCode(1);
                    if (event.getEventPara() != null) {
                        otcKeyEvent.setErrorMsg((String) event.getEventPara());
                    }
                }
                EventBus.getDefault().post(otcKeyEvent);
                break;
            case BLE_APPLY_OTC:
                B266ApplyOtcCodeEvent b266ApplyOtcCodeEvent=new B266ApplyOtcCodeEvent();
                b266ApplyOtcCodeEvent.setBleB266(bleLock);
                if(event.getRetCode()==0){
                    // Payload is "random|ver"
                    String[] randomVer=((String)event.getEventPara()).split("\\|");
                    if(randomVer.length==2){
                        String random=randomVer[0];
                        String ver=randomVer[1];
                        b266ApplyOtcCodeEvent.setRandom(random);
                        b266ApplyOtcCodeEvent.setVer(ver);
                        b266ApplyOtcCodeEvent.setRetCode(0);
                    }else {
                        b266ApplyOtcCodeEvent.setRetCode(1);
                        b266ApplyOtcCodeEvent.setErrorMsg("up random|ver not right!");
                    }
                }else{
                    b266ApplyOtcCodeEvent.setRetCode(1);
                    if(event.getEventPara()!=null){
                        String errorMsg=(String)event.getEventPara();
                        b266ApplyOtcCodeEvent.setErrorMsg(errorMsg);
                    }
                }
                EventBus.getDefault().post(b266ApplyOtcCodeEvent);
                break;
            case BLE_SENDOTC_REPLY:
                B266SendOTCEvent b266SendOTCEvent = new B266SendOTCEvent();
                b266SendOTCEvent.setBleB266(bleLock);
                // Acknowledgement of the one-time code sent to the lock; no payload is forwarded
                // on success.
                if (event.getRetCode() == 0) {
                    b266SendOTCEvent.setRetCode(0);
                } else {
                    b266SendOTCEvent.setRetCode(1);
                    if (event.getEventPara() != null) {
                        b266SendOTCEvent.setErrorMsg((String) event.getEventPara());
                    }
                }
                EventBus.getDefault().post(b266SendOTCEvent);
                break;
            case BLE_STARTUNLOCK_REPLY:
                B266StartUnLockEvent b266StartUnLockEvent = new B266StartUnLockEvent();
                b266StartUnLockEvent.setBleB266(bleLock);
                if (event.getRetCode() == 0) {
                    b266StartUnLockEvent.setRetCode(0);

                    // After a successful start-unlock, the main-thread step sets the activity's
                    // unlockResponse flag and hides the unlock button; a failure leaves both
                    // unchanged.
                    Handler handler1 = new Handler(Looper.getMainLooper());
                    handler1.post(new Runnable() {
                        @Override
                        public void run() {
                            B266Activity.unlockResponse = true;

                            B266Activity.btnUnlock.setVisibility(View.GONE);
                        }
                    });
                } else {
                    b266StartUnLockEvent.setRetCode(1);
                    if (event.getEventPara() != null) {
                        b266StartUnLockEvent.setErrorMsg((String) event.getEventPara());
                    }
                }
                EventBus.getDefault().post(b266StartUnLockEvent);
                break;
            case BLE_SETTIME_REPLY:
                B266SetTimeEvent b266SetTimeEvent = new B266SetTimeEvent();
                b266SetTimeEvent.setBleB266(bleLock);
                if (event.getRetCode() == 0) {
                    b266SetTimeEvent.setRetCode(0);
                } else {
                    b266SetTimeEvent.setRetCode(1);
                    if (event.getEventPara() != null) {
                        b266SetTimeEvent.setErrorMsg((String) event.getEventPara());
                    }
                }
                EventBus.getDefault().post(b266SetTimeEvent);
                break;
            case BLE_GETSTATUS_REPLY:
                B266GetStatusEvent b266GetStatusEvent = new B266GetStatusEvent();
                b266GetStatusEvent.setBleB266(bleLock);
                if (event.getRetCode() == 0) {
                    // This is the one case whose success payload is a JSONObject rather than a
                    // string; on failure the payload is treated as text as in the other cases.
                    JSONObject jsonObject = (JSONObject) event.getEventPara();
                    b266GetStatusEvent.setRetCode(0);
                    b266GetStatusEvent.setData(jsonObject);
                } else {
                    b266GetStatusEvent.setRetCode(1);
                    if (event.getEventPara() != null) {
                        b266GetStatusEvent.setErrorMsg((String) event.getEventPara());
                    }
                }
                EventBus.getDefault().post(b266GetStatusEvent);
                break;
            case BLE_STARTRECOVERY_REPLY:
                B266StartRecoveryEvent b266StartRecoveryEvent = new B266StartRecoveryEvent();
                b266StartRecoveryEvent.setBleB266(bleLock);
                if (event.getRetCode() == 0) {
                    b266StartRecoveryEvent.setRetCode(0);

                    // A successful recovery start hides the unlock button as an unlock success
                    // does, but it does not set unlockResponse.
                    Handler handler2 = new Handler(Looper.getMainLooper());
                    handler2.post(new Runnable() {
                        @Override
                        public void run() {
                            B266Activity.btnUnlock.setVisibility(View.GONE);
                        }
                    });
                } else {
                    b266StartRecoveryEvent.setRetCode(1);
                    if (event.getEventPara() != null) {
                        b266StartRecoveryEvent.setErrorMsg((String) event.getEventPara());
                    }
                }
                EventBus.getDefault().post(b266StartRecoveryEvent);
                break;
            case BLE_REPLY_RECOVERYCODE:
                B266CheckRecoveryCodeEvent b266CheckRecoveryCodeEvent = new B266CheckRecoveryCodeEvent();
                b266CheckRecoveryCodeEvent.setBleB266(bleLock);
                if (event.getRetCode() == 0) {
                    b266CheckRecoveryCodeEvent.setRetCode(0);
                    // The recovery code reaches subscribers only through the event; the
                    // main-thread step shows the back-to-home button and calls onCloseCodeReceived
                    // without passing the code.
                    b266CheckRecoveryCodeEvent.setRecoveryCode((String) event.getEventPara());

                    Handler handler3 = new Handler(Looper.getMainLooper());
                    handler3.post(new Runnable() {
                        @Override
                        public void run() {
                            B266Activity.btnBackToHome.setVisibility(View.VISIBLE);
                            B266Activity.onCloseCodeReceived();
                        }
                    });
                } else {
                    b266CheckRecoveryCodeEvent.setRetCode(1);
                    if (event.getEventPara() != null) {
                        b266CheckRecoveryCodeEvent.setErrorMsg((String) event.getEventPara());
                    }
                }

                EventBus.getDefault().post(b266CheckRecoveryCodeEvent);
                break;
            case BLE_REPLY_CLOSECODE:
                B266CheckCloseCodeEvent b266CheckCloseCodeEvent = new B266CheckCloseCodeEvent();
                b266CheckCloseCodeEvent.setBleB266(bleLock);
                if (event.getRetCode() == 0) {
                    b266CheckCloseCodeEvent.setRetCode(0);
                    String code = (String) event.getEventPara();
                    b266CheckCloseCodeEvent.setCloseCode(code);

                    // The Runnable captures code, shows it in tv_close_code and reveals the
                    // back-to-home button; a failure changes no view.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            B266Activity.btnBackToHome.setVisibility(View.VISIBLE);
                            B266Activity.tv_close_code.setText(code);
                        }
                    });

                } else {
                    b266CheckCloseCodeEvent.setRetCode(1);
                    if (event.getEventPara() != null) {
                        b266CheckCloseCodeEvent.setErrorMsg((String) event.getEventPara());
                    }
                }
                // The event is posted for success and failure alike, after any main-thread update
                // has been queued.
                EventBus.getDefault().post(b266CheckCloseCodeEvent);

                break;
        }
    }
}
