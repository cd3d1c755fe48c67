/*
 * Coupon payment channel built on CardPayBase. It supplies the request parameters for a coupon
 * order and decides from the response whether an order was created. Once an order exists, it
 * reports success. payType is read only when the request parameters are built, so setPayType must
 * be called before that.
 */
package cn.m4399.operate;

import android.support.v4.app.FragmentActivity;

import cn.m4399.operate.recharge.status.PayStatus;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ChainedMap;
import cn.m4399.operate.support.ResourceUtils;
import cn.m4399.operate.support.ResultCallback;

import java.util.Map;

import org.json.JSONObject;

/**
 * Coupon payment channel
 */
public class CouponPayChannel extends CardPayBase {
    private String payType;

    @Override
    protected Map<String, String> buildRequestParams() {
        RechargeOrder workOrder = getOrder();
        // use_money comes from the order's payment amount and coupon_id from the order itself, so
        // both must already be filled in on the work order.
        return new ChainedMap<String, String>().chain("ac", "coupon")
                .chain("use_money", String.valueOf(workOrder.payment.money()))
                .chain("pay_type", payType).chain("coupon_id", workOrder.getCouponId());
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    /**
     * An order counts as created only when the response has an "order" field; no status field is
     * consulted.
     */
    @Override
    protected boolean isOrderCreated(JSONObject resp) {
        return new JsonChecker().require("order").check(resp);
    }

    /**
     * No status is parsed from the response: the result is always code OK with the success message
     * resource.
     */
    @Override
    protected void deliverResult(FragmentActivity activity, JSONObject resp,
                                 ResultCallback<PayStatus> callback) {
        // Report success once the order has been created.
        callback.onResult(toStatus(new AlResult<Void>(AlResult.CODE_OK, true,
                ResourceUtils.stringId("m4399_ope_pay_status_success_details"))));
    }
}
