package com.dortenex.ontico;

import com.dortenex.ontico.ble.db.CloudInfo;
import com.dortenex.ontico.ble.db.DBManager;

import org.junit.After;
import org.junit.Before;

import standin.cloud.CloudServer;
import standin.host.Host;
import standin.host.Phone;

/**
 * A job test's phone, started as scripts/start does, with the stand-in cloud on a free port: one
 * cloud for the test class's JVM, since the app's cloud link (a static singleton) keeps its port.
 */
public abstract class CloudPhone extends Phone {

    protected final Host host = new Host(null);
    protected static CloudServer cloud;

    @Before
    public void startCloudAndApp() throws Exception {
        if (cloud == null) {
            cloud = CloudServer.start(0);
        }
        System.setProperty("ontico.cloud.ip", "127.0.0.1");
        System.setProperty("ontico.cloud.port", String.valueOf(cloud.port()));
        // No server saved yet, as on a phone the app was just put on (the app's statics outlive a test).
        for (CloudInfo c : DBManager.getInstance().queryCloudInfo()) {
            DBManager.getInstance().deleteCloudInfo(c.getCloudID() + "");
        }
        CloudInfo.setInstance(null);
        host.start();
    }

    /** The app's screens end, so none of them hears the next test's events (EventBus is static). */
    @After
    public void stopApp() {
        host.stop();
    }

    /** Whether the cloud's last request of func carried field = value (the cloud outlives a test). */
    protected static boolean lastSent(String func, String field, String value) {
        return cloud.lastRequest(func) != null && value.equals(cloud.lastRequest(func).optString(field));
    }
}
