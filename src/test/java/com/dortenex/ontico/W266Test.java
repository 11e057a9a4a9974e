/*
 * Drives the W266 lock jobs through the app's screens against a simulated lock from Devices and
 * the cloud shared through CloudPhone. Each test adds its own lock with open or openConnected,
 * which answer the server dialog with the cloud's port and wait for the lock to be listed. The
 * test then taps through menus with until and checks the screen text, the lock's fields (id, init,
 * params, closeCode, firmware) and the cloud's last requests. Every test uses its own lock id,
 * because the cloud keeps its records and last requests from earlier tests.
 */
package com.dortenex.ontico;


import com.dortenex.ontico.ble.db.CloudInfo;
import com.dortenex.ontico.ble.db.DBManager;
import com.dortenex.ontico.ble.db.PreUnLockInfo;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.cloud.CloudServer;
import standin.device.Devices;
import standin.device.Lock266;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The jobs W1-W13 through W266Activity (and W1-W5, W8 through BleW266Activity) as the launcher starts them. */
public class W266Test extends CloudPhone {

    /**
     * Set by open; the assertions read the lock's state after each job.
     */
    private Lock266 lock;

    /** Runs the commands, then lets time pass until what is printed or shown matches regex (cap 30 s); returns it all. */
    private String until(String regex, String... commands) {
        StringBuilder out = new StringBuilder();
        // Only the latest chunk of output is matched, so the regex must occur within one round's
        // output and not across two.
        String s = "";
        for (String c : commands) {
            s += host.exec(c);
        }
        // When the commands' own output already matches, no waiting happens. After 100 rounds the
        // method returns without failing and leaves the failure to the caller's assertion.
        for (int i = 0; i < 100 && !Pattern.compile(regex).matcher(s).find(); i++) {
            out.append(s);
            // Dumping the screen each round lets text that is only shown, and never printed,
            // satisfy the regex.
            s = host.exec("wait 0.2") + host.exec("screen");
        }
        return out.append(s).toString();
    }

    /** A W266 lock in range, the screen opened from the launcher, the server dialog answered, the lock listed. */
    private String open(String screen, long id, Map<String, String> opts) {
        // opts preset the lock's state, e.g. init and voltage in w12.
        lock = (Lock266) Devices.add("W266", String.valueOf(id), opts);
        // The regex accepts any view class, as long as a lockid view shows this id in quotes.
        return until("lockid \\w+ \"" + id + "\"", "launch " + screen, "type ed_ip_setting 127.0.0.1",
                "type ed_port_setting " + cloud.port(), "tap OK");
    }

    private String openConnected(long id, Map<String, String> opts) {
        // After the lock is listed, tapping cover#1 connects to it, and the method waits for a
        // quoted "Connected" text.
        return open("W266Activity", id, opts) + until("\"Connected\"", "tap cover#1");
    }

    private String openConnected(long id) {
        return openConnected(id, Collections.emptyMap());
    }

    @Test
    public void w1ServerDialogIsSavedAndTheMenuOpensItAgain() {
        String out = host.exec("launch W266Activity") + host.exec("screen");
        assertTrue(out, out.contains("Setting server"));
        out = until("toast", "type ed_ip_setting 127.0.0.1", "type ed_port_setting " + cloud.port(), "tap OK");
        assertTrue(out, out.contains("toast: Setting the server ip and port success!"));
        CloudInfo saved = DBManager.getInstance().queryCloudInfo().get(0);
        // The dialog's loopback address and the cloud's port must be what the database row holds.
        assertEquals("127.0.0.1:" + cloud.port(), saved.getServerIP() + ":" + saved.getPort());
        out = host.exec("tap Server setting") + host.exec("screen");
        // The menu reopens the dialog with the saved port already filled in.
        assertTrue(out, out.contains("ed_port_setting AppCompatEditText \"" + cloud.port() + "\""));
    }

    @Test
    public void w2w3w4ScanConnectDisconnect() {
        String out = openConnected(12345602);
        assertTrue(out, out.contains("lockname_txt MaterialTextView \"W266-12345602\""));
        assertTrue(out, out.contains("connected,cost time"));
        // Disconnecting is waited on until the status view reads "Not connected".
        out = until("\"Not connected\"", "tap cover#1", "tap Disconnect");
        assertTrue(out, out.contains("key_status MaterialTextView \"Not connected\""));
        out = host.exec("back") + host.exec("wait 0.3");
        assertTrue(out, out.contains("finished W266Activity: result 222"));
    }

    @Test
    public void w5StartUnlockShowsTheOtcThenTheCheckedCloseCode() {
        openConnected(12345605);
        String out = until("Check the Closecode Success", "tap cover#1", "tap Start Unlock");
        // The expected OTC is rebuilt with the cloud's own derivation: code8 of the lock's OTC key
        // and the LockRD the app sent in ApplyBleLockOTC.
        String otc = CloudServer.code8(cloud.otcKey("12345605"), cloud.lastRequest("ApplyBleLockOTC").optString("LockRD"));
        assertTrue(out, out.contains("key_otc MaterialTextView \"" + otc + "\""));
        // After the OTC, the same view must show the lock's close code, which the cloud must also
        // have received in CheckCloseCode.
        assertTrue(out, out.contains("key_otc MaterialTextView \"" + lock.closeCode + "\""));
        assertEquals(lock.closeCode, cloud.lastRequest("CheckCloseCode").optString("CloseCode"));
    }

