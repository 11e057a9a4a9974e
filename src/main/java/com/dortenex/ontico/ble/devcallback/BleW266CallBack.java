/*
 * Receives each BleW266Event from the BLE library and posts at most one typed EventBus event for
 * it. It works in three steps: it drops events that have no lock, except scan-complete; it turns
 * failure parameters into message text; then it builds and posts the event for that code.
 * Subscribers read retCode, errorMsg and, for some replies, a payload taken from the event
 * parameter. The lock is attached for most codes, but not for the scan-complete, start-unlock and
 * get-status events.
 */
package com.dortenex.ontico.ble.devcallback;

import com.belberen.blelibrary.bledev.BleConstant;
import com.belberen.blelibrary.blew266.BleW266;
import com.belberen.blelibrary.blew266.BleW266Event;
import com.belberen.blelibrary.blew266.BleW266EventHandler;
import com.dortenex.ontico.ble.util.eventbus.CommKeyEvent;
import com.dortenex.ontico.ble.util.eventbus.OTCKeyEvent;
import com.dortenex.ontico.ble.util.eventbus.PublicKeyEvent;
import com.dortenex.ontico.ble.util.eventbus.ScanBleCompleteEvent;
import com.dortenex.ontico.ble.util.eventbus.SetLockIdEvent;
import com.dortenex.ontico.ble.util.eventbus.SetParamReplyEvent;
import com.dortenex.ontico.ble.util.eventbus.W266ApplyOtcCodeEvent;
import com.dortenex.ontico.ble.util.eventbus.W266BleDisconnectEvent;
import com.dortenex.ontico.ble.util.eventbus.W266CheckCloseCodeEvent;
import com.dortenex.ontico.ble.util.eventbus.W266ConnectCallBackEvent;
import com.dortenex.ontico.ble.util.eventbus.W266GetStatusEvent;
import com.dortenex.ontico.ble.util.eventbus.W266LockScanedEvent;
import com.dortenex.ontico.ble.util.eventbus.W266SendOTCEvent;
import com.dortenex.ontico.ble.util.eventbus.W266SetTimeEvent;
import com.dortenex.ontico.ble.util.eventbus.W266StartUnLockEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Turns BleW266 library callbacks into EventBus events, one event class per event code, for the
 * W266 screens.
 */
