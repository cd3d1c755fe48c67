/*
 * Singleton that drives one recharge at a time and reports its end to the game's
 * OnRechargeFinishedListener. recharge shows a loading dialog, and prepareRecharge loads the pay
 * config unless a pay is pending. startRecharge then stores the order and listener, sets onGoing,
 * validates the order and passes it to PayChecker. The package's callbacks then call loadChannels
 * and launchChannelPage, and end with finishWithResult or notifyResult. While onGoing is true a
 * second call is refused, and both finishing methods call the listener once, drop it and clear the
 * flag.
 */
package cn.m4399.operate.recharge;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import cn.m4399.operate.CardInfo;
import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.Order;
import cn.m4399.operate.OrderStatus;
import cn.m4399.operate.PayConfig;
import cn.m4399.operate.PayRouter;
import cn.m4399.operate.RechargeOrder;
import cn.m4399.operate.SingleGame;
import cn.m4399.operate.PayChannelChecks;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.recharge.channel.ChannelFragment;
import cn.m4399.operate.recharge.coupon.Coupon;
import cn.m4399.operate.recharge.coupon.CouponManager;
import cn.m4399.operate.recharge.order.history.OrderHistory;
import cn.m4399.operate.recharge.order.history.OrderHistoryStore;
import cn.m4399.operate.recharge.status.PayStatus;
import cn.m4399.operate.recharge.status.PayStatusApi;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.ProgressDialog;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Recharge manager.
 */
public class RechargeManager {
    /**
     * RechargeActivity applies this code to the last status when it is created.
     */
    public static final int STATUS_DEFAULT = -1;
    /**
     * Marks a launched channel page whose outcome is not known yet; the delayed check in
     * launchChannelPage looks for it.
     */
    public static final int STATUS_PROCESSING = -2;

    private static final RechargeManager INSTANCE = new RechargeManager();
    /**
     * Bound to the main looper, so the delayed check in launchChannelPage runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final RechargeSession session = new RechargeSession();
    private OperateCenter.OnRechargeFinishedListener rechargeListener;
    final WhiteListChecker channelChecker = new WhiteListChecker();

    /**
     * onGoing stays true from startRecharge until notifyResult, finishWithResult or cancelRecharge
     * ends the cycle. cloudPay is only stored and read through its accessors here.
     */
    private boolean cloudPay, onGoing;
    private RechargeOrder currentOrder;

    private PayStatus lastStatus;

    private RechargeManager() {
    }

    public static RechargeManager getInstance() {
        return INSTANCE;
    }

    public RechargeOrder getOrder() {
        return currentOrder;
    }

    public double getBalance() {
        return session.amountCache.getAmount();
    }

    public OrderHistory getOrderHistory() {
        return session.historyFetcher;
    }

    public OrderHistoryStore getOrderHistoryManager() {
        // Reads orderHistory under the session's monitor; the other getters here read session
        // fields without locking.
        synchronized (session) {
            return session.orderHistory;
        }
    }

    public PayStatusApi getStatusRecord() {
        return session.statusManager;
    }

    public OrderStatus getChannelRecord() {
        return session.orderStatusFetcher;
    }

    public PayStatus getLastStatus() {
        // While lastStatus is null, each call builds a new code-9 failure status, so callers
        // always get a non-null object.
        return lastStatus == null ? new PayStatus(9)
                .setDetailsRes(ResUtils.stringId("m4399_ope_pay_status_failed_details_null"))
                : lastStatus;
    }

    public void cancelRecharge() {
        // Does nothing unless a recharge is ongoing. It reports code 1 through notifyResult, then
        // drops lastStatus and currentOrder so the next getLastStatus returns the fallback.
        if (onGoing) {
            lastStatus = new PayStatus(1).setDetailsRes(ResUtils.stringId
                    ("m4399_ope_pay_status_cancelled_details"));
            notifyResult();
            onGoing = false;
            lastStatus = null;
            currentOrder = null;
        }
    }