    @Test
    public void w6ChangeLockIdRescansWithTheNewId() {
        openConnected(12345606);
        // The list only shows 87654306 after the app rescans with the new id.
        String out = until("lockid \\w+ \"87654306\"", "tap cover#1", "tap Change Lock Id", "type et_password 87654306", "tap OK");
        assertTrue(out, out.contains("lockid MaterialTextView \"87654306\""));
        assertEquals(87654306, lock.id);
    }

    @Test
    public void w7InitLock() {
        openConnected(12345607);
        String out = until("Init the lock success", "tap cover#1", "tap Init Lock");
        assertTrue(out, out.contains("Init the lock success"));
        // Initialising must leave the lock with init 2.
        assertEquals(2, lock.init);
    }

    @Test
    public void w8LockParamsPrefilledThenSetOnLockAndCloud() {
        openConnected(12345608);
        String out = until("et_multi_lock_gap", "tap cover#1", "tap Lock Params");
        assertTrue(out, out.contains("lock_id_txt MaterialTextView \"12345608\""));
        // The gap shows 0 because the cloud has no stored config for this fresh lock id, and
        // GetConfigLock then answers MultLOCKGAP 0.
        assertTrue(out, out.contains("et_multi_lock_gap AppCompatEditText \"0\""));
        until("set param success", "type et_multi_lock_gap 7", "tap btn_confirm");
        // The cloud request can follow the lock's confirmation, so the test waits up to 25 rounds
        // of 0.2 s for it.
        for (int i = 0; i < 25 && cloud.lastRequest("ApplyConfigLock") == null; i++) {
            host.exec("wait 0.2");
        }
        assertEquals(7, (int) lock.params.get(0x31));
        assertEquals("7", cloud.lastRequest("ApplyConfigLock").optString("MultLOCKGAP"));
    }

    @Test
    public void w9SetTime() {
        openConnected(12345609);
        String out = until("Set Time Success", "tap cover#1", "tap Set Time");
        assertTrue(out, out.contains("Set Time Success"));
        // the app sets the lock to the time in GMT+8
        assertTrue(Duration.between(lock.clock(), LocalDateTime.now(ZoneId.of("GMT+8"))).abs().getSeconds() < 5);
    }

    @Test
    public void w10w11GetPreOtcThenUnlockWithIt() {
        openConnected(12345610);
        String out = until("PreIssueCode", "tap cover#1", "tap Get Pre OTC", "wait 0.5");
        // Today in the local time zone, formatted as yyyyMMdd, e.g. 20240131.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        PreUnLockInfo stored = DBManager.getInstance().queryPreUnLockInfo("12345610");
        assertEquals(today, stored.getValidDate());
        // The stored pre-issued data must hold code8 of the lock's OTC key and today's date, which
        // is the PreIssueCode the cloud gives for that IssueDate.
        assertTrue(out, stored.getData().contains(CloudServer.code8(cloud.otcKey("12345610"), today)));
        out = until("Check the Closecode Success", "tap cover#1", "tap Unlock With Pre OTC");
        assertTrue(out, out.contains("key_otc MaterialTextView \"" + lock.closeCode + "\""));
        assertEquals(lock.closeCode, cloud.lastRequest("CheckCloseCode").optString("CloseCode"));
        // Unlocking with the stored pre-issued OTC must not ask the cloud for a fresh OTC for this
        // lock.
        assertFalse(lastSent("ApplyBleLockOTC", "LockID", "12345610"));
    }

    @Test
    public void w12GetStatus() {
        openConnected(12345612, Map.of("init", "2", "voltage", "37"));
        String out = until("StatusInfoDialog", "tap cover#1", "tap Get Status");
        // The preset voltage 37 is shown as "3.7", and init 2 as "02".
        assertTrue(out, out.contains("Voltage: 3.7") && out.contains("Init status: 02"));
        assertTrue(out, out.contains("Device ID: 12345612") && out.contains("Close code: " + lock.closeCode));
    }

    @Test
    public void w13UpgradeFirmware() {
        openConnected(12345613);
        // Puts a firmware file on the phone for the picker tapped below.
        host.exec("file W266-V2.0.bin 1");
        String out = until("Success", "tap cover#1", "tap Upgrade Firmware", "tap W266-V2.0.bin");
        assertTrue(out, out.contains("opened UpgradeFirmwareActivity") && out.contains("progress_text MaterialTextView"));
        assertTrue(out, out.contains("toast: Send the Firmware Success!"));
        // The lock ends with the file's name, without ".bin", as its firmware.
        assertEquals("W266-V2.0", lock.firmware);
    }

