/*
 * Holds one pre-unlock record (a lock id, a data string and a validity date string) as stored in
 * the PreUnLockInfo table, plus a static cached instance. getInstance loads the first row through
 * DBManager only while the cache is null, which needs DBManager.getInstance(Context) to have run;
 * setInstance overwrites the cache.
 */
package com.dortenex.ontico.ble.db;

import java.io.Serializable;

public class PreUnLockInfo implements Serializable {
    private static PreUnLockInfo _inst = null;
    private int LockID;
    private String data;
    private String validDate;


    public static PreUnLockInfo getInstance() {
        if(_inst == null) {
            if (DBManager.getInstance().queryPreUnLockInfo().size() > 0) {
                _inst = DBManager.getInstance().queryPreUnLockInfo().get(0);
            } else {
                _inst = null ;
            }

        }
        return _inst;
    }

    public static void setInstance(PreUnLockInfo _myInfo) {
        _inst = _myInfo;
    }

    public void setData(String data) { this.data=data; }

    public String getData() { return data; }

    public void setLockID(int lockID) { this.LockID=lockID; }

    public int getLockID() { return LockID; }

    public void setValidDate(String validDate) { this.validDate=validDate; }

    public String getValidDate() { return validDate; }

}
