/*
 * Subclasses supply the status inquiry address through buildInquiryUrl, and getCodeOfName returns
 * exactly that address.
 */
package cn.m4399.operate.recharge.status;

/**
 * The status of the current recharge as the status checks see it.
 */
public abstract class RechargeStatus {
    public abstract String buildInquiryUrl();

    /** The address the order's status is asked at. */
    public String getCodeOfName() {
        return buildInquiryUrl();
    }
}
