/*
 * Runs the key screen against test keys and the cloud through host commands, one test per group of
 * jobs. open puts keys in range, launches the screen, records each change of the tip text in tips,
 * fills the server dialog with the cloud's address and waits for the last key's row. choose finds
 * a key's row by its position in the manager's key list and taps it. connect also waits for the
 * time sync and closes a detail dialog if one is showing. await searches tips only past the last
 * match, so the expected tips must appear in the order they are awaited.
 */
package com.dortenex.ontico;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.belberen.blelibrary.blelock.BleKey;
import com.belberen.blelibrary.blelock.BleKeyMgr;
import com.belberen.blelibrary.blelock.BleLockEventHandler;
import com.dortenex.ontico.ble.db.CloudInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;
import standin.device.KeyV1;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The jobs K1-K12 through BleKeyActivity as the launcher starts it, with a stand-in V1 key and the cloud. */
public class BleKeyTest extends CloudPhone {

    /**
     * Holds every value the tip text took, one per line, for the whole test.
     */
    private final StringBuilder tips = new StringBuilder();
    /**
     * The index in tips just after the last matched tip; await never searches before it.
     */
    private int mark;

    /** Puts the keys in range, launches the screen, fills the server dialog and waits for the last key's row. */
    private KeyV1[] open(String... keys) {
        KeyV1[] k = new KeyV1[keys.length];
        for (int i = 0; i < keys.length; i++) {
            host.exec("device KEY " + keys[i]);
            // The first word of a spec is the key id, so "1002 init=2 lock=5002" yields 1002; the
            // other words are options.
            k[i] = KeyV1.find(keys[i].split(" ")[0]);
        }
        host.exec("launch BleKeyActivity");
        ((TextView) host.top().findViewById(R.id.show_tips)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { }
            public void afterTextChanged(Editable e) {
                tips.append(e).append('\n');
            }
        });
        assertTrue(host.exec("screen").contains("Setting server"));
        host.exec("type ed_ip_setting 127.0.0.1");
        host.exec("type ed_port_setting " + cloud.port());
        host.exec("tap OK");
        // Rows show the id zero-padded to eight digits, so 1002 appears as KEY-00001002.
        shows("\"KEY-" + String.format("%08d", k[k.length - 1].id) + "\"");
        return k;
    }

    /** Waits (up to 12 s) until the tip shows what, after the tip last awaited. */
    private void await(String what) {
        // 120 steps of 0.1 s give the 12 seconds.
        for (int i = 0; i < 120 && tips.indexOf(what, mark) < 0; i++) host.exec("wait 0.1");
        int at = tips.indexOf(what, mark);
        assertTrue(what + " not in the tips:\n" + tips.substring(mark), at >= 0);
        // Moving the mark past the match lets the same text be awaited again later, as "Log sent
        // to the server" is awaited twice in one test.
        mark = at + what.length();
    }

    /** Waits (up to 12 s) until the screen shows what; returns the screen. */
    private String shows(String what) {
        String s = host.exec("screen");
        // The output of each wait is included, so a message printed during the wait also counts.
        for (int i = 0; i < 120 && !s.contains(what); i++) s = host.exec("wait 0.1") + host.exec("screen");
        assertTrue(what + " not shown:\n" + s, s.contains(what));
        return s;
    }

    /** Taps the key's row (it connects, or offers its choices), then the choice if one is given. */
    private void choose(KeyV1 k, String choice) {
        // Rows count from 1 in key list order. A key that is not in the list gives one past the
        // last row.
        int row = 1;
        for (BleKey b : BleKeyMgr.getInstance().EKeyList()) {
            if (b.getEkeyID().equals(String.valueOf(k.id))) break;
            row++;
        }
        host.exec("tap cover#" + row);
        // The choice is tapped by its label in whatever menu the row tap opened.
        if (choice != null) host.exec("tap " + choice);
    }

    private void connect(KeyV1 k) {
        choose(k, null);
        await("Synchronization time success");
        // A short wait lets a dialog opened after the sync start showing before it is checked.
        host.exec("wait 0.3");
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) host.exec("back");  // the detail dialog of a key with a lock
    }

    @Test
    public void k1k2k3ServerListAndConnect() throws Exception {
        // Two keys are used: 1001 with default options, and 1002 initialised and linked to lock
        // 5002.
        KeyV1[] k = open("1001", "1002 init=2 lock=5002");
        String s = host.exec("screen");
        assertTrue(s, s.contains("\"KEY-00001001\"") && s.contains("\"KEY-00001002\""));
        // The port typed into the dialog must have been stored.
        assertEquals(String.valueOf(cloud.port()), CloudInfo.getInstance().getPort());
        host.exec("tap Server setting");
        assertTrue(host.exec("screen").contains("Setting server"));
        host.exec("back");
        choose(k[0], null);                         // not initialised: only connected
        await("key is not add or not init!!");
        // An uninitialised key must not lead to a temporary comm key request.
        assertFalse(lastSent("ApplyTmpCommKey", "EKeyID", "1001"));
        choose(k[1], null);
        await("Synchronization time success");
        shows("lockid_txt MaterialTextView \"5002\"");
        assertEquals("1002", cloud.lastRequest("ApplyTmpCommKey").getString("EKeyID"));
        // The key's clock must start with the current year, which shows the time sync reached it.
        assertTrue(k[1].clock.startsWith(String.valueOf(java.time.Year.now())));
    }

    @Test
    public void k4KeyLifecycle() throws Exception {
        KeyV1 k = open("1011")[0];
        choose(k, null);
        await("key is not add or not init!!");
        choose(k, "Add Key");
        await("add key 1011 success!");
        choose(k, "Init Key");
        shows("last toast: upload init key info success!");
        // The key's comm key must equal the one the cloud derives from the key id.
        assertEquals(CloudServer.derive(16, "CommKey_EKey", 1011), k.commKey);
        assertEquals("1", cloud.lastRequest("InitEKeyReply").getString("State"));
        shows("\"KEY-00001011\"");           // rescanned: it advertises init 2 now
        connect(k);
        choose(k, "Recovery Key");
        await("Recovery Key Success！！");
        choose(k, "Disable Key");
        await("disable key success!");
        host.exec("tap Enable key");
        host.exec("type et_password 1011");
        host.exec("tap confirm");
        await("enable blekey 1011 success.");
        assertEquals("1011", cloud.lastRequest("ReEnableEKey").getString("EKeyID"));
    }

    @Test
    public void k5LockLifecycle() throws Exception {
        KeyV1 k = open("1021 init=2 lock=5021")[0];
        connect(k);
        choose(k, "Get Lock Info");
        await("link to lock 5021");
        shows("key_lockid MaterialTextView \"5021\"");
        choose(k, "Add Lock");
        await("add lock success 5021");
        choose(k, "Init Lock");
        await("Init Lock Success!");
        // After init the lock must hold the OTC key the cloud issued for it.
        assertEquals(cloud.otcKey("5021"), k.lock.otcKey);
        choose(k, "Recovery Lock");
        await("Recovery Lock Success！！");
        choose(k, "Disable Lock");
        await("Lock disabled");
        choose(k, "Enable Lock");
        // The double space is part of the expected tip.
        await("enable lock  5021 success.");
    }

    @Test
    public void k6k7UnlockByOtcAndByPreIssuedOtc() throws Exception {
        KeyV1 k = open("1031 init=2 lock=5031 lockinit=1")[0];
        connect(k);
        choose(k, "Start Unlock");
        shows("\"UnLock\"");
        host.exec("tap OTC");
        await("OTC lock 5031,opened! 5");
        // The cloud must receive the lock's random as a decimal string.
        assertEquals(String.valueOf(k.lock.random), cloud.lastRequest("ApplyOTC").getString("Random"));
        choose(k, "Update Pre Otc Factor");
        await("get preisueOTC success");
        // The expected pre-issued code, computed from the lock's OTC key and pre factor by the
        // cloud's own function.
        String pre = CloudServer.code8(k.lock.otcKey, k.lock.preFactor);
        choose(k, "Get Preisue OTC");
        host.exec("type et_password 5031");
        host.exec("tap confirm");
        await("\"PreisueOTC\":\"" + pre + "\"");
        // After the host makes key 1031 push, the screen must offer the PreOTC choice.
        host.exec("push 1031 52");
        shows("\"PreOTC\"");
        host.exec("tap PreOTC");
        await("PreOTC lock 5031,opened! 7");
    }

    @Test
    public void k8OfflinePasswords() {
        KeyV1 k = open("1041 init=2 lock=5041")[0];
        connect(k);
        choose(k, "apply send offline pwd");
        await("send offline pwd success!");
        choose(k, "Get All Offline pwd");
        // After sending, only the first of the eight slots holds the lock id; after the delete,
        // all eight are 0.
        await("Get all offline success 5041,0,0,0,0,0,0,0");
        choose(k, "apply delete offline pwd");
        await("delete offline success!");
        choose(k, "Get All Offline pwd");
        await("Get all offline success 0,0,0,0,0,0,0,0");
    }

    @Test
    public void k9KeyInformation() throws Exception {
        KeyV1 k = open("1051 init=2 lock=5051")[0];
        connect(k);
        long before = k.random;
        choose(k, "Get Key Random");
        await("from the key success!");
        // The new random must appear in the tip and must differ from the one held before the
        // request.
        assertTrue(tips.indexOf("Get tmp random" + k.random + "from") > 0 && k.random != before);
        choose(k, "Device Version");
        await("get device version success  1.2 0.1 , 1.0 0.0");
        choose(k, "Gain Device Info");
        shows("lockid_txt MaterialTextView \"5051\"");
        host.exec("back");
        choose(k, "Set Params");
        host.exec("type ble_connect_timeout_et 20");
        host.exec("tap btn_confirm");
        await("upload key params success!");
        // The 20 typed into the timeout field must reach the key unchanged.
        assertEquals(20, k.timeOver);
        // The cloud receives the key mode as upper-case hex, so 10 would be sent as "A".
        assertEquals(Integer.toHexString(k.keyMode).toUpperCase(), cloud.lastRequest("ApplyConfigEKey").getString("KeyMode"));
    }

    @Test
    public void k10AuthorisationAndLogs() throws Exception {
        KeyV1 k = open("1061 init=2 lock=5061 lockinit=1")[0];
        connect(k);
        choose(k, "Auth Lock");
        await("Send Auth Close Code Success");
        host.exec("push 1061 53 status=13");
        // After this push the screen must offer Approve.
        shows("\"Approve\"");
        host.exec("tap Approve");
        await("lock 5061,Closed,CloseCode = ");
        assertTrue(tips.indexOf("CloseCode = " + k.lock.closeCode) > 0);
        assertEquals("5061", cloud.lastRequest("ApplyAuthCloseCode").getString("LockID"));
        host.exec("push 1061 53 status=3");
        await("unrestrained lock 5061,opened! 3");
        await("Log sent to the server");
        // This push is logged as type 4; the close code upload later posts type 0.
        assertEquals("4", cloud.lastRequest("PostBackLockLog").getString("Type"));
        host.exec("push 1061 51 status=5");
        await("OTC lock 5061,opened! 5");
        choose(k, "Req Upload lock logs");
        await("req uploads lock logs success,log num =  1");
        await("lock 5061,Closed,CloseCode = " + k.lock.closeCode);      // the log it held, pushed as 0x51
        choose(k, "Upload CloseCode");
        shows("lockid_txt");
        await("Log sent to the server");
        JSONObject log = cloud.lastRequest("PostBackLockLog");
        assertEquals("0", log.getString("Type"));
        assertEquals(String.valueOf(k.lock.closeCode), log.getString("CloseCode"));
    }

    @Test
    public void k11UpgradeBleKeyEndsInTheDfuError() {
        KeyV1 k = open("1101 init=2 lock=5101")[0];
        connect(k);
        host.exec("file fw.zip 2000");
        choose(k, "Upgrade BleKey");
        String s = host.exec("tap fw.zip");
        // Tapping the file must start the firmware service with the key's MAC as an extra.
        assertTrue(s, s.contains("extra_ble_mac=" + k.mac) && s.contains("started service DfuService"));
        shows("retry_error_msg MaterialTextView \"DFU CHARACTERISTICS NOT FOUND\"");   // the stand-in key has no DFU service
    }

    @Test
    public void k12UpgradePadLock() throws Exception {
        KeyV1 k = open("1111 init=2 lock=5111 lockinit=1")[0];
        connect(k);
        host.exec("file pl.bin 1000");
        choose(k, "Upgrade PadLock");
        host.exec("tap pl.bin");
        shows("last toast: Send the Firmware Success!");
        byte[] bin = Files.readAllBytes(new File(host.app().getExternalFilesDir(null), "pl.bin").toPath());
        // The key must hold the file's bytes at the start of what it received for the padlock;
        // anything past the file length is not compared.
        assertArrayEquals(bin, Arrays.copyOf(k.padlockImage, bin.length));
        assertEquals("5111", cloud.lastRequest("StartUpgrade").getString("LockID"));
    }

    @Test
    public void theKeysInitStatusDecidesTheChoices() {
        // Key 1071 has the default init status and 1072 has init 2, so their menus must differ.
        KeyV1[] k = open("1071", "1072 init=2");
        choose(k[0], null);
        await("key is not add or not init!!");
        choose(k[0], null);
        String s = host.exec("screen");
        // The second tap on the uninitialised key must offer Init Key and no Start Unlock.
        assertTrue(s, s.contains("\"Init Key\"") && !s.contains("Start Unlock"));
        host.exec("back");
        connect(k[1]);
        choose(k[1], null);
        s = host.exec("screen");
        assertTrue(s, s.contains("\"Start Unlock\"") && s.contains("\"Get Lock Info\""));
        host.exec("back");
        // The second back leaves the screen, which must finish with result 222.
        s = host.exec("back") + host.exec("wait 0.3");
        assertTrue(s, s.contains("finished BleKeyActivity: result 222"));
    }

    @Test
    public void anEmptyIdIsRefused() {
        KeyV1 k = open("1081 init=2 lock=5081")[0];
        host.exec("tap Add lock");
        // Confirming without an id must be refused with a toast and send no AddLock request.
        assertTrue(host.exec("tap confirm").contains("toast: The id you input is null!"));
        assertFalse(lastSent("AddLock", "LockID", ""));
        connect(k);
        choose(k, "Get Preisue OTC");
        assertTrue(host.exec("tap confirm").contains("toast: The id you input is null!"));
    }

    @Test
    public void refusalsOfTheCloudAndTheKeyReachTheTip() {
        KeyV1 k = open("1091 init=2 lock=5091")[0];
        connect(k);
        cloud.failNext("AddLock", "lock 5091 is known");
        choose(k, "Add Lock");
        await("add lock failed lock 5091 is known");
        choose(k, "Start Unlock");                  // the lock has no OTC key yet: it refuses the OTC
        shows("\"UnLock\"");
        host.exec("tap OTC");
        // The key's refusal must reach the tip as a failure with code 1.
        await("Send OTCCode failed 1");
        // Calls the manager's event callback directly with ret code 1, so that a key-side failure
        // reaches the tip with its message.
        BleKeyMgr.getInstance().sendEventCallBack(BleLockEventHandler.SET_KEYParams, 1, "exception check the log", k.mac);
        await("Send Params  failed exception check the log");
    }
}
