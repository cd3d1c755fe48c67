/*
 * Keeps the pay state for the signed-in user: the pay config, the balance cache, coupons, pay
 * options, order and pay status queries, and the order history. The pay config must load first,
 * because loading a history reads its order lifetime. Once the config loads, initUser records the
 * device info, starts observing the account and loads the history of a valid user. After that,
 * update follows account changes, and verifyUserConfig does the same for cloud pay requests.
 * queryPayInfo and queryOrderStatus start several requests at once and report one combined result.
 */
package cn.m4399.operate.recharge;

import android.app.Activity;
import android.text.TextUtils;

import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.OrderStatus;
import cn.m4399.operate.PayConfig;
import cn.m4399.operate.PayConfigLoader;
import cn.m4399.operate.PayInfo;
import cn.m4399.operate.PayRouter;
import cn.m4399.operate.SingleGame;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.recharge.coupon.CouponManager;
import cn.m4399.operate.recharge.order.history.OrderHistory;
import cn.m4399.operate.recharge.order.history.OrderHistoryStore;
import cn.m4399.operate.recharge.status.PayStatusApi;
import cn.m4399.operate.recharge.status.PayStatusInfo;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.ResultCollector;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

class RechargeSession implements Observer {
    final PayConfigLoader payConfig = new PayConfigLoader();
    final AmountFetcher amountCache = new AmountFetcher();
    final CouponManager couponManager = new CouponManager();
    final PayRouter payOrderCreator = new PayRouter();
    final OrderStatus orderStatusFetcher = new OrderStatus();
    final PayStatusApi statusManager = new PayStatusApi();

    /**
     * uid of the user whose history is loaded. null means none, which update uses to tell a first
     * login from a switch.
     */
    private String uid;
    private String deviceInfo;
    OrderHistoryStore orderHistory;
    OrderHistory historyFetcher;

    private SingleGame.OnDeliveringGoodsListener deliveringGoodsListener;
    private OpeResultListener resultListener;

    public RechargeSession() {
    }

    /**
     * Needs payConfig.config loaded, since the store reads its order lifetime. The fetcher starts
     * only when a delivering listener was set, and the balance cache is emptied for this user.
     */
    void loadHistory(String uid) {
        this.uid = uid;

        orderHistory = new OrderHistoryStore(uid, payConfig.config.orderLifetime);
        if (null != deliveringGoodsListener) {
            historyFetcher = new OrderHistory(deliveringGoodsListener);
            historyFetcher.start();
        }
        amountCache.reset();
    }

    void refreshConfig() {
        // Unlike loadPayConfig it reports to no one, so a failed fetch just leaves the user
        // uninitialized.
        payConfig.fetch(new ResultCallback<PayConfig>() {
            @Override
            public void onResult(AlResult<PayConfig> result) {
                if (result.success()) {
                    initUser();
                }
            }
        });
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only UserModel notifications matter; any other argument is ignored.
        if (!(arg instanceof UserModel)) {
            return;
        }

        UserModel user = (UserModel) arg;
        // Initialize user? Switch user? back ground login? did nothing?
        if (null == uid) {
            loadHistory(user.uid);
        } else if (TextUtils.isEmpty(user.uid)) {
            clearUser();
        } else if (!TextUtils.equals(user.uid, uid)) { // Switch user
            switchUser(user.uid);
        }
    }

    private void initUser() {
        // The device info is remembered here so verifyUserConfig can compare game keys later.
        deviceInfo = AccountManager.instance().deviceInfo();
        AccountManager.instance().addObserver(this);

        UserModel user = AccountManager.instance().user();
        if (user.isValid()) {
            loadHistory(user.uid);
        }
    }

    private void clearUser() {
        // The fetcher is released and dropped and the balance cache emptied, so none of the old
        // user's pay state stays.
        uid = null;
        orderHistory = null;
        if (null != historyFetcher) {
            historyFetcher.release();
            historyFetcher = null;
        }
        amountCache.reset();
    }

    private void switchUser(String newUid) {
        // Like loadHistory, except an existing fetcher is released before its replacement starts.
        uid = newUid;

        orderHistory = new OrderHistoryStore(uid, payConfig.config.orderLifetime);
        if (null != deliveringGoodsListener) {
            if (null != historyFetcher) {
                historyFetcher.release();
            }
            historyFetcher = new OrderHistory(deliveringGoodsListener);
            historyFetcher.start();
        }
        amountCache.reset();
    }

    void loadPayConfig(final ResultCallback<PayConfig> callback) {
        // On success the user is initialized before the caller is told, so the callback already
        // sees the loaded history.
        payConfig.fetch(new ResultCallback<PayConfig>() {
            @Override
            public void onResult(AlResult<PayConfig> result) {
                if (result.success()) {
                    initUser();
                }
                callback.onResult(result);
            }
        });
    }

