/*
 * Holds a push message's extras behind read-only getters. Which fields are filled depends on
 * businessType, and the two list getters never return null.
 */
package com.dorritix.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A push message's extras ("touchExtra" JSON), read by PushReceiver.
 */
public class ExtrasBean {

    private String msgNo;
    // 1 orders, 2 withdrawals, 4/6 message, 5 body, 10 content
    private int businessType;
    private List<OrdersBean> orders;
    private List<WithdrawApply> withdraws;
    private String title;
    private String message;
    private String body;
    private String content;
    private String imgUrl;

    public String getMsgNo() {
        return msgNo;
    }

    public int getBusinessType() {
        return businessType;
    }

    /**
     * Never null: an absent list reads as empty.
     */
    public List<OrdersBean> getOrders() {
        // An absent list returns a new empty list on every call, so items added to it are not
        // kept.
        return orders == null ? new ArrayList<OrdersBean>() : orders;
    }

    public List<WithdrawApply> getWithdraws() {
        return withdraws == null ? new ArrayList<WithdrawApply>() : withdraws;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getBody() {
        return body;
    }

    public String getContent() {
        return content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * An order whose state changed (business type 1).
     */
    public static class OrdersBean {
        private String goodsTitle;
        private String imgUrl;

        public String getGoodsTitle() {
            return goodsTitle;
        }

        public String getImgUrl() {
            return imgUrl;
        }
    }
}