    public CouponManager getCoupons() {
        return session.couponManager;
    }

    public CouponManager getCouponManager() {
        return session.couponManager;
    }

    public List<Coupon> getAvailableCoupons() {
        return session.couponManager.groups.available;
    }

    public List<Coupon> getUsedCoupons() {
        return session.couponManager.groups.used;
    }

    public void resetSession() {
        session.reset();
    }

    public boolean isWhiteListed() {
        // True only when the config's virtual recharge switch is on and the last white-list
        // response held by channelChecker was positive.
        return getPayConfig().virtualRechargeSwitch && channelChecker.isWhiteList();
    }

    public boolean isCloudPay() {
        return cloudPay;
    }

    public boolean needsReinit() {
        AccountManager accountManager = AccountManager.getInstance();

        // Returns false only when the account manager is initialized, an order with a currency
        // exists, the user is valid and the session has a pending pay; any missing piece means the
        // state must be rebuilt.
        boolean accountOldValid = accountManager.isInitialized() && null != currentOrder
                && null != currentOrder.currency && accountManager.getUser().isValid();
        if (accountOldValid && session.hasPendingPay()) {
            return false;
        }

        return true;
    }

    /**
     * Both this method and finishWithResult are synchronized on the manager and test onGoing, so
     * only one of them reports a given cycle. lastStatus must be set while onGoing. A failed order
     * that was already submitted is added to failedOrders before the listener hears of it.
     */
    public synchronized void notifyResult() {
        Logger.debug("*****************>>>>>: %s, %s, %s, %s", onGoing, currentOrder, lastStatus,
                null == rechargeListener);
        if (onGoing) {
            if (!lastStatus.isSuccess() && currentOrder.hasSubmitted()) {
                getOrder().failedOrders().add(currentOrder.orderId(), currentOrder.channel(),
                        currentOrder.money());
            }
            if (null != rechargeListener) {
                rechargeListener.onRechargeFinished(lastStatus.isSuccess(), lastStatus.code,
                        lastStatus.details);
                // Dropping the listener makes any later finish call for this cycle silent.
                rechargeListener = null;
            }
            onGoing = false;
        }
    }

    /** Asks the follow-up and the channel record of the current order. */
    public void query(OpeResultListener listener) {
        session.queryOrderStatus(listener);
    }

    public PayRouter getPayRouter() {
        return session.payOrderCreator;
    }

    void loadChannels(Activity activity, ProgressDialog dialog) {
        // The new listener carries this activity and dialog through the pay-info query and the
        // white-list check.
        session.queryPayInfo(activity, new ChannelResultListener(this, activity, dialog));
    }

