/*
 * Pays an order from the user's youbi balance on top of CardPayBase. It refuses when the balance
 * is below the order cost and otherwise sends an exchange request. A response carrying ordernum
 * counts as a created order, and the result is interpreted with the status rules for payment code
 * "0".
 */
package cn.m4399.operate;

import android.support.v4.app.FragmentActivity;

import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ChainedMap;
import cn.m4399.operate.support.ResourceUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.recharge.status.PayStatus;

import java.util.Map;

import org.json.JSONObject;

class YoubiPayChannel extends CardPayBase {
    /**
     * Compares the balance held by RechargeManager with the order cost. A balance of 5 against a
     * cost of 10 returns code 3 with the not-affordable message, while equal amounts pass.
     */
    @Override
    protected AlResult<Void> checkBalance(String method) {
        if (RechargeManager.getInstance().getBalance() < getOrder().getCost()) {
            return new AlResult<>(3, false,
                    ResourceUtils.stringId("m4399_ope_pay_impl_youbi_not_affordable"));
        }
        return AlResult.OK;
    }

    @Override
    protected boolean isOrderCreated(JSONObject jsonObject) {
        // Only the presence of an ordernum field is checked.
        return new JsonChecker().require("ordernum").check(jsonObject);
    }

    @Override
    protected Map<String, String> buildRequestParams() {
        return new ChainedMap<String, String>().chain("ac", "exchange");
    }

    @Override
    protected void deliverResult(FragmentActivity activity, JSONObject jsonObject,
                                 ResultCallback<PayStatus> callback) {
        // Code "0" resolves to PayStatusErrorAware. So stat "success" with order_stat "1"
        // succeeds, stat "error" or a missing stat fails, and other stat values stay processing.
        callback.onResult(toStatus(PayStatusResolver.forCode("0").parseStatus(jsonObject)));
    }
}