    @Test
    public void bleW266ActivityOpensScansConnectsAndUnlocks() {
        // The same connect-and-unlock path, started from BleW266Activity instead of W266Activity.
        String out = open("BleW266Activity", 12345620, Collections.emptyMap()) + until("\"Connected\"", "tap cover#1")
                + until("Check the Closecode Success", "tap cover#1", "tap Start Unlock");
        assertTrue(out, out.contains("opened BleW266Activity") && out.contains("key_otc MaterialTextView \"" + lock.closeCode + "\""));
        assertEquals(lock.closeCode, cloud.lastRequest("CheckCloseCode").optString("CloseCode"));
    }

    @Test
    public void bleW266ActivityW8LockParamsSetOnLockAndCloud() {
        String out = open("BleW266Activity", 12345628, Collections.emptyMap()) + until("\"Connected\"", "tap cover#1")
                + until("et_multi_lock_gap", "tap cover#1", "tap Lock Params");
        assertTrue(out, out.contains("lock_id_txt MaterialTextView \"12345628\""));
        assertTrue(out, out.contains("et_multi_lock_gap AppCompatEditText \"0\""));
        until("set param success", "type et_multi_lock_gap 7", "tap btn_confirm");
        // Matching the LockID keeps an ApplyConfigLock left by an earlier test on the shared cloud
        // from ending the wait.
        for (int i = 0; i < 25 && !lastSent("ApplyConfigLock", "LockID", "12345628"); i++) {
            host.exec("wait 0.2");
        }
        assertEquals(7, (int) lock.params.get(0x31));
        assertEquals("7", cloud.lastRequest("ApplyConfigLock").optString("MultLOCKGAP"));
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void aLockIdMustHave8Characters() {
        openConnected(12345630);
        // A 7-character id and an 8-character id holding a letter get the same length toast.
        for (String id : new String[]{"1234567", "1234567a"}) {
            String out = host.exec("tap cover#1") + host.exec("tap Change Lock Id") + host.exec("type et_password " + id)
                    + host.exec("tap OK") + host.exec("wait 1");
            assertTrue(out, out.contains("toast: lock id length need to be 8!"));
        }
        // Neither rejected id reaches the lock.
        assertEquals(12345630, lock.id);
    }

    @Test
    public void aLockGapMustBeANumberFrom4To25() {
        openConnected(12345633);
        until("et_multi_lock_gap", "tap cover#1", "tap Lock Params");
        // One value below 4 and one far above 25; each must be refused with a toast.
        for (String gap : new String[]{"3", "99999999999"}) {
            String out = host.exec("type et_multi_lock_gap " + gap) + host.exec("tap btn_confirm");
            assertTrue(out, out.contains("toast: Multi Lock Gap must be 4~25!!!!"));
        }
        // No ApplyConfigLock for this lock may reach the cloud.
        assertFalse(lastSent("ApplyConfigLock", "LockID", "12345633"));
    }

    @Test
    public void aPreIssuedOtcServesOnlyOnItsDay() {
        openConnected(12345631);
        PreUnLockInfo info = new PreUnLockInfo();
        info.setLockID(12345631);
        info.setData("{\"LockID\":\"12345631\",\"PreIssueCode\":\"12345678\",\"TmpUserID\":\"87654321\"}");
        // Yesterday's date, i.e. now minus 86,400,000 ms, so the record is outside its day.
        info.setValidDate(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L)));
        DBManager.getInstance().addPreUnLockInfo(info);
        String out = host.exec("tap cover#1") + host.exec("tap Unlock With Pre OTC") + host.exec("wait 2");
        // The toast names the stored date as not valid.
        assertTrue(out, out.contains("toast: " + info.getValidDate() + " is not valid"));
        // The lock's close code is still "00000000" after the refused attempt.
        assertEquals("00000000", lock.closeCode);
    }

    @Test
    public void anUpgradeResumesFromTheBlockTheLockReports() {
        openConnected(12345632);
        host.exec("file W266-V3.0.bin 5000");
        // 9 packets of 512 bytes put the header and the first 4 KB block on the lock (55 %)
        String out = until("\"(5[5-9]|[6-9]\\d)%\"", "tap cover#1", "tap Upgrade Firmware", "tap W266-V3.0.bin");
        out = host.exec("back") + host.exec("wait 2");    // the stopped transfer ends its packet
        // Leaving the upgrade screen stops the transfer partway through.
        assertTrue(out, out.contains("finished UpgradeFirmwareActivity"));
        out = until("Success", "tap cover#1", "tap Upgrade Firmware", "tap W266-V3.0.bin");
        // the first progress shown after 0 % is past the block the lock already had
        Matcher first = Pattern.compile("progress_text \\w+ \"([1-9]\\d*)%\"").matcher(out);
        // Restarting the same file, the first non-zero progress must already be 50 % or more.
        assertTrue(out, first.find() && Integer.parseInt(first.group(1)) >= 50);
        assertTrue(out, out.contains("toast: Send the Firmware Success!"));
        assertEquals("W266-V3.0", lock.firmware);
    }
}
