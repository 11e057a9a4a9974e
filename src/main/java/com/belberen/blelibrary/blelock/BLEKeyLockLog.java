/*
 * Carries the fields of one lock log entry as a Serializable bean. Each setter stores its value
 * unchanged, with no validation and no derived state.
 */
package com.belberen.blelibrary.blelock;

import java.io.Serializable;

public class BLEKeyLockLog implements Serializable{
	private String LockID;
	private String LockMode;
	private String KeyID;
	private String CloseCode;
	/**
	 * Code starts as "0", so getCode returns "0" rather than null until setCode runs; every other
	 * String field stays null until set.
	 */
	private String Code = "0";
	private String preSeq;
	private String rived;
	/**
	 * LogType and LockType default to 0 until their setters run.
	 */
	private int LogType;
	private int LockType;
	private String datetime;
	private String LockStatus1;
	private String LockStatus2;
	private String canrive;
	/**
	 * emergencyMode and offlineMode have package access, so other classes in this package can
	 * change them without the setters; both default to 0.
	 */
	int emergencyMode;
	int offlineMode;
	/**
	 * preMode is public, so any caller may write it directly; getPreMode and setPreMode use the
	 * same field.
	 */
	public int preMode;
	private int InitStatus; //初始化状态
	public void setCloseCode(String closeCode) {
		this.CloseCode = closeCode;
	}
	public String getCloseCode() {
		return CloseCode;
	}
	public void setLockMode(String lockMode) {
		LockMode = lockMode;
	}
	public String getLockMode() {
		return LockMode;
	}
	public void setCanrive(String canrive) {
		this.canrive = canrive;
	}
	public String getCanrive() {
		return canrive;
	}
	public void setRived(String rived) {
		this.rived = rived;
	}
	public String getRived() {
		return rived;
	}
	public void setLockID(String lockID) {
		LockID = lockID;
	}
	public String getLockID() {
		return LockID;
	}
	public int getLogType() {
		return LogType;
	}
	public void setLogType(int logType) {
		LogType = logType;
	}
	public String getCode() {
		return Code;
	}
	public void setCode(String code) {
		Code = code;
	}
	public String getPreSeq() {
		return preSeq;
	}
	public void setPreSeq(String preSeq) {
		this.preSeq = preSeq;
	}
	public void setKeyID(String keyID) {
		KeyID = keyID;
	}
	public String getKeyID() {
		return KeyID;
	}
	public void setLockType(int lockType) {
		LockType = lockType;
	}
	public int getLockType() {
		return LockType;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public String getDatetime() {
		return datetime;
	}
	/**
	 * Stores the int unchanged; no range check is applied.
	 */
	public void setEmergencyMode(int isEmergencyMode) {
		this.emergencyMode = isEmergencyMode;
	}
	public int getEmergencyMode() {
		return emergencyMode;
	}
	public void setLockStatus1(String mode) {
		this.LockStatus1 = mode;
	}
	public void setLockStatus2(String status) {
		this.LockStatus2 = status;
	}
	public void setPreMode(int preMode) {
		this.preMode = preMode;
	}
	public String getLockStatus1() {
		return LockStatus1;
	}
	public String getLockStatus2() {
		return LockStatus2;
	}
	public int getPreMode() {
		return preMode;
	}
	public void setOfflineMode(int offlineMode) {
		this.offlineMode = offlineMode;
	}
	public int getOfflineMode() {
		return offlineMode;
	}
	public void setInitStatus(int initStatus) {
		InitStatus = initStatus;
	}
	public int getInitStatus() {
		return InitStatus;
	}

}
