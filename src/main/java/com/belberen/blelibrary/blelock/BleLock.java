/*
 * Serializable holder for a lock's state, kept mostly as strings and filled through setters. Four
 * getters read a one-character flag from LockMode at a position counted from the end, chosen by
 * LockType: offsets 1 to 4 for type "0", and 5 to 8 for any other type. Each of these getters
 * overwrites its stored field on every call, and needs LockMode long enough once LockType is
 * non-null. setSensorStatus splits its last two characters into lock core and clutch state in the
 * same way.
 */
package com.belberen.blelibrary.blelock;

import java.io.Serializable;

public class BleLock implements Serializable {

	private int 	LockStatus;
	private String 	InitStatus;
	private String 	LockRandom;
	private String 	LockMode;
	private String 	LockType;
	private String 	VerInfo;
	private String  LockNo;
	private String  keyRandom;
	private String 	keyMode;
	private String 	TimeOver;
	private String 	FixDeg;
	private String 	OfflineKey;
	private String 	emergencyMode;
	private String 	CLTState;
	public String LogNum;
	public String 	SensorStatus;
	public String 	offlineMode;
	public String 	lockAngle;
	public String	preMode;
	public String  cluthState;
	public String  lockCoreState;
	private int LinkedStatus;
	private String CloseCode;

	public void setLockRandom(String LockRandom) {
		this.LockRandom = LockRandom;
	}
	public void setEmergencyMode(String emergencyMode){
		this.emergencyMode = emergencyMode;
	}
	public String getEmergencyMode(){
		// A null LockType skips the derivation, so the last stored value is returned unchanged.
		if(getLockType() != null){
			// Uses the 4th character from the end for type "0", otherwise the 8th. For LockMode
			// "ABCDEFGH" this gives "E" or "A".
			if((getLockType().equalsIgnoreCase("0")))
				setEmergencyMode(""+LockMode.charAt(LockMode.length()-4));
			else
				setEmergencyMode(""+LockMode.charAt(LockMode.length()-8));
		}
		return emergencyMode;
	}
	public void setOfflineMode(String offlineMode){
		this.offlineMode = offlineMode;
	}
	public String getOfflineMode(){
		if(getLockType() != null){
			// Uses the 2nd character from the end for type "0", otherwise the 6th. For "ABCDEFGH"
			// this gives "G" or "C".
			if((getLockType().equalsIgnoreCase("0")))
				setOfflineMode(""+LockMode.charAt(LockMode.length()-2));
			else
				setOfflineMode(""+LockMode.charAt(LockMode.length()-6));
		}
		return offlineMode;
	}

	public void setLockAngle(String lockAngle){
		this.lockAngle = lockAngle;
	}
	public String  getLockAngle(){
		return lockAngle;
	}
	public void setLockCoreState(String lockCoreState){
		this.lockCoreState =lockCoreState;
	}
	public String getLockCoreState(){
		return lockCoreState;
	}
	public void setCluthState(String cluthState){
		this.cluthState = cluthState;
	}
	public String getCluthState(){
		return cluthState;
	}
	public void setPreMode(String preMode){
		this.preMode = preMode;
	}
	public String getPreMode(){
		if(getLockType() != null){
			// Uses the 3rd character from the end for type "0", otherwise the 7th. For "ABCDEFGH"
			// this gives "F" or "B".
			if((getLockType().equalsIgnoreCase("0")))
				setPreMode(""+LockMode.charAt(LockMode.length()-3));
			else
				setPreMode(""+LockMode.charAt(LockMode.length()-7));
		}

		return preMode;
	}

	public void setCLTState(String cltState){
		this.CLTState = cltState;
	}
	public String getCLTState(){
		return CLTState;
	}
	public void setKeyRandom(String keyRandom){
			this.keyRandom = keyRandom;
	}
	public String getKeyRandom(){
		return keyRandom;
	}
	public void setTimeOver(String TimeOver){
		this.TimeOver = TimeOver;
	}
	public String getTimeOver(){
		return TimeOver;
	}
	public void setOfflineKey(String OfflineKey){
		this.OfflineKey = OfflineKey;
	}
	public String getOfflineKey(){
		return OfflineKey;
	}
	private void setFixDeg(String FixDeg){
		this.FixDeg = FixDeg;
	}
	private String getFixDeg(){
		return FixDeg;
	}
	public void setKeyMode(String keyMode){
		this.keyMode = keyMode;

	}
	public String getKeyMode(){
		return keyMode;
	}
	public void setSensorStatus(String SensorStatus){
		this.SensorStatus = SensorStatus;
		// Example: "0123" sets core state "2" and clutch state "3". A string shorter than two
		// characters leaves both as they were.
		if(SensorStatus.length()>=2){
			setLockCoreState(""+SensorStatus.charAt(SensorStatus.length()-2));
			setCluthState(""+SensorStatus.charAt(SensorStatus.length()-1));
		}
	}
	public String getSensorStatus(){
		return SensorStatus;
	}
	public void setLogNum(String LogNum){
		this.LogNum = LogNum;
	}
	public String getLogNum(){
		return LogNum;
	}
	public void setLockType(String LockType){
		this.LockType = LockType;
	}
	public String getLockType(){
		return LockType;
	}
	public void setCloseCode(String CloseCode){
		this.CloseCode = CloseCode;
	}
	public String getCloseCode(){
		return CloseCode;
	}


	public String getLockNo() {
		return LockNo;
	}
	public void setLockNo(String lockNo) {
		LockNo = lockNo;
	}
	public String getInitStatus() {

		if(getLockType() != null){
			// Uses the last character for type "0", otherwise the 5th from the end. For "ABCDEFGH"
			// this gives "H" or "D".
			if((getLockType().equalsIgnoreCase("0")))
				setInitStatus(""+LockMode.charAt(LockMode.length()-1));
			else
				setInitStatus(""+LockMode.charAt(LockMode.length()-5));
		}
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
	
	public String getLockMode() {
		return LockMode;
	}
	public void setLockMode(String lockMode) 
	{
		LockMode = lockMode;
	}
	public String getVerInfo() {
		return VerInfo;
	}
	public void setVerInfo(String verInfo) {
		VerInfo = verInfo;
	}
	public void setLinkedStatus(int LinkedStatus)
	{
		this.LinkedStatus = LinkedStatus;
	}
	public int getLinkedStatus()
	{
		return LinkedStatus;
	}


}
