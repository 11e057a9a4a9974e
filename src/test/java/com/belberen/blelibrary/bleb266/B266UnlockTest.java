package com.belberen.blelibrary.bleb266;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.device.Devices;
import standin.device.StandInGatt;

/** B266 unlock through the library against the stand-in lock: scan, connect, 0x65, push 0x70, 0x66, push 0x71, 0x93. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = StandInGatt.class)
public class B266UnlockTest {
    private final Map<Integer, BleB266Event> events = new ConcurrentHashMap<>();

    private BleB266Event await(int code) throws InterruptedException {
        for (int i = 0; i < 2000 && !events.containsKey(code); i++) {
            Devices.tick();
            Thread.sleep(10);
        }
        BleB266Event e = events.remove(code);
        assertNotNull("event " + code, e);
        return e;
    }

    @After
    public void tearDown() {
        Devices.reset();
    }

    @Test
    public void unlockGivesTheLocksCloseCode() throws Exception {
        Shadow.<ShadowBluetoothAdapter>extract(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        Devices.add("B266", "12345678", Collections.singletonMap("voltage", "37"));
        BleB266Mgr mgr = BleB266Mgr.getInstance();
        mgr.setEventHandler(RuntimeEnvironment.getApplication(), (lock, e) -> events.put(e.getEventCode(), e));
        mgr.startScan();
        await(BleB266EventHandler.NEW_BLE_SCANED);
        BleB266 lock = mgr.getLockByID("12345678");
        assertEquals(3.7, lock.getVoltage(), 0.001);

        assertTrue(lock.connectLock((short) 10));
        lock.startUnLock("{\"TmpUserID\":\"20240513\"}", 30);
        assertEquals(0, await(20).getRetCode());
        String report = (String) await(BleB266EventHandler.BLE_APPLY_OTC).getEventPara();
        assertTrue(report, report.matches("[1-9]{8}\\|V1\\.0"));

        lock.sendOTC("{\"OTCCode\":\"87654321\"}");
        assertEquals(0, await(19).getRetCode());
        String closeCode = (String) await(BleB266EventHandler.BLE_REPLY_CLOSECODE).getEventPara();
        assertTrue(closeCode, closeCode.matches("[1-9]{8}"));

        lock.getStatus();
        JSONObject status = (JSONObject) await(22).getEventPara();
        assertEquals(closeCode, status.getString("closeCode"));
        assertEquals("12345678", status.getString("deviceId"));
        assertEquals("3.7", status.getString("voltage"));
    }
}
