/*
 * Takes a snapshot of one channel row's label state from a CardInfo and the current recharge order
 * when it is constructed.
 */
package cn.m4399.operate;

import cn.m4399.operate.recharge.RechargeManager;

/**
 * What the label of a channel row tells: maintenance, the channel's tip, and whether the order
 * is paid with a coupon.
 */
class PayChannelState {
    final boolean maintained;
    final String tip;
    private final String mChannelName;
    private final boolean mCouponMode;

    PayChannelState(CardInfo channel) {
        maintained = channel.inMtState;
        tip = channel.intro;
        mChannelName = channel.channelId;
        RechargeOrder order = RechargeManager.getInstance().getOrder();
        // Read only once, here: picking or dropping a coupon later does not change a state that is
        // already built. No current order means no coupon mode.
        mCouponMode = order != null && order.hasCoupon();
    }

    String getChannelName() {
        return mChannelName;
    }

    boolean isCouponMode() {
        return mCouponMode;
    }
}
