/*
 * Holds the refund steps of an order: when the refund was applied for, handled and paid out, the
 * approval result, remark, reply and reason, and whether the money went back. The single refunded
 * flag is written by three setters and read by two getters. getAcceptTime and getStatus are second
 * names for the handle time and the approval result.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * The refund of an order, step by step.
 */
public class OrderRefund implements Serializable {
    private String applyTime;
    private String handleTime;
    private String refundTime;
    private String approveResult;
    private String remark;
    private String reply;
    private String reason;
    private boolean refunded;

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public String getHandleTime() {
        return handleTime;
    }

    public void setHandleTime(String handleTime) {
        this.handleTime = handleTime;
    }

    public String getRefundTime() {
        return refundTime;
    }

    public void setRefundTime(String refundTime) {
        this.refundTime = refundTime;
    }

    public String getApproveResult() {
        return approveResult;
    }

    public void setApproveResult(String approveResult) {
        this.approveResult = approveResult;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * The boxed overload unboxes its argument into the primitive flag, so null throws
     * NullPointerException; a literal true or false picks the primitive overload below.
     */
    public void setRefunded(Boolean refunded) {
        this.refunded = refunded;
    }

    public void setRefunded(boolean refunded) {
        this.refunded = refunded;
    }

    /**
     * isCompleted and getIsRefunded both return refunded, so the refund counts as completed
     * exactly when that flag is set.
     */
    public boolean isCompleted() {
        return refunded;
    }

    public boolean getIsRefunded() {
        return refunded;
    }

    public void setIsRefunded(boolean isRefunded) {
        this.refunded = isRefunded;
    }

    public String getAcceptTime() {
        return handleTime;
    }

    public String getStatus() {
        return approveResult;
    }
}