    void queryPayInfo(Activity activity, final OpeResultListener listener) {
        // Collect aggregated result status.
        final ResultCollector collector = new ResultCollector(2 + 1) {
            @Override
            public void onResult(int code, String message) {
                listener.onResult(code, message);
            }
        };

        // Fetch user's available amount
        amountCache.reset();
        // The cache is emptied just before this fetch, so each query starts from an empty balance.
        // The pay options and coupons below both use the current order's amount from
        // RechargeManager, so an order must be set before this is called.
        amountCache.fetchAmount(activity, new ResultCallback<Double>() {
            @Override
            public void onResult(AlResult<Double> result) {
                collector.collect(result);
            }
        });
        // Fetch payment list
        payOrderCreator.createPayInfo(RechargeManager.getInstance().getOrder().order.money(),
                new ResultCallback<PayInfo>() {
                    @Override
                    public void onResult(AlResult<PayInfo> result) {
                        collector.collect(result);
                    }
                });
        // Fetch coupons
        couponManager.loadCoupons(RechargeManager.getInstance().getOrder().order.money(),
                new ResultCallback<Void>() {
                    @Override
                    public void onResult(AlResult<Void> result) {
                        collector.collect(result);
                    }
                });
    }

    boolean hasPendingPay() {
        // True only once a config is loaded and it has channels.
        PayConfig payConfig = this.payConfig.config;
        return null != payConfig && !payConfig.hasNoChannels();
    }

    /**
     * Query the pay status and the order status.
     *
     * @param listener The callback listener.
     */
    void queryOrderStatus(final OpeResultListener listener) {
        // Two results, pay status and order status. The combined result also goes to
        // resultListener when one is set.
        final ResultCollector collector = new ResultCollector(2) {
            @Override
            public void onResult(int code, String message) {
                listener.onResult(code, message);
                if (null != resultListener) {
                    resultListener.onResult(code, message);
                }
            }
        };

        // Query pay status
        statusManager.clear();
        // The previous pay status is cleared just before this follow-up fetch.
        statusManager.fetchFollowUp(new ResultCallback<PayStatusInfo>() {
            @Override
            public void onResult(AlResult<PayStatusInfo> result) {
                collector.collect(result);
            }
        });
        orderStatusFetcher.fetch(new ResultCallback<OrderStatus.StatusResult>() {
            @Override
            public void onResult(AlResult<OrderStatus.StatusResult> result) {
                collector.collect(result);
            }
        });
    }

    void setDeliveringListener(SingleGame.OnDeliveringGoodsListener deliveringGoodsListener) {
        this.deliveringGoodsListener = deliveringGoodsListener;

        // History loads here only if none is loaded, the user is valid and the config is present.
        // Setting a listener while a history is loaded does not restart its fetcher.
        UserModel user = AccountManager.instance().user();
        // Without the pay config yet, the history loads when it comes (initUser).
        if (TextUtils.isEmpty(uid) && user.isValid() && null != payConfig.config) {  // Must reload pay history.
            loadHistory(user.uid);
        }
    }

    /** Also hears the result of each order status query. */
    void setResultListener(OpeResultListener listener) {
        resultListener = listener;
    }

    /** Drops the pay config and the state of the last order; the next recharge loads them again. */
    void reset() {
        payConfig.config = null;
        amountCache.reset();
        statusManager.clear();
        orderStatusFetcher.clear();
    }

    PayConfig getPayConfig() {
        return payConfig.config;
    }

    void verifyUserConfig(String deviceInfo, String uid) {
        // Starts false, so with no remembered device info, or text that does not parse, the config
        // is dropped as for a different game.
        boolean isTheSameGame = false;
        try {
            if (null != this.deviceInfo) {
                JSONObject memoGameKey = new JSONObject(this.deviceInfo);
                JSONObject currGameKey = new JSONObject(deviceInfo);
                isTheSameGame = TextUtils.equals(memoGameKey.optString("GAME_KEY"),
                        currGameKey.optString("GAME_KEY"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Example: remembered GAME_KEY "g1" and incoming "g2" drop the config. The same key with
        // another uid switches the history to that uid, and the same key and uid change nothing.
        // The remembered device info is not updated here.
        if (!isTheSameGame) {
            Logger.info("CloudPay: clear previous pay config");
            payConfig.config = null;
        } else if (!TextUtils.equals(uid, this.uid)) {
            Logger.info("CloudPay: create new user pay history");
            switchUser(uid);
        }
    }
}
