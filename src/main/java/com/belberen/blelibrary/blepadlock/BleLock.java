/*
 * Serializable holder for one lock's state, with plain getters and setters and no validation.
 * upOTCReq in BlePadLockCmdHandler fills LockNo and LockRandom and sends the object as the
 * BLE_APPLY_OTC event parameter.
 */
package com.belberen.blelibrary.blepadlock;

import java.io.Serializable;

public class BleLock implements Serializable {
    private String LockNo; //lock number
    private String InitStatus; //initialization status
    /**
     * The two status values are ints while the other fields are strings; upOTCReq stores the
     * random number as a decimal string.
     */
    private int LockStatus; //lock status
    private String LockRandom; //lock temporary random number
    private String LockMode; //lock clock mode
    private String VerInfo; //lock version information
    private int LinkedStatus; //lock connection status

    /**
     * Current close code
     */
    private String closeCode;

    /**
     * closeCode has no default and stays null until this setter is called.
     */
    public void setCloseCode(String closeCode) {
        this.closeCode = closeCode;
    }

    public String getCloseCode() {
        return closeCode;
    }

    public String getLockNo() {
        return LockNo;
    }

    public void setLockNo(String lockNo) {
        LockNo = lockNo;
    }

    public String getInitStatus() {
        return InitStatus;
    }

    public void setInitStatus(String initStatus) {
        InitStatus = initStatus;
    }

    public int getLockStatus() {
        return LockStatus;
    }

    public void setLockStatus(int lockStatus) {
        LockStatus = lockStatus;
    }

    public String getLockRandom() {
        return LockRandom;
    }

    public void setLockRandom(String lockRandom) {
        LockRandom = lockRandom;
    }

    public String getLockMode() {
        return LockMode;
    }

    public void setLockMode(String lockMode) {
        LockMode = lockMode;
    }

    public String getVerInfo() {
        return VerInfo;
    }

    public void setVerInfo(String verInfo) {
        VerInfo = verInfo;
    }

    public void setLinkedStatus(int linkedStatus) {
        LinkedStatus = linkedStatus;
    }

    public int getLinkedStatus() {
        return LinkedStatus;
    }

}
