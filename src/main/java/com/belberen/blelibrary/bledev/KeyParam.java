/*
 * Holds per-key option flags as plain ints and strings and folds seven of them into one mode
 * value. getBleKeyMode builds it from this object's fields. The static getServerData builds the
 * same layout from a BleKey and returns it as hex. Neither method reads or writes the serverData
 * or bleTimeOver fields.
 */
package com.belberen.blelibrary.bledev;

import com.belberen.blelibrary.blelock.BleKey;
import com.belberen.blelibrary.cryption.SXLTools;

public class KeyParam {
	private int lockAuth;
	private int pressConfirm;
	private int rouseType;
	private int lockRouse;
	private int ekeyLockType;
	private int ekeyUnlockType;
	private int hummerSwitch;
	private String bleTimeOver;
	private String serverData;
	
	public void setLockAuth(int lockAuth) {
		this.lockAuth = lockAuth;
	}
	public int getLockAuth() {
		return lockAuth;
	}
	public void setPressConfirm(int pressConfirm) {
		this.pressConfirm = pressConfirm;
	}
	public int getPressConfirm() {
		return pressConfirm;
	}
	
	public void setRouseType(int rouseType) {
		this.rouseType = rouseType;
	}
	public int getRouseType() {
		return rouseType;
	}
	
	public void setLockRouse(int lockRouse) {
		this.lockRouse = lockRouse;
	}
	public int getLockRouse() {
		return lockRouse;
	}
	public void setEkeyLockType(int ekeyLockType) {
		this.ekeyLockType = ekeyLockType;
	}
	public int getEkeyLockType() {
		return ekeyLockType;
	}
	public void setEkeyUnlockType(int ekeyUnlockType) {
		this.ekeyUnlockType = ekeyUnlockType;
	}
	public int getEkeyUnlockType() {
		return ekeyUnlockType;
	}
	public void setHummerSwitch(int hummerSwitch) {
		this.hummerSwitch = hummerSwitch;
	}
	public int getHummerSwitch() {
		return hummerSwitch;
	}
	public void setBleTimeOver(String bleTimeOver) {
		this.bleTimeOver = bleTimeOver;
	}
	public String getBleTimeOver() {
		return bleTimeOver;
	}
	public void setServerData(String serverData) {
		this.serverData = serverData;
	}
	// Packs the flags into a bit mask; bit 0 is always set
	public int getBleKeyMode(){
		
		// Weights double from 2 to 128 in the same order as getServerData, so both give equal
		// values for equal inputs. Each flag must be 0 or 1, because a 2 would carry into the next
		// bit. Example: hummerSwitch 1 and lockAuth 1, the rest 0, gives 1+2+128 = 131.
		int mode = 1;
		mode = mode + 2*getHummerSwitch();
		mode = mode + 4*getEkeyUnlockType();
		mode = mode + 8*getEkeyLockType();
		mode = mode + 16*getLockRouse();
		mode = mode + 32*getRouseType();
		mode = mode + 64*getPressConfirm();
		mode = mode + 128*getLockAuth();
		SXLTools.IntToByte(mode);
		return mode;
	}
	/**
	 * Passes each BleKey getter through Integer.valueOf, takes bit 6 from getPressMode, and
	 * returns unpadded uppercase hex: all flags 1 gives 255, "FF"; all 0 gives 1, "1".
	 */
	public static String getServerData(BleKey key){
		int mode = 1;
		mode = mode + 2*Integer.valueOf(key.getHummerSwitch());
		mode = mode + 4*Integer.valueOf(key.getEkeyUnlockType());
		mode = mode + 8*Integer.valueOf(key.getEkeyLockType());
		mode = mode + 16*Integer.valueOf(key.getLockRouse());
		mode = mode + 32*Integer.valueOf(key.getRouseType());
		mode = mode + 64*Integer.valueOf(key.getPressMode());
		mode = mode + 128*Integer.valueOf(key.getLockAuth());
		SXLTools.IntToByte(mode);
		String bleTimeOver = Long.toHexString(mode).toUpperCase();
		return bleTimeOver;
	}
}
