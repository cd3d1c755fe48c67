/*
 * Draws the pay page, mirrors the user's channel and coupon choices, and submits the current order
 * from RechargeManager. PayDetailView draws the page and calls back onSelected and onCouponChanged
 * on this fragment. The fragment keeps the list-expansion and manual-coupon flags so that a redraw
 * in loadStatus restores them. Submitting either hands the order to a channel object from
 * CardPayBase.create or posts it with OrderPoster. Both paths end in showStatus, which updates the
 * shared last status and pushes PayStatusFragment.
 */
package cn.m4399.operate.recharge.channel;

import android.os.Bundle;
import android.view.View;

import cn.m4399.operate.ActivationReport;
import cn.m4399.operate.CardPayBase;
import cn.m4399.operate.CompletionCallback;
import cn.m4399.operate.PayDetailView;
import cn.m4399.operate.RechargeOrder;
import cn.m4399.operate.component.OperateFragment;
import cn.m4399.operate.recharge.ChannelPref;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.order.post.OrderPoster;
import cn.m4399.operate.recharge.status.PayStatus;
import cn.m4399.operate.recharge.status.PayStatusFragment;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.ProgressDialog;

import java.util.HashMap;

/**
 * The pay page, drawn by PayDetailView (order, coupon row, channel list). Paying posts the
 * order (OrderPoster) through the chosen channel, keeps it in the history and opens the status
 * page, which polls the order until it is settled.
 */
public class ChannelFragment extends OperateFragment implements ChannelSelectListener, CompletionCallback {
    /**
     * Set by submit and cleared first thing in each result callback, so taps made while a request
     * runs are ignored.
     */
    private boolean submitting;
    /**
     * Passed back to PayDetailView on every loadStatus so a redraw keeps the channel list as the
     * user left it.
     */
    private boolean mExpanded;
    /**
     * True once the user picked a coupon (or none) by hand; it stops channel changes from
     * replacing that pick.
     */
    private boolean mManualCoupon;

    @Override
    protected int getLayoutId() {
        return ResUtils.layoutId("m4399_ope_pay_channel_fragment");
    }

    @Override
    protected boolean onPrepare() {
        // The page is only prepared when checkBrokenState returns false.
        return !RechargeManager.getInstance().checkBrokenState(getActivity());
    }

    @Override
    protected void loadStatus() {
        // The fragment is passed twice, once as the channel listener and once as the completion
        // callback.
        new PayDetailView().show((AbsActivity) getActivity(), rootView, mExpanded, mManualCoupon, this, this);
        setClickListener(ResUtils.id("m4399_ope_pay_submit"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /** The pay view then redraws the order with the new channel; a coupon the user picked stays. */
    @Override
    public void onSelected(String channelId, boolean expanded) {
        mExpanded = expanded;
        RechargeOrder order = RechargeManager.getInstance().getOrder();
        order.setChannel(channelId);
        // Example: the user picks a coupon by hand and then switches channel; the hand-picked
        // coupon stays instead of the channel's default one.
        if (!mManualCoupon) {
            order.setCoupon(RechargeManager.getInstance().getCouponIdFor(channelId));
        }
    }

    /** The pay view has set the coupon on the order; a user's pick is kept when the page is drawn again. */
    @Override
    public void onCouponChanged(boolean automatic, String couponId) {
        // A coupon set automatically by the view clears the flag, so the next channel change can
        // again apply the channel's default coupon.
        mManualCoupon = !automatic;
    }

    private void submit() {
        final RechargeOrder order = RechargeManager.getInstance().getOrder();
        // The broken state is checked again at submit time, because it may have changed since the
        // page was prepared.
        if (submitting || RechargeManager.getInstance().checkBrokenState(getActivity())) {
            return;
        }
        submitting = true;
        final ProgressDialog loading = ProgressDialog.create(getActivity(), ResUtils.stringId("m4399_ope_loading"));
        CardPayBase channel = CardPayBase.create(order);
        // A non-null channel does the whole payment itself and reports a final code, so the return
        // skips posting the order here.
        if (channel != null) {
            channel.start(getActivity(), order, new ResultCallback<PayStatus>() {
                @Override
                public void onResult(AlResult<PayStatus> result) {
                    // Cleared before the isAdded check, so the flag resets even when the fragment
                    // has been detached meanwhile.
                    submitting = false;
                    loading.dismiss();
                    if (isAdded()) {
                        onOrderCreated(order, result.code(), result.message());
                    }
                }
            });
            return;
        }
        new OrderPoster().submit(getActivity(), order, new HashMap<String, String>(), new ResultCallback<ActivationReport>() {
            @Override
            public void onResult(AlResult<ActivationReport> result) {
                submitting = false;
                loading.dismiss();
                if (!isAdded()) {
                    return;
                }
                if (result.success()) {
                    // The server's "porder" becomes the order id; optString yields an empty string
                    // when the key is missing.
                    order.setOrderId(result.data().getJson().optString("porder"));
                    // Code 2 marks the order as processing, so the status page is opened with
                    // polling turned on.
                    onOrderCreated(order, 2, ResUtils.getString(ResUtils.stringId("m4399_ope_pay_status_processing_details")));
                } else if (result.code() == 41) {
                    showStatus(41, result.message());
                } else {
                    ToastUtils.show(result.message());
                }
            }
        });
    }

    /** The order was posted (a channel may have paid it): it is kept, and its status shown (polled while 2). */
    private void onOrderCreated(RechargeOrder order, int code, String details) {
        // The code is set before the order is added to history, so the stored record's status
        // matches it.
        order.getStatus().code = code;
        ChannelPref.saveLatestChannel(order.getChannel());
        // With no history manager the order is not kept, but its status page is still shown.
        if (RechargeManager.getInstance().getOrderHistoryManager() != null) {
            RechargeManager.getInstance().getOrderHistoryManager().addOrder(order);
        }
        showStatus(code, details);
    }

    private void showStatus(int code, String details) {
        RechargeManager.getInstance().getLastStatus().applyCode(code).setDetails(details);
        PayStatusFragment page = new PayStatusFragment();
        Bundle args = new Bundle();
        // Only code 2 asks the page to refresh; for example, 41 gives false.
        args.putBoolean(PayStatusFragment.KEY_NEED_REFRESH, code == 2);
        page.setArguments(args);
        ((AbsActivity) getActivity()).addFragment(page, false);
    }
}