public class BleW266CallBack implements BleW266EventHandler {
    /**
     * Every posted event carries retCode 0 on success and 1 on failure, whatever non-zero code the
     * library gave. The library's error text travels in errorMsg.
     */
    public void handleW266Event(BleW266 bleLock, BleW266Event event) {
        int eventCode = event.getEventCode();

        // Only the scan-finished event may arrive without a lock
        if (bleLock == null && eventCode != SCAN_BLE_COMPLETE) {
            // A dropped event reaches no subscriber, not even when it reports a failure.
            return;
        }

        // On failure the event parameter is a numeric string; the two known codes become text.
        if (event.getRetCode() != 0) {
            // On failure the parameter is cast to String and parsed as a decimal number, so any
            // other form throws ClassCastException or NumberFormatException out of this handler;
            // the parsed value only chooses the message.
            int retCode = Integer.valueOf((String) event.getEventPara());
            if (retCode == BleConstant.RetCode_NULL) {
                // Any other code keeps its numeric text as the message, so "4" stays "4".
                event.setEventPara("return pkg is null");
            } else if (retCode == 9998) {
                event.setEventPara("Encounter Exception,please check the log!");
            }
        }
        // Read after the rewrite, so errorMsg gets the replaced text; on success it is null.
        String errorMsg = (String) (event.getRetCode() != 0 ? event.getEventPara() : null);
        // Any non-zero library code collapses to 1: a lock reply of 4 posts retCode 1, with "4"
        // left in errorMsg.
        int retCode = event.getRetCode() == 0 ? 0 : 1;

        // Codes without a case here post nothing.
        switch (eventCode) {
            case NEW_BLE_SCANED:
                W266LockScanedEvent scanLockEvent = new W266LockScanedEvent();
                // The scan event carries only the lock, with no result code.
                scanLockEvent.setBleLock(bleLock);
                EventBus.getDefault().post(scanLockEvent);
                break;

            case SCAN_BLE_COMPLETE:
                // No lock is attached, because bleLock may be null for this code.
                EventBus.getDefault().post(new ScanBleCompleteEvent());
                break;

            case BLE_CONNECT:
                W266ConnectCallBackEvent connectEvent = new W266ConnectCallBackEvent();
                connectEvent.setBleLock(bleLock);
                // The connect event carries the result but no error text.
                connectEvent.setRetCode(retCode);
                EventBus.getDefault().post(connectEvent);
                break;

            case BLE_DISCONNECT:
                W266BleDisconnectEvent disconnectEvent = new W266BleDisconnectEvent();
                // The disconnect event carries only the lock, whatever the retCode was.
                disconnectEvent.setBleLock(bleLock);
                EventBus.getDefault().post(disconnectEvent);
                break;

            case BLE_SETLOCKID_REPLY:
                SetLockIdEvent setLockIdEvent = new SetLockIdEvent();
                setLockIdEvent.setBleW266(bleLock);
                setLockIdEvent.setRetCode(retCode);
                setLockIdEvent.setErrorMsg(errorMsg);
                EventBus.getDefault().post(setLockIdEvent);
                break;

            case SET_PARAM_REPLY:
                SetParamReplyEvent setParamReplyEvent = new SetParamReplyEvent();
                setParamReplyEvent.setBleW266(bleLock);
                setParamReplyEvent.setRetCode(retCode);
                setParamReplyEvent.setErrorMsg(errorMsg);
                EventBus.getDefault().post(setParamReplyEvent);
                break;

            // The parameter is the public key string on success.
            case BLE_APPLYPUBLICKEY_REPLY:
                PublicKeyEvent publicKeyEvent = new PublicKeyEvent();
                publicKeyEvent.setBleW266(bleLock);
                publicKeyEvent.setRetCode(retCode);
                if (retCode == 0) {
                    // The public key is set only on success; on failure it stays unset and
                    // errorMsg holds the text.
                    publicKeyEvent.setPublicKey((String) event.getEventPara());
                } else {
                    publicKeyEvent.setErrorMsg(errorMsg);
                }
                EventBus.getDefault().post(publicKeyEvent);
                break;

            // A failed comm key keeps the lock's own code, e.g. "4" for a lock already initialised.
            case BLE_SETCOMMKEY_REPLY:
                CommKeyEvent commKeyEvent = new CommKeyEvent();
                commKeyEvent.setBleW266(bleLock);
                commKeyEvent.setRetCode(retCode);
                commKeyEvent.setErrorMsg(errorMsg);
                EventBus.getDefault().post(commKeyEvent);
                break;

            case BLE_SETOTCKEY_REPLY:
                OTCKeyEvent otcKeyEvent = new OTCKeyEvent();
                otcKeyEvent.setBleW266(bleLock);
                otcKeyEvent.setRetCode(retCode);
                otcKeyEvent.setErrorMsg(errorMsg);
                EventBus.getDefault().post(otcKeyEvent);
                break;

            // Payload is "random|ver"; anything but two parts is a failure.
            case BLE_APPLY_OTC:
                W266ApplyOtcCodeEvent applyOtcCodeEvent = new W266ApplyOtcCodeEvent();
                applyOtcCodeEvent.setBleW266(bleLock);
                applyOtcCodeEvent.setRetCode(retCode);
                applyOtcCodeEvent.setErrorMsg(errorMsg);
                if (retCode == 0) {
                    // The pipe is escaped because split takes a regex, and trailing empty parts
                    // are dropped: "12|3" gives random "12" and ver "3", while "123", "12|" and
                    // "1|2|3" all fail the length check.
                    String[] randomVer = ((String) event.getEventPara()).split("\\|");
                    if (randomVer.length == 2) {
                        applyOtcCodeEvent.setRandom(randomVer[0]);
                        applyOtcCodeEvent.setVer(randomVer[1]);
                    } else {
                        // The lock's success is overridden with retCode 1 and a fixed message, so
                        // subscribers see a failure.
                        applyOtcCodeEvent.setRetCode(1);
                        applyOtcCodeEvent.setErrorMsg("up random|ver not right!");
                    }
                }
                EventBus.getDefault().post(applyOtcCodeEvent);
                break;

            // The parameter is the 8 digit close code on success.
            case BLE_REPLY_CLOSECODE:
                W266CheckCloseCodeEvent checkCloseCodeEvent = new W266CheckCloseCodeEvent();
                checkCloseCodeEvent.setBleW266(bleLock);
                checkCloseCodeEvent.setRetCode(retCode);
                checkCloseCodeEvent.setErrorMsg(errorMsg);
                if (retCode == 0) {
                    // The close code is set only on success and stays null otherwise.
                    checkCloseCodeEvent.setCloseCode((String) event.getEventPara());
                }
                EventBus.getDefault().post(checkCloseCodeEvent);
                break;

            case BLE_SENDOTC_REPLY:
                W266SendOTCEvent sendOTCEvent = new W266SendOTCEvent();
                sendOTCEvent.setBleW266(bleLock);
                sendOTCEvent.setRetCode(retCode);
                sendOTCEvent.setErrorMsg(errorMsg);
                EventBus.getDefault().post(sendOTCEvent);
                break;

            case BLE_STARTUNLOCK_REPLY:
                W266StartUnLockEvent startUnLockEvent = new W266StartUnLockEvent();
                // No lock is attached, so this event does not say which lock replied.
                startUnLockEvent.setRetCode(retCode);
                startUnLockEvent.setErrorMsg(errorMsg);
                EventBus.getDefault().post(startUnLockEvent);
                break;

            case BLE_SETTIME_REPLY:
                W266SetTimeEvent setTimeEvent = new W266SetTimeEvent();
                setTimeEvent.setBleW266(bleLock);
                setTimeEvent.setRetCode(retCode);
                setTimeEvent.setErrorMsg(errorMsg);
                EventBus.getDefault().post(setTimeEvent);
                break;

            // Success carries a JSONObject and failure a String.
            case BLE_GETSTATUS_REPLY:
                W266GetStatusEvent getStatusEvent = new W266GetStatusEvent();
                getStatusEvent.setRetCode(retCode);
                if (retCode == 0) {
                    // On success this code's parameter is a JSONObject, not a String; on failure
                    // errorMsg comes from the numeric-string handling above.
                    getStatusEvent.setData((JSONObject) event.getEventPara());
                } else {
                    getStatusEvent.setErrorMsg(errorMsg);
                }
                EventBus.getDefault().post(getStatusEvent);
                break;
        }
    }
}
