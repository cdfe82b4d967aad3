/*
 * Integer codes for app-update check results and download progress, finish and failure messages.
 */
package com.dorritix.model;

public class ActivityMessageType {

	public static final int CHECK_APP_UPDATE_SUCC = 0xb0;
	public static final int CHECK_APP_UPDATE_FAIL = 0xb1;

	public static final int DOWNLOAD_PROGRESS = 0x4b;
	public static final int DOWNLOAD_FINISH = 0x4c;
	public static final int DOWNLOAD_FAIL = 0x60;
}
