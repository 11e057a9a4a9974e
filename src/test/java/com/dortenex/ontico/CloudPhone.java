package com.dortenex.ontico;

import org.junit.After;
import org.junit.Before;

import standin.cloud.CloudServer;
import standin.host.Host;
import standin.host.Phone;

/** A job test's phone, started as scripts/start does, with the stand-in cloud on a free port. */
public abstract class CloudPhone extends Phone {

    protected final Host host = new Host(null);
    protected CloudServer cloud;

    @Before
    public void startCloudAndApp() throws Exception {
        cloud = CloudServer.start(0);
        System.setProperty("ontico.cloud.ip", "127.0.0.1");
        System.setProperty("ontico.cloud.port", String.valueOf(cloud.port()));
        host.start();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }
}
