/*
 * Serializable holder for the settings and state of one lock, with a plain getter and setter for
 * each field. There is no logic or validation, and unset fields keep Java's defaults of zero and
 * null.
 */
package com.belberen.blelibrary.bledev;

import java.io.Serializable;

public class DevLock implements Serializable {
    /**
     * Being static, TAG is shared by all instances and is not written during serialization.
     */
    public static String TAG = "DevLock";
    private int LogType;
    private long RandomKey;
    private String Code;
    private byte CodeType;
    /**
     * The two arrays are stored and returned as the same references, so a change made by the
     * caller after setting or getting is seen through this object too.
     */
    private long[] StaticCode;
    private long[] PreFactor;
    private byte LockMode;
    private byte OTCMode;
    private String OTCKey;
    private long LockID;
    private long PreCode;
    private byte PreSeq;
    private byte StaticSeq;
    private String VerInfo;
    private String AuthID;
    private String OTCKCV;

    public int getLogType() {
        return LogType;
    }

    public void setLogType(int logType) {
        LogType = logType;
    }

    public long getRandomKey() {
        return RandomKey;
    }

    public void setRandomKey(long randomKey) {
        RandomKey = randomKey;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public byte getCodeType() {
        return CodeType;
    }

    public void setCodeType(byte codeType) {
        CodeType = codeType;
    }

    public long[] getStaticCode() {
        return StaticCode;
    }

    public void setStaticCode(long[] staticCode) {
        StaticCode = staticCode;
    }

    public long[] getPreFactor() {
        return PreFactor;
    }

    public void setPreFactor(long[] preFactor) {
        PreFactor = preFactor;
    }

    public byte getLockMode() {
        return LockMode;
    }

    public void setLockMode(byte lockMode) {
        LockMode = lockMode;
    }

    public byte getOTCMode() {
        return OTCMode;
    }

    public void setOTCMode(byte OTCmode) {
        OTCMode = OTCmode;
    }

    public String getOTCKey() {
        return OTCKey;
    }

    public void setOTCKey(String OTCkey) {
        OTCKey = OTCkey;
    }

    public long getLockID() {
        return LockID;
    }

    public void setLockID(long lockID) {
        LockID = lockID;
    }

    public long getPreCode() {
        return PreCode;
    }

    public void setPreCode(long preCode) {
        PreCode = preCode;
    }

    public byte getPreSeq() {
        return PreSeq;
    }

    public void setPreSeq(byte preSeq) {
        PreSeq = preSeq;
    }

    public byte getStaticSeq() {
        return StaticSeq;
    }

    public void setStaticSeq(byte staticSeq) {
        StaticSeq = staticSeq;
    }

    public String getVerInfo() {
        return VerInfo;
    }

    public void setVerInfo(String verInfo) {
        VerInfo = verInfo;
    }

    public String getAuthID() {
        return AuthID;
    }

    public void setAuthID(String authID) {
        AuthID = authID;
    }

    public String getOTCKCV() {
        return OTCKCV;
    }

    public void setOTCKCV(String OTCKCV) {
        this.OTCKCV = OTCKCV;
    }
}
