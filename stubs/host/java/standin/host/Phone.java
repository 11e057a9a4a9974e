// Stand-in for the phone: the Robolectric set-up that the start and the tests share, so both run
// the app on the same Android (SDK 35 from robolectric.properties; the manifest names
// DongwuApplication), with the stand-in devices' Bluetooth GATT.
package standin.host;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {standin.device.StandInGatt.class}, qualifiers = "w411dp-h891dp")
public abstract class Phone {
    /** The devices in range go with the phone they were put beside. */
    @After
    public void resetDevices() {
        standin.device.Devices.reset();
    }
}
