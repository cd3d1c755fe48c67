/*
 * Shows a single toast from a string resource; the class holds no state, so repeated calls show it
 * again.
 */
package cn.m4399.operate.coupon;

import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ToastUtils;

/**
 * Shown instead of the VIP notice when the notice can not be fetched: a short tip that the
 * coupons of the payment are in the user centre.
 */
class CouponFallback {

    static void show() {
        ToastUtils.show(ResUtils.stringId("m4399_ope_vip_notice_fallback"));
    }
}
