// Stand-in for Tencent's statistics SDK (not served): the event kinds, sent as "et".
package com.tencent.stat.event;

public enum EventType {
	PAGE_VIEW(1),
	SESSION_ENV(2),
	ERROR(3),
	NETWORK_MONITOR(4);

	private final int value;

	EventType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
