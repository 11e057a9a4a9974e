/*
 * Serializable record of an event's fields, all stored as strings: brocast, priority, eventID,
 * addrList with addrListLen, data with dataLen, and sequence. The accessors only store and return
 * values, with no parsing.
 */
package com.belberen.blelibrary.blelock;

import java.io.Serializable;

public class BleLockEventInfo  implements Serializable {
	private String brocast;
	private String priority;
	private String eventID;
	private String addrListLen;
	/**
	 * addrListLen and dataLen are set independently of addrList and data, so nothing here keeps
	 * them consistent.
	 */
	private String addrList;
	private String dataLen;
	private String data;
	private String sequence;

	public void setAddrList(String addrList) {
		this.addrList = addrList;
	}

	public void setAddrListLen(String addrListLen) {
		this.addrListLen = addrListLen;
	}

	public void setBrocast(String brocast) {
		this.brocast = brocast;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setDataLen(String dataLen) {
		this.dataLen = dataLen;
	}

	public void setEventID(String eventID) {
		this.eventID = eventID;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}



	public String getAddrList() {
		return addrList;
	}

	public String getAddrListLen() {
		return addrListLen;
	}

	public String getBrocast() {
		return brocast;
	}

	public String getData() {
		return data;
	}

	public String getDataLen() {
		return dataLen;
	}

	public String getEventID() {
		return eventID;
	}

	public String getPriority() {
		return priority;
	}

	public String getSequence() {
		return sequence;
	}

	
}
