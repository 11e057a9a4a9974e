// Stand-in for the phone: the Robolectric set-up that the start and the tests share, so both run
// the app on the same Android (SDK 35 from robolectric.properties; the manifest names
// DongwuApplication). Stand-ins that shadow Android classes (e.g. the devices' Bluetooth) list
// their shadows here.
package standin.host;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {})
public abstract class Phone {
}
