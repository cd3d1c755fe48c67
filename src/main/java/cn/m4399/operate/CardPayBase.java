/*
 * Runs one payment. start validates locally, posts the order with the channel's extra parameters
 * and stores the returned order id. If the answer is usable, it hands the order to the channel to
 * pay. Every failure becomes a PayStatus result through toStatus, which also records the code as
 * the current status. The default steps end in a generic failure, so a channel that overrides none
 * of them reports an unknown failure after posting.
 */
package cn.m4399.operate;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.order.post.OrderPoster;
import cn.m4399.operate.recharge.status.PayStatus;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.ImageResponse;
import cn.m4399.operate.support.network.NetworkClient2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One payment through a channel: local checks, the order posted to the server, then the channel's
 * own way to pay. Each step has several names (the channels were written against different
 * bases); the first name of a step does the work and a channel overrides the one it knows.
 */
public abstract class CardPayBase {
    /**
     * These channel ids all pay through CardPayHandler.
     */
    private static final String[] CARD_CHANNELS = {"160", "161", "162", "163", "222"};

    /**
     * start sets the order and later callbacks read it, so a second start on the same instance
     * replaces it.
     */
    private RechargeOrder mOrder;
    private int mStatus = RechargeManager.STATUS_DEFAULT;
    private boolean mLaunched;
    private String mDisplayUrl;

    /** The channel that pays an order: a coupon covering the whole price pays by coupon. */
    public static CardPayBase create(RechargeOrder order) {
        String channel = order.getChannelId();
        // A coupon that leaves a payable of zero or less wins over the channel id, which is then
        // kept as the coupon's pay type.
        if (order.hasCoupon() && order.getPayable() <= 0) {
            CouponPayChannel coupon = new CouponPayChannel();
            coupon.setPayType(channel);
            return coupon;
        }
        if ("0".equals(channel)) {
            return new YoubiPayChannel();
        } else if ("77".equals(channel)) {
            return new AliPayChannel();
        } else if ("54".equals(channel)) {
            return new WechatH5Pay();
        }
        for (String card : CARD_CHANNELS) {
            if (card.equals(channel)) {
                return new CardPayHandler();
            }
        }
        // An unknown channel id gives null, so callers must check the result.
        return null;
    }

    public void start(final FragmentActivity activity, RechargeOrder order,
                      final ResultCallback<PayStatus> callback) {
        mOrder = order;
        // A failed check stops here with its code as the status, and nothing is posted.
        AlResult<Void> checked = validateCard(order);
        if (!checked.success()) {
            callback.onResult(toStatus(checked));
            return;
        }
        new OrderPoster().submit(activity, order, buildRequestParams(),
                new ResultCallback<ActivationReport>() {
                    @Override
                    public void onResult(AlResult<ActivationReport> result) {
                        if (!result.success()) {
                            callback.onResult(toStatus(result));
                            return;
                        }
                        JSONObject json = result.data().toJson();
                        // The order id is stored before the answer is checked, so a rejected
                        // answer still leaves its porder, or an empty string, on the order.
                        mOrder.setOrderId(json.optString("porder"));
                        if (isOrderCreated(json)) {
                            deliverResult(activity, json, callback);
                        } else {
                            // Code 3 with the unknown-details message is the same failure that the
                            // default showHtmlPayDialog gives.
                            callback.onResult(toStatus(new AlResult<Void>(3, false,
                                    ResUtils.getString("m4399_ope_pay_status_failed_details_unknown"))));
                        }
                    }
                });
    }

    // Local checks before the order is posted.
    public AlResult<Void> validateCard(RechargeOrder order) {
        // By default validateCard, checkBalance and checkAvailable pass the channel id down in
        // turn and end in AlResult.OK.
        return checkBalance(order.getChannelId());
    }

    protected AlResult<Void> checkBalance(String method) {
        return checkAvailable(method);
    }

    protected AlResult<Void> checkAvailable(String number) {
        return AlResult.OK;
    }

    // Parameters the channel adds to the order.
    protected Map<String, String> buildRequestParams() {
        // By default no parameters are added; each call makes a fresh map.
        return getExtraParams();
    }

    protected Map<String, String> getExtraParams() {
        return new HashMap<>();
    }

    // Whether the server's answer holds what the channel needs to pay.
    protected boolean isOrderCreated(JSONObject json) {
        // By default any answer is accepted.
        return checkParams(json);
    }

    protected boolean checkParams(JSONObject json) {
        return true;
    }

    // Paying the created order.
    protected void deliverResult(FragmentActivity activity, JSONObject json,
                                 ResultCallback<PayStatus> callback) {
        // The default path runs deliverResult, pay, startPay and showHtmlPayDialog; overriding one
        // of them replaces every step below it.
        pay(activity, json, callback);
    }

    protected void pay(FragmentActivity activity, JSONObject json, ResultCallback<PayStatus> callback) {
        startPay(activity, json, callback);
    }

    protected void startPay(FragmentActivity activity, JSONObject json,
                            ResultCallback<PayStatus> callback) {
        showHtmlPayDialog(activity, json, callback);
    }

    protected void showHtmlPayDialog(FragmentActivity activity, JSONObject json,
                                     ResultCallback<PayStatus> callback) {
        callback.onResult(toStatus(new AlResult<Void>(3, false,
                ResUtils.getString("m4399_ope_pay_status_failed_details_unknown"))));
    }

    /** A result with the pay status its code and message give. */
    protected AlResult<PayStatus> toStatus(AlResult<?> result) {
        // The code is recorded before wrapping, so getStatus follows the last reported result.
        setStatus(result.code());
        // Keeps the original result's status and message and attaches a PayStatus built from the
        // same code.
        return new AlResult<>(result, new PayStatus(result.code()).setDetails(result.message()));
    }

    protected AlResult<PayStatus> wrapResult(AlResult<?> result) {
        return toStatus(result);
    }

    protected AlResult<PayStatus> toStatusResult(AlResult<?> result) {
        return toStatus(result);
    }

    protected RechargeOrder getOrder() {
        return mOrder;
    }

    protected void prepare() {
        // Resets the status and the launched flag so the same instance can be reused.
        mStatus = RechargeManager.STATUS_DEFAULT;
        mLaunched = false;
    }

    protected void setStatus(int status) {
        mStatus = status;
    }

    protected void updateStatus(int status) {
        setStatus(status);
    }

    public int getStatus() {
        return mStatus;
    }

    /** The third-party app was opened: the result comes later. */
    protected void markLaunched() {
        mLaunched = true;
    }

    protected void reportError(Exception e, Intent intent, String tag) {
        new ErrorReporter().tag(tag).exception(e).intent(intent).report();
    }

    protected CardPayBase session() {
        return this;
    }

    /**
     * Must be set before queryResult, which requests this address.
     */
    void setDisplayUrl(String url) {
        mDisplayUrl = url;
    }

    /** Asks the display page of the order, read by the rules of the order's channel. */
    protected void queryResult(final ResultCallback<Void> callback) {
        NetworkClient2.create().url(mDisplayUrl).execute(new ResultCallback<ImageResponse>() {
            @Override
            public void onResult(AlResult<ImageResponse> result) {
                JSONObject json = result.success() ? result.data().json() : null;
                // A failed request or a non-JSON answer reads as still processing. Otherwise the
                // resolver for the order's channel judges the page.
                callback.onResult(json == null ? PayStatusApi.PROCESSING_RESULT
                        : PayStatusResolver.forCode(mOrder.getChannelId()).parseStatus(json));
            }
        });
    }
}
