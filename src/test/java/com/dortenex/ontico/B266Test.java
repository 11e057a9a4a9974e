/*
 * Drives the B266 lock screen from start command to reply through the host, with the cloud and two
 * test locks in range, one of them the scheduled 12345678. Each test builds a command on the FLOW
 * prefix and calls until, which runs the commands and polls both the printed output and the screen
 * until the expected text appears. The tests cover scanning, connecting, setting the time, init,
 * unlocking with a close code, recovery, deactivation and back navigation. They then check that
 * faulty replies and cloud errors are refused and shown. The lock field holds the scheduled lock,
 * whose init state, received commands and parameters the tests read.
 */
package com.dortenex.ontico;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import standin.device.Devices;
import standin.device.Lock266;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The B266 screen's jobs B1-B10 (jobs.md) through SecuramFlow as the start joins it, with the
 * stand-in cloud and two stand-in B266 locks in range (the scheduled 12345678 and 22223333); then
 * the rules they rest on.
 */
public class B266Test extends CloudPhone {

    /**
     * This is the start command shared by the tests; each test appends its own SecuramType and
     * LockInit.
     */
    private static final String FLOW = "dart onticoSecuram SecuramFlow ScheduledLockId=12345678 UserId=7 AtmID=A1 ";
    private static final String INIT = FLOW + "SecuramType=SecuramINIT LockInit=false";
    /**
     * This is the screen line for the second lock's row. initAndConnect swaps in the scheduled
     * lock's id to wait for that row.
     */
    private static final String ROWS = "lockid MaterialTextView \"22223333\"";
    private static final String CONNECTED = "tv_sec_connected MaterialTextView \"Connected\"";
    private Lock266 lock;
    /**
     * Collects all text the host printed since the test began. until searches it as well as the
     * current screen, so a message that was printed and then disappeared is still found.
     */
    private final StringBuilder seen = new StringBuilder();

    @Before
    public void locksInRange() {
        lock(Collections.emptyMap());
    }

    /**
     * Devices are reset before the locks are added, so a test can replace the default locks with
     * ones given options such as init or faults.
     */
    private void lock(Map<String, String> opts) {
        Devices.reset();
        lock = (Lock266) Devices.add("B266", "12345678", opts);
        Devices.add("B266", "22223333", Collections.emptyMap());
    }

    /** Runs the commands; then lets time pass (at most s seconds) until text has been printed or shown. */
    private String until(String text, int s, String... commands) {
        for (String c : commands) {
            seen.append(host.exec(c));
        }
        // The deadline is wall-clock time and is checked only between the 0.2 s wait commands.
        long end = System.currentTimeMillis() + s * 1000L;
        String screen = host.exec("screen");
        while (!seen.toString().contains(text) && !screen.contains(text) && System.currentTimeMillis() < end) {
            seen.append(host.exec("wait 0.2"));
            screen = host.exec("screen");
        }
        // The failure message includes everything seen plus the last screen.
        assertTrue(text + " in\n" + seen + screen, seen.toString().contains(text) || screen.contains(text));
        return screen;
    }

    /** Init mode: both locks listed, then a tap on the scheduled one's row connects it; returns the screen. */
    private String initAndConnect() {
        until(ROWS, 3, INIT);
        until(ROWS.replace("22223333", "12345678"), 1);
        return until(CONNECTED, 5, "tap 12345678");
    }

    @Test
    public void b1ScanListsTheLocksAndPullRescans() {
        // The scan must end on its own within 17 seconds and list both locks.
        String s = until("finish scanning!!", 17, INIT);
        assertTrue(s, s.contains("lockid MaterialTextView \"12345678\"") && s.contains("\"22223333\""));
        // This lock is added after the scan has ended, so it can only appear through the
        // pull-to-refresh rescan.
        Devices.add("B266", "33334444", Collections.emptyMap());
        until("\"33334444\"", 3, "pull refresh_jelly_layout");
    }

    @Test
    public void b2TheScheduledLockIsSelectedByItself() {
        // The other lock is listed first: connecting the scheduled one ends the scan.
        Devices.reset();
        Devices.add("B266", "22223333", Collections.emptyMap());
        // LockInit=true with a schedule: the scheduled lock must connect as soon as it is seen,
        // with no tap.
        until(ROWS, 3, FLOW + "SecuramType=unlock LockInit=true ScheduleID=S1");
        Devices.add("B266", "12345678", Collections.emptyMap());
        String s = until("key_status MaterialTextView \"Connected\"", 5);
        assertTrue(s, s.contains("\"Unlock\"") && s.contains("tv_desc_data MaterialTextView \"Unlock Schedules\""));
        // A tap on the row of the unscheduled lock must only raise this toast.
        until("toast: Please select your lock id", 1, "tap 22223333");
        until("tv_sec_device_name MaterialTextView \"B266-12345678\"", 1, "tap shedule_sub_layout1");
    }

    @Test
    public void b3ATapConnectsTheLock() {
        String s = initAndConnect();
        // The connect tip must name the lock and give the elapsed milliseconds.
        assertTrue(s, s.matches("(?s).*show_tips MaterialTextView \"lock \\S+ connected,cost time \\d+ ms!\".*"));
    }

    @Test
    public void b4OperateSetsTheTimeAndDisconnects() {
        until(CONNECTED, 5, FLOW + "SecuramType=unlock LockInit=false");
        until("Set Time Success !", 3, "tap btn_sec_operate", "tap Set Time");
        until("tv_sec_connected MaterialTextView \"Disconnected\"", 3, "tap btn_sec_operate", "tap Disconnect");
    }

