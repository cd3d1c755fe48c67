/*
 * Keeps the user's available amount cached for five minutes and fetches it from the server when
 * the cache is empty or stale. fetchAmount answers from the cache, or it clears the cache and
 * calls requestAmount. requestAmount sends the current user's uid, token and game union to
 * AMOUNT_URL and has AmountCallback handle the AmountInfo that comes back. Only AmountCallback's
 * success branch writes a parsed AmountInfo back into amountInfo, so the cache fills only after a
 * success.
 */
package cn.m4399.operate.recharge;

import android.app.Activity;

import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.RequestSigner;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.NetworkClient2;
import cn.m4399.operate.support.network.ResponseParser;

import org.json.JSONObject;

class AmountFetcher {
    /**
     * This state is shared with AmountCallback, which uses its amount as the fallback on error.
     */
    AmountInfo amountInfo = new AmountInfo();

    void reset() {
        amountInfo = new AmountInfo();
    }

    void fetchAmount(Activity activity, ResultCallback<Double> callback) {
        if (amountInfo.isCacheValid()) {
            callback.onResult(new AlResult<>(AlResult.OK, amountInfo.amount));
        } else {
            // Replacing the stale info means a failed request reports UNKNOWN_AMOUNT rather than
            // an outdated amount.
            amountInfo = new AmountInfo();
            requestAmount(activity, callback);
        }
    }

    double getAmount() {
        return amountInfo.amount;
    }

    /**
     * CaptchaCallback also calls this after a captcha is passed. The user is read at call time, so
     * a retry uses whoever is logged in then.
     */
    final void requestAmount(final Activity activity, final ResultCallback<Double> callback) {
        UserModel currUser = AccountManager.instance().user();
        NetworkClient2.instance()
                .url(RequestSigner.AMOUNT_URL)
                .param("ac", "amount")
                .param("uid", currUser.uid)
                .param("token", currUser.accessToken)
                .param("game_union", RechargeManager.getInstance().getPayConfig().gameUnion)
                .request(AmountInfo.class, new AmountCallback(this, callback, activity));
    }

    static class AmountInfo implements ResponseParser {
        /**
         * 5 * 60 * 1000 = 300000 ms.
         */
        private final static long CACHE_DURATION_MS = 5 * 60 * 1000L;
        private final static double ZERO_AMOUNT = 0;
        /**
         * Marks the amount as unknown; isCacheValid treats it as not cached.
         */
        static final double UNKNOWN_AMOUNT = -1;

        static final int STATE_SUCCESS = 0;
        static final int STATE_UNUSUAL = 1;
        static final int STATE_ERROR = 2;

        int state;
        /**
         * A fresh instance has the amount -1 and expireAt 0, so it is never valid until a
         * successful parse.
         */
        double amount = UNKNOWN_AMOUNT;
        long expireAt;

        public boolean isCacheValid() {
            // Example: a parse at time t sets expireAt to t + 300000, so the cache holds until
            // five minutes after t.
            return (amount != UNKNOWN_AMOUNT) && (System.currentTimeMillis() < expireAt);
        }

        @Override
        public boolean isSuccess(int statusCode, JSONObject response) {
            String stat = response.optString("stat", "error");
            // "request_unusual" counts as success so that it reaches the state switch in
            // AmountCallback. Any other stat fails, including a missing one, which defaults to
            // "error".
            return ("request_unusual".equals(stat) || "success".equals(stat));
        }

        @Override
        public void parse(JSONObject response) {
            String stat = response.optString("stat", "error");

            if ("success".equals(stat)) {
                JSONObject myAmount = response.optJSONObject("amount");
                // A missing amount object gives 0. An object without the field gives -1, so the
                // state is success but the cache is still invalid.
                amount = (null != myAmount) ? myAmount.optDouble("u_avallable_amount",
                        UNKNOWN_AMOUNT) : ZERO_AMOUNT;

                // The amount is cached for CACHE_DURATION_MS at most.
                expireAt = System.currentTimeMillis() + CACHE_DURATION_MS;

                state = STATE_SUCCESS;
            } else if ("request_unusual".equals(stat)) {
                state = STATE_UNUSUAL;
            } else {
                state = STATE_ERROR;
            }
        }
    }
}
