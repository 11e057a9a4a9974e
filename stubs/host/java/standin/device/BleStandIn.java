// Stand-in for a Bluetooth lock or key: what every such device does over the air (protocols.md sections 1-3).
package standin.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A device in range: it advertises a 0xFF structure of 30 bytes, takes each client's GATT connection
 * with the Nordic UART service (the clients share the link: one's disconnect leaves the others'),
 * reassembles the frames written to 6e400002 by their DataLen and notifies its frames on 6e400003
 * in 20-byte pieces. All of its work runs on its own thread.
 */
public abstract class BleStandIn {
    public static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String mac;
    public final String name;
    final ScheduledExecutorService thread;
    BluetoothDevice device;             // the adapter's object for mac, bound by Devices
    private volatile byte[] scanRecord;

    /** Each client's connection, with its 6e400003. */
    private final Map<BluetoothGatt, BluetoothGattCharacteristic> links = new HashMap<>();
    private final Set<BluetoothGatt> notifying = new HashSet<>();
    private final ByteArrayOutputStream rx = new ByteArrayOutputStream();

    protected BleStandIn(String mac, String name) {
        this.mac = mac;
        this.name = name;
        thread = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "standin " + name);
            t.setDaemon(true);
            return t;
        });
    }

    /** The 30 bytes after the 0xFF AD type: kind byte first. */
    protected abstract byte[] advertPayload();

    /** A whole frame written by the app; runs on the device thread. */
    protected abstract void onFrame(Frame f);

    /** Rebuilds the scan record; call after any change of what advertPayload shows. */
    protected final void advertChanged() {
        byte[] p = advertPayload();
        byte[] r = new byte[62];                    // zero-padded like a real record
        r[0] = 2; r[1] = 1; r[2] = 6;               // flags
        r[3] = (byte) (p.length + 1);
        r[4] = (byte) 0xFF;
        System.arraycopy(p, 0, r, 5, p.length);
        scanRecord = r;
    }

    byte[] scanRecord() {
        return scanRecord;
    }

    /** Runs job on the device thread after ms milliseconds. */
    protected final void later(long ms, Runnable job) {
        thread.schedule(() -> {
            try {
                job.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, ms, TimeUnit.MILLISECONDS);
    }

    /** Notifies frame f after ms milliseconds to each client that has notifications on by then. */
    protected final void send(Frame f, long ms) {
        later(ms, () -> {
            byte[] b = f.toBytes();
            for (BluetoothGatt g : notifying) {
                ShadowBluetoothGatt sg = Shadow.extract(g);
                for (int i = 0; i < b.length; i += 20) {
                    byte[] piece = Arrays.copyOfRange(b, i, Math.min(i + 20, b.length));
                    links.get(g).setValue(piece);
                    sg.getGattCallback().onCharacteristicChanged(g, links.get(g), piece);
                }
            }
        });
    }

    // ---- the GATT side, called from StandInGatt and the connection interceptor ----

    /** connectGatt: offers the service and reports the connection from the device thread. */
    void connectGatt(BluetoothGatt g) {
        BluetoothGattService s = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic w = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic n = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        n.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(w);
        s.addCharacteristic(n);
        ShadowBluetoothGatt sg = Shadow.extract(g);
        sg.addDiscoverableService(s);
        sg.allowCharacteristicNotification(n);
        later(100, () -> {
            if (links.isEmpty()) rx.reset();       // a new link
            links.put(g, n);
            notifying.remove(g);
            g.connect();                           // the shadow reports GATT_SUCCESS, STATE_CONNECTED
        });
    }

    /** Bytes written to a characteristic of g, in write order. */
    void written(BluetoothGatt g, UUID uuid, byte[] value) {
        if (!WRITE.equals(uuid)) return;
        byte[] v = value.clone();
        later(0, () -> {
            if (!links.containsKey(g)) return;
            rx.write(v, 0, v.length);
            byte[] b = rx.toByteArray();
            if (b.length < 2) return;
            int total = (int) Frame.le(b, 0, 2) + 2;
            if (b.length < total) return;
            rx.reset();                            // the rest is the zero padding of the last piece
            Frame f = Frame.parse(Arrays.copyOf(b, total));
            if (f != null) onFrame(f);
        });
    }

    void descriptorWritten(BluetoothGatt g, UUID uuid, byte[] value) {
        later(0, () -> {
            if (!links.containsKey(g) || !CCCD.equals(uuid)) return;
            if (Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) notifying.add(g);
            else notifying.remove(g);
        });
    }

    void disconnected(BluetoothGatt g) {
        later(0, () -> {
            links.remove(g);
            notifying.remove(g);
        });
    }
}
