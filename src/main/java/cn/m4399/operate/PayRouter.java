/*
 * Fetches pay info for an amount and keeps the last successful answer in info, which the getters
 * read. Each request carries the device, the login state, the pay config's game union and the
 * amount. On success the current order's coupon block flag is copied from the answer. query makes
 * the same call and retypes the result for callers that expect an OrderResponse.
 */
package cn.m4399.operate;

import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.NetworkClient2;

/**
 * Loads the pay info of an amount for the current user and keeps the last one.
 */
public class PayRouter {
    private static final String PAY_INFO_URL = "https://m.payapi.example/openapiv2/pay-info.html";

    /**
     * Starts as a fresh PayInfo so the getters have an object to read before any fetch succeeds. A
     * failed fetch keeps the previous answer.
     */
    private OrderResponse info = new PayInfo();

    public void createPayInfo(int money, final ResultCallback<PayInfo> callback) {
        NetworkClient2.create().url(PAY_INFO_URL)
                .param("device", AccountManager.getInstance().getDevice())
                .param("state", AccountManager.getInstance().getUser().state)
                .param("game_union", RechargeManager.getInstance().getPayConfig().gameUnion)
                .param("money", String.valueOf(money))
                .execute(PayInfo.class, new ResultCallback<PayInfo>() {
                    @Override
                    public void onResult(AlResult<PayInfo> result) {
                        if (result.success()) {
                            info = result.data();
                            RechargeOrder order = RechargeManager.getInstance().getOrder();
                            // With no current order, the block flag is not stored anywhere.
                            if (order != null) {
                                order.getStatus().blocked = info.couponBlocked;
                            }
                        }
                        // The callback runs on success and on failure alike, after info and the
                        // order flag have been updated.
                        callback.onResult(result);
                    }
                });
    }

    public void query(int money, final ResultCallback<OrderResponse> callback) {
        createPayInfo(money, new ResultCallback<PayInfo>() {
            @Override
            public void onResult(AlResult<PayInfo> result) {
                callback.onResult(new AlResult<OrderResponse>(result, result.data()));
            }
        });
    }

    public OrderResponse.Vip getVipInfo() {
        return info.vip;
    }

    public OrderResponse.CouponOffer getCouponOffer() {
        return info.couponOffer;
    }

    public boolean canReceiveCoupon() {
        // True when the kept couponOffer is not empty.
        return !info.couponOffer.isEmpty();
    }

    public OrderResponse.Detail getPayDetail() {
        return info.detail;
    }
}