    void launchChannelPage(final Activity activity) {
        String channelId = pickChannel();
        // When no channel is supported by the order, the recharge ends with code 5 through
        // notifyResult, which reads this new lastStatus.
        if (channelId == null) {
            lastStatus = new PayStatus(5).setDetailsRes(ResUtils.stringId
                    ("m4399_ope_pay_error_no_available_channel"));
            notifyResult();
            return;
        }

        // Choose the default channel and launch the recharge page.
        currentOrder.setChannel(channelId);

        // Reset coupons, select the first one for the current charging channel.
        String couponId = getCouponIdFor(channelId);
        // The coupon id is empty when the user is white-listed, when the channel excludes coupons,
        // or when no coupon is marked used.
        currentOrder.setCoupon(couponId);

        // Clear the history of the last currentOrder.
        session.orderStatusFetcher.clear();

        // Set status code.
        lastStatus = new PayStatus(RechargeManager.STATUS_PROCESSING).setDetailsRes(ResUtils
                .stringId("m4399_ope_pay_status_processing_details")).setTipRes(ResUtils.stringId
                ("m4399_ope_pay_status_processing_tips"));

        // 启动充值页面.
        AbsActivity.builder(activity, RechargeActivity.class)
                .fragment(ChannelFragment.class).start();

        // 防止 ChannelFragment 没有启动的情况.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Two seconds after the launch, a status still at STATUS_PROCESSING is treated as
                // a page that never started, and the recharge ends with code 5. Removing all
                // callbacks afterwards also drops any other task pending on this handler.
                if (lastStatus != null && lastStatus.code == STATUS_PROCESSING) {
                    finishWithResult(new AlResult<Void>(5, false, ResUtils
                            .stringId("m4399_ope_pay_error_activity_not_start")));
                    mainHandler.removeCallbacksAndMessages(null);
                }
            }
        }, 2000);
    }

    /**
     * Returns "" when the user is white-listed or the channel excludes coupons. Otherwise it
     * returns the first used coupon's id, or "" if no coupon is used.
     */
    public String getCouponIdFor(String currentChannelId) {
        if (isWhiteListed()) return "";
        if (PayChannelChecks.excludesCoupon(currentChannelId)) return "";

        List<Coupon> usedCoupons = getUsedCoupons();
        if (usedCoupons.size() > 0) {
            return usedCoupons.get(0).id;
        }
        return "";
    }

    private String pickChannel() {
        // The first sorted channel's id is passed to ChannelPref.getLatestChannel, so the sorted
        // list must not be empty.
        List<CardInfo> channels = getPayConfig().sortChannels();
        String historyChannel = ChannelPref.getLatestChannel(channels.get(0).channelId);
        // A remembered channel wins only if it is non-empty and the order supports it. Otherwise
        // the first supported channel in sorted order is used, and null is returned when none is
        // supported.
        if (PayChannelChecks.isNotEmpty(historyChannel) && currentOrder.supportsChannel(historyChannel)) {
            return historyChannel;
        }

        for (CardInfo card : channels) {
            if (currentOrder.supportsChannel(card.channelId)) {
                return card.channelId;
            }
        }
        return null;
    }

    public void setDeliveringListener(SingleGame.OnDeliveringGoodsListener listener) {
        session.setDeliveringListener(listener);
    }

    public void setResultListener(OpeResultListener listener) {
        session.setResultListener(listener);
    }

    boolean isYunGame(JSONObject unionParams) {
        // Missing params, or any yun_game value other than 1, mean a regular game.
        return null != unionParams && 1 == unionParams.optInt("yun_game", 0);
    }

    public void recharge(final Activity activity, final Order order, OperateCenter
            .OnRechargeFinishedListener listener) {
        Logger.debug("*****************: %s, %s", onGoing, order);
        // A null listener is only logged; nothing is shown and no state changes.
        if (null == listener) {
            Logger.error("Demo SDK: recharge callback CANNOT be null!");
            return;
        }

        // A repeat call gets code 5 on its own listener at once, leaving the running recharge and
        // its listener untouched.
        if (onGoing) {
            listener.onRechargeFinished(false, 5, ResUtils.getString(ResUtils.stringId
                    ("m4399_ope_pay_error_repeat_call")));
            return;
        }

        // The loading dialog created here is passed through every later callback, which dismiss
        // it.
        prepareRecharge(activity, ProgressDialog.showLoading(activity, ResUtils.stringId
                ("m4399_ope_loading")), order, listener);
    }

    /**
     * Same guards as recharge, but the arguments go straight to CloudRecharge, and onGoing is not
     * set on this path.
     */
    public void rechargeByCloud(Activity activity, Map<String, String> payArgs, OperateCenter
            .OnRechargeFinishedListener listener) {
        Logger.debug("*******-------####: on going? %s, cloud pay args: %s", onGoing, payArgs);

        if (null == listener) {
            Logger.error("Demo SDK: recharge callback CANNOT be null!");
            return;
        }

        if (onGoing) {
            listener.onRechargeFinished(false, 5, ResUtils.getString(ResUtils.stringId
                    ("m4399_ope_pay_error_repeat_call")));
            return;
        }

        CloudRecharge cloudManager = new CloudRecharge(listener);
        cloudManager.rechargeWithArgs(activity, payArgs);
    }

    void prepareRecharge(Activity activity, ProgressDialog loading, Order order,
                         OperateCenter.OnRechargeFinishedListener listener) {
        Logger.debug("----------: prepareRecharge: %s", order);

        // With a pending pay the cached config is reused. Otherwise it is reloaded first, and a
        // load failure reports code 5 straight to the listener because onGoing is not set yet.
        if (session.hasPendingPay()) {
            startRecharge(activity, loading, order, listener);
        } else {
            // Reload payment channels.
            session.loadPayConfig(new ResultCallback<PayConfig>() {
                @Override
                public void onResult(AlResult<PayConfig> result) {
                    if (result.success()) {
                        startRecharge(activity, loading, order, listener);
                    } else {
                        loading.dismiss();
                        listener.onRechargeFinished(false, 5, result.message());
                    }
                }
            });
        }
    }

    void startRecharge(Activity activity, ProgressDialog loading, Order order,
                               OperateCenter.OnRechargeFinishedListener listener) {
        // 0. Clear data of last currentOrder.
        currentOrder = RechargeOrder.from(order);
        rechargeListener = listener;
        // These are set before validation so that a validator failure reaches this listener
        // through finishWithResult.
        onGoing = true;

        // 1. 加载推荐默认数据.
        ChannelPref.syncChannels(session.getPayConfig());

        // The validator has already reported its own failure; only the dialog is left to close
        // here.
        if (!new OrderValidator().validate(order, getPayConfig(), activity)) {
            loading.dismiss();
            return;
        }

        // 2. Set the currency type.
        currentOrder.setCurrency(getPayConfig().currency);

        // 3. Check the order state.
        PayChecker ckPay = new PayChecker();
        // PayCheckCallback receives the loading dialog and picks the next step from the server's
        // code.
        ckPay.check(order, new PayCheckCallback(this, activity, loading, listener, order));
    }

    public PayConfig getPayConfig() {
        return session.getPayConfig();
    }

    /**
     * Counterpart of notifyResult for results without a PayStatus; it neither touches lastStatus
     * nor records failed orders.
     */
    synchronized void finishWithResult(AlResult<Void> result) {
        Logger.debug("+++++++++++++++++>>>>>: %s, %s, %s", onGoing, currentOrder, result, null ==
                rechargeListener);
        if (onGoing) {
            if (null != rechargeListener) {
                rechargeListener.onRechargeFinished(result.success(), result.code(), result
                        .message());
                rechargeListener = null;
            }
            onGoing = false;
        }
    }

    /**
     * 检查数据的合法性，如果不合法则返回 true.
     */
    public boolean checkBrokenState(FragmentActivity activity) {
        // A broken state shows the broken-state text, or a built-in fallback when no app context
        // is held. It sets lastStatus to code 5 with that text, closes the activity if it is
        // alive, and returns true so the caller stops.
        if (needsReinit()) {
            Context context = AppContextHolder.getContext();
            String message = "Demo sdk: state broken";
            if (null != context) {
                message = context.getString(ResUtils.stringId("m4399_error_broken_state"));
            }
            ToastUtils.show(message);

            lastStatus = new PayStatus(5).setDetails(message);
            if (ActivityChecker.isAlive(activity)) {
                activity.finish();
            }
            return true;
        }

        return false;
    }

    public void finishWithError(FragmentActivity activity, int errorRes) {
        ToastUtils.showRes(errorRes);

        // Reports code 3 with the same resource id that was just shown; the activity is closed
        // afterwards only if it is still alive.
        finishWithResult(new AlResult<Void>(3, false, errorRes));
        if (ActivityChecker.isAlive(activity)) {
            activity.finish();
        }
    }

    public void bindOrder(String switcher, String orderId) {
        session.verifyUserConfig(switcher, orderId);
    }

    // Cloud pay
    public void setCloudPay(boolean cloudPay) {
        this.cloudPay = cloudPay;
    }
}
