// Stand-in for a Bluetooth lock or key: the phone's GATT client as it talks to a stand-in device.
package standin.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Robolectric's GATT shadow, with the device's side added for addresses that Devices holds: service
 * discovery answers from the device thread (as on a phone, after discoverServices has returned),
 * and writes, descriptor writes and disconnects reach the device. List it in
 * {@code @Config(shadows = StandInGatt.class)}.
 */
@Implements(BluetoothGatt.class)
public class StandInGatt extends ShadowBluetoothGatt {
    @RealObject private BluetoothGatt real;

    private BleStandIn device() {
        return real.getDevice() == null ? null : Devices.byMac(real.getDevice().getAddress());
    }

    @Implementation
    @Override
    protected boolean discoverServices() {
        BleStandIn d = device();
        if (d == null) return super.discoverServices();
        d.later(100, () -> super.discoverServices());
        return true;
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic c) {
        byte[] v = c.getValue();
        boolean ok = super.writeCharacteristic(c);
        BleStandIn d = device();
        if (ok && d != null && v != null) d.written(real, c.getUuid(), v);
        return ok;
    }

    @Implementation
    @Override
    protected int writeCharacteristic(BluetoothGattCharacteristic c, byte[] value, int writeType) {
        int r = super.writeCharacteristic(c, value, writeType);
        BleStandIn d = device();
        if (r == BluetoothGatt.GATT_SUCCESS && d != null) d.written(real, c.getUuid(), value);
        return r;
    }

    /** Also reached by writeDescriptor(descriptor, value), which the shadow routes here. */
    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor desc) {
        byte[] v = desc.getValue();
        boolean ok = super.writeDescriptor(desc);
        BleStandIn d = device();
        if (ok && d != null && v != null) d.descriptorWritten(real, desc.getUuid(), v.clone());
        return ok;
    }

    @Implementation
    @Override
    protected void disconnect() {
        super.disconnect();
        BleStandIn d = device();
        if (d != null) d.disconnected(real);
    }

    @Implementation
    @Override
    protected void close() {
        super.close();
        BleStandIn d = device();
        if (d != null) d.disconnected(real);
    }
}
