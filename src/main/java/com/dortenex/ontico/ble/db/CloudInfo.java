/*
 * Holds one server connection record (id, address, port and key) as read from the CloudInfo table,
 * plus a static cached instance. getInstance fills the cache from the first row that DBManager
 * returns, so DBManager.getInstance(Context) must have run before it; setInstance replaces the
 * cache outright.
 */
package com.dortenex.ontico.ble.db;

import java.io.Serializable;

public class CloudInfo implements Serializable {
    private static CloudInfo _inst = null;
    private int CloudID;
    private String ServerIP;
    private String Port;
    private String CommKey;


    public static CloudInfo getInstance() {
        // An empty table leaves the cache null, so every later call queries again until a row
        // exists; once cached, later database edits are not seen unless setInstance is called.
        if(_inst == null) {
            if (DBManager.getInstance().queryCloudInfo().size() > 0) {
                _inst = DBManager.getInstance().queryCloudInfo().get(0);
            } else {
                _inst = null ;
            }

        }
        return _inst;
    }

    public static void setInstance(CloudInfo _myCloud) {
        _inst = _myCloud;
    }

    public int getCloudID() {
        return CloudID;
    }

    public void setCloudID(int cloudID) {
        CloudID = cloudID;
    }

    public String getServerIP() {
        return ServerIP;
    }

    public void setServerIP(String serverIP) {
        ServerIP = serverIP;
    }

    public String getPort() {
        return Port;
    }

    public void setPort(String port) {
        Port = port;
    }

    public String getCommKey() {
        return CommKey;
    }

    public void setCommKey(String commKey) {
        CommKey = commKey;
    }
}