    @Test
    public void b5InitReturnsTheDeviceId() {
        initAndConnect();
        until("reply onticoSecuram SecuramFlow = \"12345678\"", 12, "tap btn_sec_operate", "tap Init Lock", "tap btn_init_confirm");
        // After init the lock must be in state 2, must have received exactly these four commands
        // in this order, and must have parameter 0x3B set to 0x55.
        assertEquals(2, lock.init);
        assertEquals(Arrays.asList(0x61, 0x64, 0x62, 0x63), lock.commands);
        assertEquals(Integer.valueOf(0x55), lock.params.get(0x3B));
        // Polls up to 25 times at 0.2 s each, because the cloud request may arrive after the
        // reply.
        for (int i = 0; i < 25 && !lastSent("ApplyConfigLock", "LockID", "12345678"); i++) {
            host.exec("wait 0.2");
        }
        JSONObject sent = cloud.lastRequest("ApplyConfigLock");
        // The five fields are joined into one string so that a single failure shows all of them.
        assertEquals("12345678 1 55 0 4", sent.optString("LockID") + " " + sent.optString("DoorsNum") + " "
                + sent.optString("BLEBROMODE") + " " + sent.optString("MultLOCKMODE") + " " + sent.optString("MultLOCKGAP"));
    }

    @Test
    public void b6b7UnlockSendsTheOtcAndChecksTheCloseCode() {
        until("key_status MaterialTextView \"Connected\"", 5, FLOW + "SecuramType=unlock LockInit=true ScheduleID=S1");
        until("btn_unlock AppCompatButton \"Unlock\"", 3, "tap shedule_sub_layout1");
        // The fullwidth exclamation mark is part of the expected tip.
        String s = until("Check the Closecode Success！", 12, "tap btn_unlock");
        assertTrue(s, s.contains("tv_close_code MaterialTextView \"" + lock.closeCode + "\""));
        assertEquals(lock.closeCode, cloud.lastRequest("CheckCloseCode").optString("CloseCode"));
        // Going home after an unlock must reply with an empty string.
        until("reply onticoSecuram SecuramFlow = \"\"", 1, "tap btn_BackToHome");
    }

    @Test
    public void b8RecoveryReturnsRecoverySuccess() {
        // The lock starts in init state 2, and recovery must bring it back to 0.
        lock(Collections.singletonMap("init", "2"));
        until("connected,cost time", 5, FLOW + "SecuramType=SecuramRecovery LockInit=true ScheduleID=S1");
        until("btn_unlock AppCompatButton \"Recovery\"", 3, "tap shedule_sub_layout1");
        until("reply onticoSecuram SecuramFlow = \"RecoverySuccess\"", 10, "tap btn_unlock");
        assertEquals(0, lock.init);
    }

    @Test
    public void b9DeactivationReturnsTheReason() {
        until(CONNECTED, 5, FLOW + "SecuramType=SecuramLockDeactivate LockInit=false");
        // Choosing a reason must make the deactivation button appear. Its reply joins a fixed word
        // and the reason with a comma.
        until("btn_de_activation", 1, "tap reason_laout", "tap Relocation");
        until("reply onticoSecuram SecuramFlow = \"BackToDeactivation,Relocation\"", 1, "tap btn_de_activation");
    }

    @Test
    public void b10BackInInitModeReturnsToTheListFirst() {
        initAndConnect();
        until(ROWS, 3, "tap Navigate up");
        // The first Navigate up only returns to the list, so no reply may have been sent yet.
        assertFalse(seen.toString(), seen.toString().contains("reply onticoSecuram"));
        until("reply onticoSecuram SecuramFlow = \"BackToHome\"", 1, "tap Navigate up");
    }

    @Test
    public void repliesWithABadSignARetCodeOrNoPayloadAreRefused() {
        // The three Set Time attempts meet a bad sign, a non-zero ret code and an empty payload.
        // The expected tips show null, then 1, then null.
        lock(Collections.singletonMap("faults", "sign,ret,empty"));
        until(CONNECTED, 5, FLOW + "SecuramType=unlock LockInit=false");
        until("Set Time to the device failed　return pkg is null", 3, "tap btn_sec_operate", "tap Set Time");
        until("Set Time to the device failed　1", 3, "tap btn_sec_operate", "tap Set Time");
        until("Set Time to the device failed　return pkg is null", 17, "tap btn_sec_operate", "tap Set Time");
        // All three attempts must still have reached the lock as 0x67 commands.
        assertEquals(Arrays.asList(0x67, 0x67, 0x67), lock.commands);
    }

    @Test
    public void theCloudsErrorReachesTheTipAndStopsTheInitChain() {
        // Only the next ApplyCommKey request fails, with this message.
        cloud.failNext("ApplyCommKey", "no key for lock 12345678");
        initAndConnect();
        // every tip, since ApplyConfigLock's answer, which comes at the same time, may replace this one
        ((TextView) host.top().findViewById(R.id.show_tips)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence t, int start, int count, int after) { }
            public void onTextChanged(CharSequence t, int start, int before, int count) {
                seen.append(t).append('\n');
            }
            public void afterTextChanged(Editable e) { }
        });
        until("server get the commkey failed no key for lock 12345678", 8, "tap btn_sec_operate", "tap Init Lock",
                "tap btn_init_confirm", "tap new_init_confirm");
        // The chain must stop after the first two commands and leave the lock uninitialised.
        assertEquals(Arrays.asList(0x61, 0x64), lock.commands);
        assertEquals(0, lock.init);
    }
}
