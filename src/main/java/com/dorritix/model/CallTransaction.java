/*
 * A mutable holder for one call's state: a cdrseq identifier, ringing and idle flags, start and
 * end times kept as strings, and an int call state. The fields start as null, false or 0 and
 * change only through the setters. No setter checks its value or links one flag to another, so
 * ringState and idleState can both be true at once.
 */
package com.dorritix.model;

public class CallTransaction {

	/**
	 * Stays null until setCdrseq is called, because the constructor sets nothing.
	 */
	private String cdrseq;

	//响铃状态
	private boolean ringState;
	//通话空闲
	private boolean idleState;
	//通话开始时间
	private String cStartTime;
	//通话结束时间
	private String cEndTime;
	//通话状态
	private int callState;

	public CallTransaction() {

	}

	public String getCdrseq() {
		return cdrseq;
	}

	public void setCdrseq(String cdrseq) {
		this.cdrseq = cdrseq;
	}

	public boolean isRingState() {
		return ringState;
	}

	public void setRingState(boolean ringState) {
		this.ringState = ringState;
	}

	public boolean isIdleState() {
		return idleState;
	}

	public void setIdleState(boolean idleState) {
		this.idleState = idleState;
	}

	public String getCStartTime() {
		return cStartTime;
	}

	public void setCStartTime(String cStartTime) {
		this.cStartTime = cStartTime;
	}

	public String getCEndTime() {
		return cEndTime;
	}

	public void setCEndTime(String cEndTime) {
		this.cEndTime = cEndTime;
	}

	public int getCallState() {
		return callState;
	}

	public void setCallState(int callState) {
		this.callState = callState;
	}

	public void commit() {
	}
}
