/*
 * Read-only bean for one withdrawal entry. It has no setters, so its fields can only be filled by
 * field-setting parsing such as JsonUtil.fromJson.
 */
package com.dorritix.model;

/**
 * One withdrawal in a push message (business type 2).
 */
public class WithdrawApply {

    // "1" paid, "0" failed
    private String applyStatus;
    // Amount as a decimal string, e.g. "10.5"
    private String applyFee;
    // Reason of a failure
    private String errorMsg;

    public String getApplyStatus() {
        return applyStatus;
    }

    public String getApplyFee() {
        return applyFee;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
