/*
 * Shared constants: key names for parameters and stored values, small int codes for actions,
 * results, share channels and audit states, Chinese display labels, and regular expressions for
 * phone numbers, waybill ids and message templates. The class is abstract and has only static
 * members, so callers read the fields directly. Several int groups reuse the same small values
 * starting at 0, so a code means nothing without knowing which group it came from.
 */
package com.dorritix.model;

/**
 * 常量类
 */
public abstract class CHConstants {

    // 公司标识
    public static final String COMPANY_ID = "companyid";
    // 公司代码
    public static final String COMPANY_CODE = "companycode";
    // 模板标识
    public static final String IDENTIFER_TEMPLATE = "template";
    // 运单标识
    public static final String EXPRESS_ID = "expressid";
    // 模板id标识
    public static final String IDENTIFER_TPL_ID = "tplid";
    // 查询模式
    public static final String QUERY_MODE = "querymode";
    // 查询类型
    public static final String QUERY_TYPE = "querytype";
    // 工作日标识
    public static final String WORKDAY_TAG = "1";
    // 节假日标识
    public static final String HOLIDAY_TAG1 = "0";
    // 非工作日标识
    public static final String HOLIDAY_TAG2 = "2";
    // 返回码标识
    public static final String RET = "ret";
    // 手机号码匹配规则
    public static final String PHONE_NUMBER_MATCH_RULE = "^1[345789]{1}[0-9]{9}$";
    /**
     * Chinese labels for date-range filters: within a month, within a week, today, last three
     * days, the day before yesterday and yesterday.
     */
    public static final String DATE_MONTH = "一月以内";
    public static final String DATE_WEEK = "一周以内";
    public static final String DATE_TODAY = "今天";
    public static final String DATE_THREEDAY = "最近三天";
    public static final String DATE_BEFOREYESTERDAY = "前天";
    public static final String DATE_YESTERDAY = "昨天";

    /**
     * The same ranges with 入库 appended, plus a two-week range. Code that matches on a label must
     * use the exact string.
     */
    public static final String DATE_MONTH_TIME = "一月以内入库";
    public static final String DATE_TWOWEEK = "二周以内";
    public static final String DATE_TWOWEEK_TIME = "二周以内入库";
    public static final String DATE_WEEK_TIME = "一周以内入库";
    public static final String DATE_TODAY_TIME = "今天入库";
    public static final String DATE_THREEDAY_TIME = "最近三天入库";
    public static final String DATE_BEFOREYESTERDAY_TIME = "前天入库";
    public static final String DATE_YESTERDAY_TIME = "昨天入库";
    // 拨打电话、保存电话模板
    public static final int CALL_ACTION_BATCH_CALL = 3;
    /**
     * Calls use 3 and 4, while the send actions below use 0 to 2, so the two groups do not
     * overlap.
     */
    public static final int CALL_ACTION_SAVE = 4;
    // 发送模板
    public static final int SEND_ACTION_BATCH_SEND = 0;
    public static final int SEND_ACTION_SAVE = 1;
    public static final int SEND_ACTION_LOCAL_SEND = 2;
    // 更新扫码记录：添加、删除、更新运单包裹数量
    public static final int SCAN_ACTION_NEW_RECORD = 0;
    /**
     * Values 0 to 3 overlap with the send and result codes, so the caller must know the group.
     */
    public static final int SCAN_ACTION_UPDATE_RECORD = 1;
    public static final int SCAN_ACTION_DELETE_RECORD = 2;
    public static final int SCAN_ACTION_UPDATE_PACKAGENUM = 3;
    // 网络状态
    public static final String NETWORK_STATUS_NONE = "none";
    /**
     * Lower-case labels, compared as exact strings.
     */
    public static final String NETWORK_STATUS_WIFI = "wifi";
    public static final String NETWORK_STATUS_2G = "2g";
    public static final String NETWORK_STATUS_3G = "3g";
    public static final String NETWORK_STATUS_4G = "4g";
    public static final String NETWORK_STATUS_UNKNOWN = "unknown";
    // 运单号非法字符正则
    public static final String EXPRESSID_INVALID_REGEX = "[^0-9a-zA-Z\\-]+";
    // 模板正则表达式
    public static final String TEMPLATE_REGEX = "(.*)(【(.*)】)$";
    /**
     * Requires at least one body character and a bracketed tail of 2 to 6 characters at the very
     * end. For example, "Parcel arrived【ABC】" gives group 1 "Parcel arrived" and group 3 "ABC". A
     * tail of 1 or 7 characters fails, and TEMPLATE_REGEX above accepts both.
     */
    public static final String TEMPLATE_REGEX_CHECK = "(.{1,})(【(.{2,6})】)$";
    // 正文正则表达式
    public static final String TEXT_REGEX = "\t|\r|\n";
    public static final String WEBVIEW_LOAD_TAG = "webview_load_tag";
    public static final String WEBVIEW_LOAD_TAG_BATCH_CALL_INTRODUCE = "wlt_batch_call_introduce";
    public static final String WEBVIEW_LOAD_TAG_SCAN_INTRODUCE_DOC = "wlt_scan_introduce_doc";
    public static final String WEBVIEW_LOAD_TAG_SCAN_INTRODUCE_VIDEO = "wlt_scan_introduce_video";
    // 结果码
    public static final int RESULT_CODE_DEFAULT = 0;
    /**
     * 0 means neither success nor failure has been recorded.
     */
    public static final int RESULT_CODE_SUCC = 1;
    public static final int RESULT_CODE_FAIL = 2;
    //跳转至 电话记录
    public static final String GO_TO_CALL_RECORD = "gotocallrecord";
    //跳转至 群呼结果
    public static final String RESULT_SHOW_GROUP_CALL = "resultshowgroupcall";
    // 分享渠道
    public static final int SHARE_WX_FRIEND = 0;
    /**
     * Contiguous channel codes 0 to 5.
     */
    public static final int SHARE_SINA_WEIBO = 1;
    public static final int SHARE_QR_CODE = 2;
    public static final int SHARE_QQ = 3;
    public static final int SHARE_QQ_ZONE = 4;
    public static final int SHARE_WX_CIRCLE = 5;
    // 分享文本
    public static final String SHARE_CONTENT_CH = "sharecontent_ch";
    // 分享链接
    public static final String SHARE_URL_CH = "shareurl_ch";
    /**
     * User-facing Chinese messages for a cancelled, failed and successful share.
     */
    public static final String SHARE_CANCEL = "分享取消";
    public static final String SHARE_FAIL = "分享失败";
    public static final String SHARE_SUCC = "分享成功";
    // 审核状态
    public static final int AUDIT_STATUS_WAIT_CHECK = 0;
    /**
     * 0 waiting for review, 1 approved, 2 refused.
     */
    public static final int AUDIT_STATUS_CHECKED = 1;
    public static final int AUDIT_STATUS_REFUSED = 2;
    // 门户连接
    public static final String PORTAL_URL = "portalurl";
}
