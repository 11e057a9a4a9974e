// Stand-in for Bluetooth locks and keys: the devices in range of the phone, and their advertising.
package standin.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of stand-in devices. add() puts one in range; tick(), called every 10-20 ms by the
 * host's wait loop, hands each device's advertisement to every running scan, in turn and over again
 * for as long as the scan runs (as a phone's radio reports with CALLBACK_TYPE_ALL_MATCHES); one
 * advertisement a tick. The host lists {@link StandInGatt} in its shadows.
 */
public final class Devices {
    private static final Map<String, BleStandIn> BY_MAC = new ConcurrentHashMap<>();
    private static int count;
    private static int next;                    // counts the ticks' advertisements

    private Devices() {
    }

    /**
     * Puts a device of the given kind in range. kind: B266 or W266; id: its device id (decimal);
     * opts: init (init status, default 0), voltage (tenths of a volt, default 36), faults (B266/W266:
     * its next replies, one each, carry a wrong SignCode, RetCode 1 or no payload).
     * kind KEY: a V1 key; opts: init (2 = initialised), voltage (twentieths, default 74),
     * lock (the id of the lock it is linked to), lockinit (the lock set up before, e.g. 1).
     */
    public static synchronized BleStandIn add(String kind, String id, Map<String, String> opts) {
        String k = kind.toUpperCase();
        String mac = String.format("C0:DE:%02X:00:00:%02X", k.hashCode() & 0xff, ++count);
        BleStandIn d;
        if (k.equals("B266") || k.equals("W266")) {
            d = new Lock266(k, Long.parseLong(id), opts, mac);
        } else if (k.equals("KEY")) {
            d = new KeyV1(Long.parseLong(id), opts, mac);
        } else {
            throw new IllegalArgumentException("no stand-in device of kind " + kind);
        }
        BY_MAC.put(mac, d);
        return d;
    }

    /** The host command's arguments "KIND ID [name=value ...]", e.g. "B266 12345678 init=2 voltage=37"; returns a line to print. */
    public static String command(String args) {
        String[] w = args.trim().split("\\s+");
        if (w.length < 2) return "usage: device B266|W266 ID [init=N] [voltage=N] [faults=sign,ret,empty] | device KEY ID [init=N] [lock=LOCKID] [lockinit=N]";
        Map<String, String> opts = new HashMap<>();
        for (int i = 2; i < w.length; i++) {
            String[] kv = w[i].split("=", 2);
            opts.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        BleStandIn d = add(w[0], w[1], opts);
        return "device " + d.name + " in range (" + d.mac + ")";
    }

    static Iterable<BleStandIn> all() {
        return BY_MAC.values();
    }

    static BleStandIn byMac(String mac) {
        return BY_MAC.get(mac);
    }

    /** Takes every device out of range (between tests). */
    public static synchronized void reset() {
        for (BleStandIn d : BY_MAC.values()) d.thread.shutdownNow();
        BY_MAC.clear();
    }

    /** Delivers the next advertisement: each device's to each running scan, in turn. */
    public static synchronized void tick() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || BY_MAC.isEmpty()) return;
        for (BleStandIn d : BY_MAC.values()) bind(adapter, d);
        BluetoothLeScanner scanner = adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) return;
        ShadowBluetoothLeScanner ss = Shadow.extract(scanner);
        List<ShadowBluetoothLeScanner.ScanParams> scans = new ArrayList<>();
        Map<ScanCallback, Boolean> callbacks = new IdentityHashMap<>();
        try {
            for (ShadowBluetoothLeScanner.ScanParams p : ss.getActiveScans()) {
                // a callback started twice is one scan: a phone refuses the second start
                if (callbacks.put(p.scanCallback(), true) == null) scans.add(p);
            }
        } catch (ConcurrentModificationException e) {
            return;                                 // the app started or stopped a scan meanwhile
        }
        if (scans.isEmpty()) return;
        List<BleStandIn> ds = new ArrayList<>(BY_MAC.values());
        int i = Math.floorMod(next++, scans.size() * ds.size());
        ScanCallback cb = scans.get(i / ds.size()).scanCallback();
        if (cb != null) cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result(ds.get(i % ds.size())));
    }

    /** The adapter's object for the device's address, named, and connecting to the device. */
    private static void bind(BluetoothAdapter adapter, BleStandIn d) {
        BluetoothDevice bd = adapter.getRemoteDevice(d.mac);
        if (bd == d.device) return;
        ShadowBluetoothDevice sd = Shadow.extract(bd);
        sd.setName(d.name);
        sd.setGattConnectionInterceptor(d::connectGatt);
        d.device = bd;
    }

    private static ScanResult result(BleStandIn d) {
        ScanRecord rec = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ClassParameter.from(byte[].class, d.scanRecord()));
        return new ScanResult(d.device, rec, -50, SystemClock.elapsedRealtimeNanos());
    }
}
