/*
 * Asks the order endpoint for the display record of the current recharge order and keeps that
 * record's details and tips for later reads. fetch sends the order id held by RechargeManager. On
 * success the parsed answer fills the two fields before the caller's callback runs, so getDetails
 * and getTips already hold the new text inside that callback. Detail decides success from the stat
 * field and builds both texts, and StatusResult gives the network client a concrete type to build.
 * clear resets both fields to empty strings.
 */
package cn.m4399.operate;

import cn.m4399.operate.provider.RequestSigner;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.NetworkClient2;
import cn.m4399.operate.support.network.ResponseParser;

import org.json.JSONObject;

/**
 * The channel's record of the current order, asked of the order display: its details and tips
 * are kept for the status pages.
 */
public class OrderStatus {
    private String details = "";
    private String tips = "";

    public void clear() {
        details = "";
        tips = "";
    }

    public String getDetails() {
        return details;
    }

    public String getTips() {
        return tips;
    }

    /** Code 0 once the server has the order's record. */
    @SuppressWarnings("unchecked")
    public void fetch(final ResultCallback<? extends Detail> callback) {
        NetworkClient2.create().url(RequestSigner.ORDER_URL)
                .param("ac", "display")
                .param("porder", RechargeManager.getInstance().getOrder().getOrderId())
                .execute(StatusResult.class, new ResultCallback<StatusResult>() {
                    @Override
                    public void onResult(AlResult<StatusResult> result) {
                        // The fields change only on success, so a failed fetch leaves the previous
                        // texts in place.
                        if (result.success()) {
                            details = result.data().details;
                            tips = result.data().tips;
                        }
                        ((ResultCallback<Detail>) callback).onResult(new AlResult<Detail>(
                                result.success() ? 0 : result.code(), result.success(), result.message(), result.data()));
                    }
                });
    }

    public static class Detail implements ResponseParser {
        public String details = "";
        public String tips = "";

        @Override
        public boolean isSuccess(int statusCode, JSONObject json) {
            // Success needs a JSON body whose stat is exactly "success"; the HTTP status code is
            // not looked at.
            return json != null && "success".equals(json.optString("stat"));
        }

        @Override
        public void parse(JSONObject json) {
            // Both message fields are joined, and optString gives an empty string for a missing
            // key: an answer with only msg "Paid" gives "Paid".
            details = json.optString("msg") + json.optString("error_msg");
            tips = json.optString("tips");
        }
    }

    public static class StatusResult extends Detail {
    }
}
