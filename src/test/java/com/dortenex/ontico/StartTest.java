/*
 * Checks that the app starts up, answers the channel methods and opens the lock screen, all by
 * sending text commands to a Host and searching the text it prints. Each test gets a fresh host,
 * started in start(), and that startup output is kept for p1. Commands go through host.exec, and
 * the replies to the app's channel calls come back as "reply <channel> <method> = <value>" lines
 * that the assertions match.
 */
package com.dortenex.ontico;

import android.provider.Settings;

import com.dortenex.ontico.ble.db.DBManager;

import org.junit.Before;
import org.junit.Test;

import java.io.File;

import standin.host.Host;
import standin.host.Phone;

import static org.junit.Assert.assertTrue;

/** The jobs P1-P5 through the app as the start (scripts/start) joins it. */
public class StartTest extends Phone {

    private final Host host = new Host(null);
    /**
     * The text printed by host.start(); only p1 reads it, as both the assertion message and what
     * is searched.
     */
    private String started;

    /**
     * The key=value pairs are the call's arguments; p4 expects the opened screen to carry only
     * LockInit, SecuramType and UserId of them.
     */
    private static final String SECURAM = "dart onticoSecuram SecuramFlow SecuramType=SecuramINIT "
            + "ScheduledLockId=12345678 LockInit=false UserId=7 AtmID=A1 ScheduleID=S1";

    @Before
    public void start() {
        started = host.start();
    }

    @Test
    public void p1StartMakesTheDatabaseAndTheChannels() {
        assertTrue(started, started.contains("opened MainActivity"));
        assertTrue(started, started.contains("channels: onticoBluetooth onticoChannel onticoSecuram"));
        // Both queries throw if their table is missing.
        DBManager.getInstance().queryCloudInfo();
        DBManager.getInstance().queryPreUnLockInfo();
        // Startup must also have made this directory under the external cache dir.
        assertTrue(new File(host.app().getExternalCacheDir(), "dongwu").isDirectory());
    }

    @Test
    public void p2ImeiNumberIsTheAndroidId() {
        // The expected IMEI is read from the same Settings source, so the test holds for any
        // device id the host sets.
        String id = Settings.Secure.getString(host.app().getContentResolver(), Settings.Secure.ANDROID_ID);
        String out = host.exec("dart onticoChannel getImeiNumber");
        assertTrue(out, out.contains("reply onticoChannel getImeiNumber = \"" + id + "\""));
    }

    @Test
    public void p3EnableBluetooth() {
        String out = host.exec("dart onticoBluetooth enableBluetooth");
        assertTrue(out, out.contains("reply onticoBluetooth enableBluetooth = true"));
        // With Bluetooth off the call waits on a system enable request, so the reply only appears
        // after "allow" and both outputs are joined before matching.
        host.exec("bluetooth off");
        out = host.exec("dart onticoBluetooth enableBluetooth") + host.exec("allow");
        assertTrue(out, out.contains("request android.bluetooth.adapter.action.REQUEST_ENABLE"));
        assertTrue(out, out.contains("reply onticoBluetooth enableBluetooth = true"));
        host.exec("bluetooth off");
        // Denying the same request makes the reply false.
        out = host.exec("dart onticoBluetooth enableBluetooth") + host.exec("deny");
        assertTrue(out, out.contains("reply onticoBluetooth enableBluetooth = false"));
    }

    @Test
    public void p4SecuramFlowOpensTheB266Screen() {
        String out = host.exec(SECURAM);
        assertTrue(out, out.contains("opened B266Activity {LockInit=false, SecuramType=SecuramINIT, UserId=7}"));
        // With Bluetooth off the flow opens no screen; the user gets a toast and the call gets an
        // error reply.
        host.exec("bluetooth off");
        out = host.exec(SECURAM);
        assertTrue(out, out.contains("toast: please open the bluethooth!!"));
        assertTrue(out, out.contains("reply onticoSecuram SecuramFlow = error BLUETOOTH_OFF"));
        // An unknown method on the channel is answered notImplemented.
        out = host.exec("dart onticoSecuram Other");
        assertTrue(out, out.contains("reply onticoSecuram Other = notImplemented"));
    }

    @Test
    public void p5TheScreensResultIsTheReply() {
        host.exec(SECURAM);
        String out = host.exec("tap Navigate up");
        assertTrue(out, out.contains("reply onticoSecuram SecuramFlow = \"BackToHome\""));
    }
}
