/*
 * Turns each lock or key event from the BLE library into a typed result object and posts it on the
 * default EventBus, so subscribers listen by event class instead of by event code. handleKeyEvent
 * first drops events that have no key, except the scan-complete code. It then replaces two error
 * codes in the event's parameter with text. Finally it switches on the event code to build one
 * result object. Most cases report retCode 0 with a typed payload on success, or retCode 1 with
 * the parameter as error text on failure. The set-time, set-params and e-key log cases instead
 * keep the library's own nonzero code. handleKeyEvent writes no field, so calls share no state and
 * may arrive in any order.
 */
package com.dortenex.ontico.ble.devcallback;

import android.content.Context;

import com.belberen.blelibrary.bledev.BleConstant;
import com.belberen.blelibrary.blelock.BLEKeyLockLog;
import com.belberen.blelibrary.blelock.BleKey;
import com.belberen.blelibrary.blelock.BleLock;
import com.belberen.blelibrary.blelock.BleLockEvent;
import com.belberen.blelibrary.blelock.BleLockEventHandler;
import com.dortenex.ontico.ble.util.CallBackEvent;
import com.dortenex.ontico.ble.util.eventbus.AllOffLinePwdEvent;
import com.dortenex.ontico.ble.util.eventbus.ApplyOtcCodeEvent;
import com.dortenex.ontico.ble.util.eventbus.BleDisconnectEvent;
import com.dortenex.ontico.ble.util.eventbus.BleLinkeLockEvent;
import com.dortenex.ontico.ble.util.eventbus.BleLockLogEvent;
import com.dortenex.ontico.ble.util.eventbus.BleLockStatesEvent;
import com.dortenex.ontico.ble.util.eventbus.BleStartUnLockEvent;
import com.dortenex.ontico.ble.util.eventbus.ConnectCallBackEvent;
import com.dortenex.ontico.ble.util.eventbus.DeleteOfflinePwdEvent;
import com.dortenex.ontico.ble.util.eventbus.DeviceVersionEvent;
import com.dortenex.ontico.ble.util.eventbus.GainDeviceInfoEvent;
import com.dortenex.ontico.ble.util.eventbus.GetKeyInfoEvent;
import com.dortenex.ontico.ble.util.eventbus.GetTmpRandomEvent;
import com.dortenex.ontico.ble.util.eventbus.InitEkeyReplyEvent;
import com.dortenex.ontico.ble.util.eventbus.InitLockReplyEvent;
import com.dortenex.ontico.ble.util.eventbus.NewBleScanedEvent;
import com.dortenex.ontico.ble.util.eventbus.OpenCloseOfflineEvent;
import com.dortenex.ontico.ble.util.eventbus.RecordFixDegCodeEvent;
import com.dortenex.ontico.ble.util.eventbus.RecoveryEkeyReplyEvent;
import com.dortenex.ontico.ble.util.eventbus.RecoveryLockReplyEvent;
import com.dortenex.ontico.ble.util.eventbus.ReqUpLockLOGSEvent;
import com.dortenex.ontico.ble.util.eventbus.ScanBleCompleteEvent;
import com.dortenex.ontico.ble.util.eventbus.SendAuthCloseCodeEvent;
import com.dortenex.ontico.ble.util.eventbus.SendOfflinePwdEvent;
import com.dortenex.ontico.ble.util.eventbus.SendOtcCodeEvent;
import com.dortenex.ontico.ble.util.eventbus.SendPreOtcCodeEvent;
import com.dortenex.ontico.ble.util.eventbus.SendPreOtcFactorEvent;
import com.dortenex.ontico.ble.util.eventbus.SendStaticCodeEvent;
import com.dortenex.ontico.ble.util.eventbus.SetParamsEvent;
import com.dortenex.ontico.ble.util.eventbus.SetStaticCodeEvent;
import com.dortenex.ontico.ble.util.eventbus.SetTimeEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * <p>Description: BleLock callback</p>
 */
public class BleLockCallBack implements BleLockEventHandler {

    private final String LOG_TAG = "BleLockCallBack";
    private Context mContext;

