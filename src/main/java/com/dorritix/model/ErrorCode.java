/*
 * Error and result codes plus the key names used with them. The codes mix types: NETWORK_ERROR,
 * MOSS_EC_SUCCESS, GET_FAIL and MOSS_EC_NOTICY_FAIL are ints, while BASE64_FAIL and
 * OPEN_APP_MARK_FAIL are strings, so compare each one as declared.
 */
package com.dorritix.model;

public class ErrorCode {

	public static final int NETWORK_ERROR = -1;

    public static final String ID = "id";
    public static final String URL = "url";
    public static final String ACCESS_TOKEN = "accessToken";

    public static final String RET_CODE = "retCode";

    public static final String ERR_MSG = "errMsg";
    public static final int MOSS_EC_SUCCESS = 0;


	//获取失败
	public static final int GET_FAIL = 110201;

	// 上传base64图片出错
	public static final String BASE64_FAIL = "30702";

	public static final String OPEN_APP_MARK_FAIL = "70201";

	public static final int MOSS_EC_NOTICY_FAIL = 61101;
}
