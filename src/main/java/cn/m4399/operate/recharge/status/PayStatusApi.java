/*
 * Requests post-payment follow-up content and coupon details from remote endpoints through
 * NetworkClient2. fetchFollowUp sends account, VIP and order data and caches the parsed
 * PayStatusInfo before forwarding the result. getResult and hasFollowUp read that cache until
 * clear or the next fetch replaces it. fetchCouponDetail passes its response straight to the
 * caller and leaves the cache alone.
 */
package cn.m4399.operate.recharge.status;

import cn.m4399.operate.ActivationReport;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.NetworkClient2;

import java.util.HashMap;

public class PayStatusApi {
  private static final String FOLLOW_UP_URL = "https://m.payapi.example/openapiv2/pay-followUp.html";
  private static final String COUPON_DETAIL_URL = "https://m.payapi.example/openapiv2/gbcoupon-detail.html";

  /**
   * Null before the first follow-up response and after clear.
   */
  private PayStatusInfo result;

  public PayStatusInfo getResult() {
    return result;
  }

  public void clear() {
    result = null;
  }

  public void fetchFollowUp(final ResultCallback<PayStatusInfo> callback) {
    HashMap params = new HashMap<>();
    params.put("device", AccountManager.getInstance().getDevice());
    params.put("state", AccountManager.getInstance().getUser().state);
    params.put("vip_level", RechargeManager.getInstance().getPayRouter().getVipInfo().level);
    // Money is sent as a string, built by concatenation with an empty string.
    params.put("money", RechargeManager.getInstance().getOrder().getMoney() + "");
    params.put("mark", RechargeManager.getInstance().getOrder().getMark());

    NetworkClient2.getInstance().url(FOLLOW_UP_URL)
        .params(params)
        .execute(PayStatusInfo.class, new ResultCallback<PayStatusInfo>() {
          @Override
          public void onResult(AlResult<PayStatusInfo> r) {
            // Cached before the caller's callback runs, so code inside that callback already sees
            // the new value through getResult and hasFollowUp.
            result = r.data();
            callback.onResult(r);
          }
        });
  }

  public void fetchCouponDetail(String couponId, ResultCallback<ActivationReport> callback) {
    HashMap<String, String> params = new HashMap<>();
    params.put("device", AccountManager.getInstance().getDevice());
    params.put("state", AccountManager.getInstance().getUser().state);
    params.put("cid", couponId);

    NetworkClient2.getInstance().url(COUPON_DETAIL_URL)
        .params(params)
        .execute(ActivationReport.class, callback);
  }

  /**
   * False when nothing is cached; otherwise PayStatusInfo.hasContent decides.
   */
  public boolean hasFollowUp() {
    return result != null && result.hasContent();
  }
}
