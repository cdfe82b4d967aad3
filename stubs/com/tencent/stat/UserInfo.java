// Stand-in for Tencent's statistics SDK (not served): the user StatStore keeps for this device.
package com.tencent.stat;

public class UserInfo {
	private final String userId;
	private final String mac;
	/** 0 for a user first seen in this run of the app, 1 for a returning one. */
	private final int userType;

	UserInfo(String userId, String mac, int userType) {
		this.userId = userId;
		this.mac = mac;
		this.userType = userType;
	}

	public String getUserId() {
		return userId;
	}

	public String getMac() {
		return mac;
	}

	public int getUserType() {
		return userType;
	}
}
