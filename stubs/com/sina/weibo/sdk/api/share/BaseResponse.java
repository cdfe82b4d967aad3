// Stand-in for the Weibo share SDK (not served): Weibo's answer to a share (0 done, 1 cancelled,
// 2 failed, as the app reads it).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

    public int errCode;
    public String errMsg;
}
