/*
 * Holds a message number and an extra string. Both are public fields and also have getters and
 * setters, so either way of access sees the same values.
 */
package com.dorritix.model;

public class NotifyMessageBean {

	public NotifyMessageBean(String msgNo, String extra) {
		super();
		this.msgNo = msgNo;
		this.extra = extra;
	}

	public NotifyMessageBean() {
		super();
	}

	public String msgNo; 
	public String extra;

	public String getMsgNo() {
		return msgNo;
	}

	public void setMsgNo(String msgNo) {
		this.msgNo = msgNo;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
