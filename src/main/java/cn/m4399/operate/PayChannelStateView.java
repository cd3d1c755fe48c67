/*
 * Picks one status line for a payment channel inside a FrameLayout: maintenance, coupon not
 * applicable, amount not applicable, a server tip, an empty placeholder, or nothing at all. Each
 * show method clears the container, makes it visible and inflates a single layout, so only the
 * last state chosen is displayed.
 */
package cn.m4399.operate;

import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.ChannelPref;
import cn.m4399.operate.support.ResUtils;

class PayChannelStateView {

    void updateStateView(FrameLayout container, PayChannelState deducted) {
        String channel = deducted.getChannelName();
        // Only coupon mode may fall back to the empty or hidden state.
        boolean noText = false;

        // Maintenance takes priority over every other check.
        if (deducted.maintained) {
            showTextById(container, ResUtils.stringId("m4399_ope_pay_channel_state_maintained"));
        } else {
            boolean unknown = PayChannelChecks.isCouponExcluded(channel);

            // Coupon mode.
            if (deducted.isCouponMode()) {
                noText = true;
                if (unknown) {
                    showTextById(container,
                            ResUtils.stringId("m4399_ope_pay_channel_state_coupon_inapplicable"));
                    noText = false;
                }
                if (noText && !TextUtils.isEmpty(deducted.tip)) {
                    noText = false;
                    showText(container, deducted.tip);
                }
                // Normal mode.
            } else {
                // In normal mode, a channel that cannot take the amount shows the money message.
                // One that can take it but has no usable coupon shows the coupon message. In any
                // other case the container is left exactly as it was.
                boolean noCoupon = !canUseCoupon(channel);

                if (RechargeManager.getInstance().getOrder().isMoneyApplicable(channel)) {
                    if (noCoupon) {
                        showTextById(container,
                                ResUtils.stringId("m4399_ope_pay_channel_state_coupon_inapplicable"));
                    }
                } else {
                    showTextById(container,
                            ResUtils.stringId("m4399_ope_pay_channel_state_money_inapplicable"));
                }
            }
        }

        // This is only reachable from coupon mode. The channel that matches
        // ChannelPref.getLatestChannel("") gets the empty layout, and any other channel is hidden
        // but keeps its space.
        if (noText) {
            if (TextUtils.equals(ChannelPref.getLatestChannel(""), channel)) {
                showEmpty(container);
            } else {
                container.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Show text from a string resource.
     */
    private void showTextById(FrameLayout container, @StringRes int textId) {
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);

        View.inflate(container.getContext(),
                ResUtils.layout("m4399_ope_pay_channel_state_text_1"), container);

        TextView textView = container.findViewById(ResUtils.id("m4399_ope_pay_channel_label_text"));
        textView.setText(textId);
    }

    private void showText(FrameLayout container, String text) {
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);

        View.inflate(container.getContext(),
                ResUtils.layout("m4399_ope_pay_channel_state_text_2"), container);

        TextView textView = container.findViewById(ResUtils.id("m4399_ope_pay_channel_label_text"));
        textView.setText(text);
    }

    private void showEmpty(FrameLayout container) {
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);

        View.inflate(container.getContext(),
                ResUtils.layout("m4399_ope_pay_channel_state_text_3"), container);
    }

    /**
     * Check whether the selected channel could use coupons.
     *
     * @param uniqueName unique name of a channel
     * @return true if use can. false if can't.
     */
    private boolean canUseCoupon(String uniqueName) {
        RechargeManager manager = RechargeManager.getInstance();
        // True only when the channel passes the coupon exclusion check and the used-coupon list
        // holds at least one coupon.
        return !PayChannelChecks.isCouponExcluded(uniqueName) && manager.getUsedCoupons().size() > 0;
    }
}
