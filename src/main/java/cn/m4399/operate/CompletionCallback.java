/*
 * Takes whether the change was automatic, along with the new coupon id.
 */
package cn.m4399.operate;

/**
 * Told by the pay page when the coupon of the order changes, picked automatically or by the user.
 */
public interface CompletionCallback {
    void onCouponChanged(boolean automatic, String couponId);
}
