/*
 * A generic event carrier: a string code, an optional payload of type T and an int position. Each
 * constructor fills a leading subset of these three, and any field it leaves out stays null or 0.
 * The constants only name event codes. Nothing here checks that a code is one of them, so a
 * receiver compares getCode() against them itself.
 */
package com.dorritix.model;

public class BaseEvent<T> {
    /**
     * Each value is its constant's name in lower case, so a new code should follow that pattern
     * and be matched by exact string equality.
     */
    public static final String EVENT_SAVE_IMG = "event_save_img";
    public static final String EVENT_SHARE = "event_share";
    public static final String EVENT_SHARE_RESULT = "event_share_result";
    public static final String EVENT_WEIXIN_PAY = "event_weixin_pay";
    public static final String EVENT_LOGIN_BY_WECHAR = "event_login_by_wechar";
    public static final String EVENT_LEAP_BY_WECHAR = "event_leap_by_wechar";
    public static final String EVENT_GET_LOCATION = "event_get_location";
    public static final String EVENT_AUTH_RESULT = "event_auth_result";
    public static final String EVENT_WIFI_STATE_CHANGE = "event_wifi_state_change";
    public static final String EVENT_CHECK_UPDATE = "event_check_update";
    public static final String EVENT_START_CHECK_UPDATE = "event_start_check_update";
    public static final String EVENT_OPEN_LEAP = "event_open_leap";
    public static final String EVENT_LEAP_BY_WECHAR_MINI_PROGRAM = "event_leap_by_wechar_mini_program";
    public static final String EVENT_OPEN_WEB_URL = "event_open_web_url";
    public static final String EVENT_OPEN_SERVICE = "event_open_service";

    public static final String EVENT_TO_MARK = "event_to_mark";
    public static final String EVENT_FINISH_WEB = "event_finish_web";
    public static final String EVENT_BACK_WEB = "event_back_web";
    public static final String EVENT_BACK_HOME = "event_back_home";

    //淘宝
    public static final String EVENT_GET_TB_AUTO = "event_get_tb_auto";
    public static final String EVENT_GET_TB_GOODID = "event_get_tb_goodid";
    public static final String EVENT_GET_TB_URL = "event_get_tb_url";

    //router
    public static final String EVENT_GET_ROUTERPRX = "event_get_routerprx";
    public static final String EVENT_CLOSE_ROUTERPRX = "event_close_routerprx";

    //服务器准备完成
    public static final String INIT_WEB_SERVER_FINISH = "init_web_server_finish";
    public static final String INIT_WEB_RESOURCE_FINISH = "init_web_resource_finish";

    /**
     * Null after the no-argument constructor until setCode is called.
     */
    private String code;
    private T data;
    /**
     * Set only by the three-argument constructor or setPosition. Otherwise it is 0, which cannot
     * be told apart from an explicit position 0.
     */
    private int position;

    public BaseEvent() {
        super();
    }

    public BaseEvent(String code) {
        super();
        this.code = code;
    }

    /**
     * Leaves position at 0.
     */
    public BaseEvent(String code, T data) {
        super();
        this.code = code;
        this.data = data;
    }

    public BaseEvent(String code, T data, int position) {
        super();
        this.code = code;
        this.data = data;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