    /**
     * The context is only stored. Building this object registers nothing with the BLE library or
     * with EventBus.
     */
    public BleLockCallBack(Context context) {
        mContext = context;
    }

    /**
     * Implements the BleLockEventHandler callback. The event code picks the result class, and the
     * return code picks the success or the failure fields. The event parameter is either the
     * success payload or the error text. Any event that is not handled posts nothing: this covers
     * a null key with any code other than scan-complete, and any code with no case below. Each
     * posted object goes to EventBus.getDefault(), which hands it to subscribers of that exact
     * class on the thread mode they declared.
     */
    @Override
    public void handleKeyEvent(BleKey key, BleLockEvent event) {
        //这里是处理事件，event是事件，根据这个事件的类型及带回的参数，去做对应的处理，并分到对应的功能
        int eventCode = event.getEventCode();
        CallBackEvent callBackEvent = new CallBackEvent();
        // event code 2 (scan finished) is the only one handled without a key
        if (key != null || (key == null && eventCode == SCAN_BLE_COMPLETE)) {

            callBackEvent.setKey(key);

            // This runs for every event code, before the switch. On a nonzero return code only the
            // two codes below are replaced by text; any other parameter, null included, passes on
            // unchanged. For example, "9998" becomes the exception message, while "5" passes on
            // unchanged as the error message.
            if (event.getRetCode() != 0) {
                // The constant is on the left of equals, so a null parameter gives false instead
                // of a NullPointerException. String.equals is also false for any non-String
                // parameter, so only a String with matching text is replaced.
                if (String.valueOf(BleConstant.RetCode_NULL).equals(event.getEventPara())) {
                    // setEventPara changes the event object the caller passed in. Any code that
                    // reads this event after the callback therefore sees the replaced text, not
                    // the original code.
                    event.setEventPara("Return pkg is null");
                } else if ("9998".equals(event.getEventPara())) {
                    event.setEventPara("Encounter Exception,please check the log!");
                }
            }

            // The case labels are constants inherited from BleLockEventHandler, since this class
            // declares none and nothing is statically imported. With no default branch, an unknown
            // code leaves the switch without posting.
            switch (eventCode) {
                case NEW_BLE_SCANED:
                    // A discovered key is forwarded without reading the return code or the
                    // parameter, so every scan hit reaches subscribers.
                    NewBleScanedEvent newBleScanedEvent = new NewBleScanedEvent();
                    newBleScanedEvent.setBleKey(key);
                    EventBus.getDefault().post(newBleScanedEvent);

                    break;
                case SCAN_BLE_COMPLETE:
                    // The posted object carries no key and no result. Subscribers learn only that
                    // scanning ended, and must gather found keys from the earlier scan events.
                    ScanBleCompleteEvent scanBleCompleteEvent = new ScanBleCompleteEvent();
                    EventBus.getDefault().post(scanBleCompleteEvent);
                    break;
                case BLE_INITLOCK_REPLY:
                    InitLockReplyEvent initLockReplyEvent = new InitLockReplyEvent();
                    initLockReplyEvent.setBleKey(key);

                    // On success the parameter must be a String lock id. On failure it is the
                    // error text, already rewritten above for the two known codes. Any nonzero
                    // code collapses to 1, so a library return of 5 reaches subscribers as 1 and
                    // the exact code is lost.
                    if (event.getRetCode() == 0) {
                        initLockReplyEvent.setRetCode(0);
                        initLockReplyEvent.setLockid((String) event.getEventPara());
                    } else {
                        initLockReplyEvent.setRetCode(1);
                        initLockReplyEvent.setErrorMsg((String) event.getEventPara());
                    }
                    EventBus.getDefault().post(initLockReplyEvent);
                    break;
                case BLE_INITEKEY_REPLY:
                    InitEkeyReplyEvent initEkeyReplyEvent = new InitEkeyReplyEvent();
                    initEkeyReplyEvent.setBleKey(key);

                    // Same shape as the init-lock case, but the success String is stored as a
                    // state value instead of a lock id.
                    if (event.getRetCode() == 0) {
                        initEkeyReplyEvent.setRetCode(0);
                        initEkeyReplyEvent.setState((String) event.getEventPara());
                    } else {
                        initEkeyReplyEvent.setRetCode(1);
                        initEkeyReplyEvent.setErrorMsg((String) event.getEventPara());
                    }
                    EventBus.getDefault().post(initEkeyReplyEvent);
                    break;
                case BLE_RECOVERYLOCK_REPLY:
                    RecoveryLockReplyEvent recoveryLockReplyEvent = new RecoveryLockReplyEvent();
                    recoveryLockReplyEvent.setBleKey(key);
                    // Mirrors the init-lock case: a String lock id on success, and on failure
                    // error text with retCode 1.
                    if (event.getRetCode() == 0) {
                        recoveryLockReplyEvent.setRetCode(0);
                        recoveryLockReplyEvent.setLockid((String) event.getEventPara());
                    } else {
                        recoveryLockReplyEvent.setRetCode(1);
                        recoveryLockReplyEvent.setErrorMsg((String) event.getEventPara());
                    }
                    EventBus.getDefault().post(recoveryLockReplyEvent);
                    break;
                case BLE_RECOVEYEKEY_REPLY:
                    RecoveryEkeyReplyEvent recoveryEkeyReplyEvent = new RecoveryEkeyReplyEvent();
                    recoveryEkeyReplyEvent.setBleKey(key);

                    // Mirrors the init-ekey case: a state String on success, and on failure error
                    // text with retCode 1.
                    if (event.getRetCode() == 0) {
                        recoveryEkeyReplyEvent.setRetCode(0);
                        recoveryEkeyReplyEvent.setState((String) event.getEventPara());
                    } else {
                        recoveryEkeyReplyEvent.setRetCode(1);
                        recoveryEkeyReplyEvent.setErrorMsg((String) event.getEventPara());
                    }
                    EventBus.getDefault().post(recoveryEkeyReplyEvent);
                    break;
                case BLE_CONNECT:
                    ConnectCallBackEvent connectCallBackEvent = new ConnectCallBackEvent();
                    connectCallBackEvent.setBleKey(key);
                    // A connect result carries only the collapsed code. The parameter, including
                    // any rewritten error text, is not forwarded, so subscribers cannot tell one
                    // failure from another.
                    if (event.getRetCode() == 0) {
                        connectCallBackEvent.setRetCode(0);
                    } else {
                        connectCallBackEvent.setRetCode(1);
                    }
                    EventBus.getDefault().post(connectCallBackEvent);
                    break;
                case BLE_DISCONNECT:
                    // A disconnect is forwarded without reading the return code or the parameter.
                    BleDisconnectEvent bleDisconnectEvent = new BleDisconnectEvent();
                    bleDisconnectEvent.setBleKey(key);
                    EventBus.getDefault().post(bleDisconnectEvent);
                    break;

                case BLE_SENDOTC_REPLY:
                    SendOtcCodeEvent sendOtcCodeEvent = new SendOtcCodeEvent();
                    sendOtcCodeEvent.setBleKey(key);
                    // Success carries no payload. Only a failure reads the parameter, which must
                    // then be a String or the cast throws ClassCastException.
                    if (event.getRetCode() == 0) {
                        sendOtcCodeEvent.setRetCode(0);
                    } else {
                        sendOtcCodeEvent.setRetCode(1);
                        sendOtcCodeEvent.setErrorMsg((String) event.getEventPara());
                    }
                    EventBus.getDefault().post(sendOtcCodeEvent);

                    break;
                case BLE_SEND_PREOTCFACOTR:
                    SendPreOtcFactorEvent sendPreOtcFactorEvent = new SendPreOtcFactorEvent();
                    sendPreOtcFactorEvent.setBleKey(key);
                    // Same pattern as the OTC send reply: no payload on success, String error text
                    // and retCode 1 on failure.
                    if (event.getRetCode() == 0) {
                        sendPreOtcFactorEvent.setRetCode(0);
                    } else {
                        sendPreOtcFactorEvent.setRetCode(1);
                        sendPreOtcFactorEvent.setErrorMsg((String) event.getEventPara());
                    }
                    EventBus.getDefault().post(sendPreOtcFactorEvent);
                    break;

                case BLE_STARTUNLOCK_REPLY:
                    BleStartUnLockEvent bleStartUnLockEvent = new BleStartUnLockEvent();
                    bleStartUnLockEvent.setBleKey(key);
                    // Here the parameter's type depends on the return code: a BleLock when it is
                    // 0, a String otherwise. A String sent with code 0 would throw
                    // ClassCastException at this cast.
                    if (event.getRetCode() == 0) {
                        bleStartUnLockEvent.setRetCode(0);
                        bleStartUnLockEvent.setBleLock((BleLock) event.getEventPara());
                    } else {
                        bleStartUnLockEvent.setRetCode(1);
                        bleStartUnLockEvent.setErrorMsg((String) event.getEventPara());
                    }
                    EventBus.getDefault().post(bleStartUnLockEvent);
                    break;

                case BLE_LOCK_STATUS:
                    BleLockStatesEvent bleLockStatesEvent = new BleLockStatesEvent();
                    bleLockStatesEvent.setBleKey(key);
                    // Lock status uses the same BleLock-on-success and String-on-failure contract
                    // as the start-unlock reply.
                    if (event.getRetCode() == 0) {
                        bleLockStatesEvent.setRetCode(0);
                        bleLockStatesEvent.setBleLock((BleLock) event.getEventPara());
                    } else {
                        bleLockStatesEvent.setRetCode(1);
                        bleLockStatesEvent.setErrorMsg((String) event.getEventPara());
                    }
                    EventBus.getDefault().post(bleLockStatesEvent);

                    break;

                case BLE_LINKED_LOCK:
                    BleLinkeLockEvent bleLinkeLockEvent = new BleLinkeLockEvent();
                    bleLinkeLockEvent.setBleKey(key);
                    // Same BleLock-on-success contract. The result is posted as BleLinkeLockEvent,
                    // the class subscribers must register for.
                    if (event.getRetCode() == 0) {
                        bleLinkeLockEvent.setRetCode(0);
                        bleLinkeLockEvent.setBleLock((BleLock) event.getEventPara());
                    } else {
                        bleLinkeLockEvent.setRetCode(1);
                        bleLinkeLockEvent.setErrorMsg((String) event.getEventPara());
                    }
                    EventBus.getDefault().post(bleLinkeLockEvent);

                    break;

                case BLE_LOCK_LOG:
                    BleLockLogEvent bleLockLogEvent = new BleLockLogEvent();
                    bleLockLogEvent.setBleKey(key);
                    if (event.getRetCode() == 0) {
                        bleLockLogEvent.setRetCode(0);
                        // The success parameter must be a BLEKeyLockLog. Each callback carries one
                        // such object, so a series of log entries arrives as a series of posts.
                        bleLockLogEvent.setBleKeyLockLog((BLEKeyLockLog) event.getEventPara());
                    } else {
                        bleLockLogEvent.setRetCode(1);
                        bleLockLogEvent.setErrorMsg((String) event.getEventPara());
                    }
                    EventBus.getDefault().post(bleLockLogEvent);

                    break;

                case BLE_APPLY_OTC:
                    ApplyOtcCodeEvent applyOtcCodeEvent = new ApplyOtcCodeEvent();
                    applyOtcCodeEvent.setBleKey(key);
                    if (event.getRetCode() == 0) {
                        applyOtcCodeEvent.setRetCode(0);
                        applyOtcCodeEvent.setBleLock((BleLock) event.getEventPara());
                        // On success errorMsg holds the lock's random value from getLockRandom. On
                        // failure it holds the error text. Subscribers must check retCode before
                        // reading that field.
                        applyOtcCodeEvent.setErrorMsg(((BleLock) event.getEventPara()).getLockRandom());
                    } else {
                        applyOtcCodeEvent.setRetCode(1);
                        applyOtcCodeEvent.setErrorMsg((String) event.getEventPara());
                    }
                    EventBus.getDefault().post(applyOtcCodeEvent);

                    break;

                case GET_TMP_RANDOM:
                    GetTmpRandomEvent getTmpRandomEvent = new GetTmpRandomEvent();
                    getTmpRandomEvent.setBleKey(key);
                    // Success passes nothing from the parameter on, so subscribers only learn
                    // whether the request succeeded.
                    if (event.getRetCode() == 0) {
                        getTmpRandomEvent.setRetCode(0);
                    } else {
                        getTmpRandomEvent.setRetCode(1);
                        getTmpRandomEvent.setErrorMsg((String) event.getEventPara());
                    }
                    EventBus.getDefault().post(getTmpRandomEvent);

                    break;
                case BLE_SENDPREOTC_REPLY:
                    SendPreOtcCodeEvent sendPreOtcCodeEvent = new SendPreOtcCodeEvent();
                    sendPreOtcCodeEvent.setBleKey(key);
                    // Same success-only-code pattern as the other OTC replies, posted as
                    // SendPreOtcCodeEvent.
                    if (event.getRetCode() == 0) {
                        sendPreOtcCodeEvent.setRetCode(0);
                    } else {
                        sendPreOtcCodeEvent.setRetCode(1);
                        sendPreOtcCodeEvent.setErrorMsg((String) event.getEventPara());
                    }
                    EventBus.getDefault().post(sendPreOtcCodeEvent);

                    break;
                case BLE_GET_KEYINFO:
                    GetKeyInfoEvent getKeyInfoEvent = new GetKeyInfoEvent();
                    getKeyInfoEvent.setBleKey(key);
                    if (event.getRetCode() == 0) {
                        getKeyInfoEvent.setRetCode(0);
                        // The success parameter must be a String and is stored as the voltage
                        // value, with no parsing here.
                        getKeyInfoEvent.setVoltage((String) event.getEventPara());
                    } else {
                        getKeyInfoEvent.setRetCode(1);
                        getKeyInfoEvent.setErrorMsg((String) event.getEventPara());
                    }
                    EventBus.getDefault().post(getKeyInfoEvent);

                    break;
                case BLE_UPDATAEMERGENCYCODE_REPLY:
                    // The emergency-code update reply is posted as SetStaticCodeEvent. A
                    // maintainer tracing this code must look for subscribers of that class.
                    SetStaticCodeEvent setStaticCodeEvent = new SetStaticCodeEvent();
                    setStaticCodeEvent.setBleKey(key);
                    if (event.getRetCode() == 0) {
                        setStaticCodeEvent.setRetCode(0);
                    } else {
                        setStaticCodeEvent.setRetCode(1);
                        setStaticCodeEvent.setErrorMsg((String) event.getEventPara());
                    }
                    EventBus.getDefault().post(setStaticCodeEvent);

                    break;
                case BLE_CHANGEOFFLINEMODE_REPLY:
                    // The offline-mode change reply is posted as OpenCloseOfflineEvent, with a
                    // String lock id on success.
                    OpenCloseOfflineEvent openCloseOfflineEvent = new OpenCloseOfflineEvent();
                    openCloseOfflineEvent.setBleKey(key);
                    if (event.getRetCode() == 0) {
                        openCloseOfflineEvent.setRetCode(0);
                        openCloseOfflineEvent.setLockid((String) event.getEventPara());
                    } else {
                        openCloseOfflineEvent.setRetCode(1);
                        openCloseOfflineEvent.setErrorMsg((String) event.getEventPara());
                    }
                    EventBus.getDefault().post(openCloseOfflineEvent);

                    break;
                case BLE_SENDOFFLINECODE_REPLY:
                    // The offline-code send reply carries a String lock id on success, like the
                    // offline-mode case.
                    SendOfflinePwdEvent sendOfflinePwdEvent = new SendOfflinePwdEvent();
                    sendOfflinePwdEvent.setBleKey(key);
                    if (event.getRetCode() == 0) {
                        sendOfflinePwdEvent.setRetCode(0);
                        sendOfflinePwdEvent.setLockid((String) event.getEventPara());
                    } else {
                        sendOfflinePwdEvent.setRetCode(1);
                        sendOfflinePwdEvent.setErrorMsg((String) event.getEventPara());
                    }
                    EventBus.getDefault().post(sendOfflinePwdEvent);

                    break;
                case BLE_CLEAROFFLINECODE_REPLY:
                    // The clear-offline-code reply is posted as DeleteOfflinePwdEvent, with a
                    // String lock id on success.
                    DeleteOfflinePwdEvent deleteOfflinePwdEvent = new DeleteOfflinePwdEvent();
                    deleteOfflinePwdEvent.setBleKey(key);
                    if (event.getRetCode() == 0) {
                        deleteOfflinePwdEvent.setRetCode(0);
                        deleteOfflinePwdEvent.setLockid((String) event.getEventPara());
                    } else {
                        deleteOfflinePwdEvent.setRetCode(1);
                        deleteOfflinePwdEvent.setErrorMsg((String) event.getEventPara());
                    }
                    EventBus.getDefault().post(deleteOfflinePwdEvent);

                    break;

                case BLE_LOCKIN_REPLY:
                    // The lock-in reply is posted as SendAuthCloseCodeEvent. It carries no payload
                    // on success, only a code.
                    SendAuthCloseCodeEvent sendAuthCloseCodeEvent = new SendAuthCloseCodeEvent();
                    sendAuthCloseCodeEvent.setBleKey(key);
                    if (event.getRetCode() == 0) {
                        sendAuthCloseCodeEvent.setRetCode(0);
                    } else {
                        sendAuthCloseCodeEvent.setRetCode(1);
                        sendAuthCloseCodeEvent.setErrorMsg((String) event.getEventPara());
                    }
                    EventBus.getDefault().post(sendAuthCloseCodeEvent);

                    break;

                case BLE_QUERYOFFLINECODE_REPLY:
                    AllOffLinePwdEvent allOffLinePwdEvent = new AllOffLinePwdEvent();
                    allOffLinePwdEvent.setBleKey(key);
                    // The offline-code query reply is posted as AllOffLinePwdEvent. On success the
                    // whole result is one String, stored as the lock ids value, and any splitting
                    // is left to subscribers.
                    if (event.getRetCode() == 0) {
                        allOffLinePwdEvent.setRetCode(0);
                        allOffLinePwdEvent.setLockIDS((String) event.getEventPara());
                    } else {
                        allOffLinePwdEvent.setRetCode(1);
                        allOffLinePwdEvent.setErrorMsg((String) event.getEventPara());
                    }
                    EventBus.getDefault().post(allOffLinePwdEvent);

                    break;
                case BLE_VERSIONINFO_REPLY:
                    DeviceVersionEvent versionEvent = new DeviceVersionEvent();
                    versionEvent.setBleKey(key);
                    // The success parameter must be a String and is stored unchanged as the
                    // version text.
                    if (event.getRetCode() == 0) {
                        versionEvent.setRetCode(0);
                        versionEvent.setVersion((String) event.getEventPara());
                    } else {
                        versionEvent.setRetCode(1);
                        versionEvent.setErrorMsg((String) event.getEventPara());
                    }
                    EventBus.getDefault().post(versionEvent);

                    break;
                case BLE_VERIFYEMERGENCYCODE_REPLY:
                    // The emergency-code verify reply is posted as SendStaticCodeEvent, which is
                    // distinct from the SetStaticCodeEvent used for updates.
                    SendStaticCodeEvent sendStaticCodeEvent = new SendStaticCodeEvent();
                    sendStaticCodeEvent.setBleKey(key);
                    if (event.getRetCode() == 0) {
                        sendStaticCodeEvent.setRetCode(0);
                    } else {
                        sendStaticCodeEvent.setRetCode(1);
                        sendStaticCodeEvent.setErrorMsg((String) event.getEventPara());
                    }
                    EventBus.getDefault().post(sendStaticCodeEvent);
                    break;
                case RECORD_FIXDEG:
                    RecordFixDegCodeEvent recordFixDegCodeEvent = new RecordFixDegCodeEvent();
                    recordFixDegCodeEvent.setBleKey(key);
                    // Success carries no payload. Failure collapses to retCode 1 with String error
                    // text.
                    if (event.getRetCode() == 0) {
                        recordFixDegCodeEvent.setRetCode(0);
                    } else {
                        recordFixDegCodeEvent.setRetCode(1);
                        recordFixDegCodeEvent.setErrorMsg((String) event.getEventPara());
                    }
                    EventBus.getDefault().post(recordFixDegCodeEvent);
                    break;
                case BLE_SETTIME_REPLY:
                    SetTimeEvent setTimeEvent = new SetTimeEvent();
                    setTimeEvent.setBleKey(key);
                    // The library's code is read once into a local. Unlike the cases above, the
                    // failure branch forwards it as is.
                    int retCode = event.getRetCode();
                    if (retCode == 0) {
                        setTimeEvent.setRetCode(0);
                        setTimeEvent.setBleLock((BleLock) event.getEventPara());
                    } else {
                        // The raw code is kept here, so a library return of 5 reaches subscribers
                        // as 5, not 1. Subscribers must therefore test for nonzero rather than for
                        // 1.
                        setTimeEvent.setRetCode(retCode);
                        // A failure with a null parameter skips the setter, so errorMsg keeps
                        // whatever default SetTimeEvent has.
                        if (event.getEventPara() != null) {
                            setTimeEvent.setErrorMsg((String) event.getEventPara());
                        }
                    }
                    EventBus.getDefault().post(setTimeEvent);
                    break;
                case SET_KEYParams:
                    // retCode is declared in case BLE_SETTIME_REPLY, and a switch body is one
                    // scope. So the name is visible here, but it must be assigned again. That
                    // case's assignment does not run when control jumps straight to this case.
                    retCode = event.getRetCode();
                    SetParamsEvent setParamsEvent = new SetParamsEvent();
                    setParamsEvent.setBleKey(key);
                    // Set-params success carries no payload. Failure keeps the raw code and guards
                    // a null parameter, as in the set-time case.
                    if (retCode == 0) {
                        setParamsEvent.setRetCode(0);
                    } else {
                        setParamsEvent.setRetCode(retCode);
                        if (event.getEventPara() != null) {
                            setParamsEvent.setErrorMsg((String) event.getEventPara());
                        }
                    }
                    EventBus.getDefault().post(setParamsEvent);
                    break;
                case BLE_EKEY_LOGINFO:
                    // Reassigned for the same scoping reason given in the set-params case. This
                    // reply is posted as ReqUpLockLOGSEvent and carries no success payload.
                    retCode = event.getRetCode();
                    ReqUpLockLOGSEvent reqUpLockLOGSEvent = new ReqUpLockLOGSEvent();
                    reqUpLockLOGSEvent.setBleKey(key);
                    if (retCode == 0) {
                        reqUpLockLOGSEvent.setRetCode(0);
                    } else {
                        reqUpLockLOGSEvent.setRetCode(retCode);
                        if (event.getEventPara() != null) {
                            reqUpLockLOGSEvent.setErrorMsg((String) event.getEventPara());
                        }
                    }
                    EventBus.getDefault().post(reqUpLockLOGSEvent);
                    break;
                case BLE_DEVICEINFO_REPLY:
                    GainDeviceInfoEvent gainDeviceInfoEvent = new GainDeviceInfoEvent();
                    gainDeviceInfoEvent.setBleKey(key);
                    // The success parameter must be a BleLock. Unlike the three cases just above,
                    // failure collapses to retCode 1 and casts the parameter without a null check.
                    if (event.getRetCode() == 0) {
                        gainDeviceInfoEvent.setRetCode(0);
                        gainDeviceInfoEvent.setBleLock((BleLock) event.getEventPara());
                    } else {
                        gainDeviceInfoEvent.setRetCode(1);
                        gainDeviceInfoEvent.setErrorMsg((String) event.getEventPara());
                    }
                    EventBus.getDefault().post(gainDeviceInfoEvent);
                    break;
            }
        }
    }
}
