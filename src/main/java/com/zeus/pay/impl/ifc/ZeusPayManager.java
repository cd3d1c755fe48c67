/*
 * Two flows. pay looks up the "pay" service and fails at once with CODE_NO_CHANNEL unless it is a
 * PayServiceAdapter; otherwise it pairs the params with a fresh order id and hands both to that
 * service. queryOrderResult posts the app key, channel name and order id to the server and turns
 * its JSON answer into a CheckOrderResult or a failure. Neither flow keeps state between calls.
 */
package com.zeus.pay.impl.ifc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.IService;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.base.net.CheckOrderCallback;
import com.zeus.core.impl.base.net.HttpRequest;
import com.zeus.core.impl.service.ServiceManager;
import com.zeus.log.api.LogUtils;
import com.zeus.pay.impl.ifc.entity.CheckOrderResult;
import com.zeus.pay.impl.ifc.entity.PayInfo;
import com.zeus.sdk.param.PayParams;

import java.util.UUID;

/**
 * The SDK's pay module: gives each payment an order id and hands it to the channel's pay service
 * (the "pay" service of the service config); the channel asks the SDK server whether the order was paid.
 */
public class ZeusPayManager {
    private static final String TAG = "com.zeus.pay.ZeusPayManager";
    private static final String SERVICE_PAY = "pay";
    static final String QUERY_URL = HttpRequest.SERVER + "/pay/v1/order/query";
    public static final int CODE_NO_CHANNEL = -1;

    public static void pay(PayParams payParams, OnChannelPayListener listener) {
        IService service = ServiceManager.getInstance().getService(SERVICE_PAY);
        // A null service also fails this instanceof check, so the listener hears a failure instead
        // of the call crashing.
        if (!(service instanceof PayServiceAdapter)) {
            LogUtils.w(TAG, "[pay] no pay channel for " + payParams.getProductId());
            listener.onPayFailed(CODE_NO_CHANNEL, "未接入支付渠道");
            return;
        }
        // Removing the dashes from the random UUID leaves a 32-character hex order id.
        PayInfo payInfo = new PayInfo(payParams, UUID.randomUUID().toString().replace("-", ""));
        LogUtils.d(TAG, "[pay] " + payInfo);
        ((PayServiceAdapter) service).pay(payInfo, listener);
    }

    /**
     * Asks the SDK server whether the order is paid; an unpaid order answers a code other than 0.
     */
    public static void queryOrderResult(final String zeusOrderId, final CheckOrderCallback callback) {
        JSONObject body = new JSONObject();
        body.put("appKey", ZeusSDK.getInstance().getAppKey());
        body.put("channel", ZeusSDK.getInstance().getChannelName());
        body.put("orderId", zeusOrderId);
        HttpRequest.post(QUERY_URL, body.toJSONString(), new Callback<String>() {
            @Override
            public void onSuccess(String text) {
                JSONObject res = JSON.parseObject(text);
                // getIntValue gives 0 for a missing code, so an answer without a code counts as
                // success.
                int code = res.getIntValue("code");
                if (code != 0) {
                    callback.onFailed(code, res.getString("message"));
                    return;
                }
                JSONObject data = res.getJSONObject("data");
                // A missing data object gives a payAmount of 0, as does a missing payAmount field.
                callback.onSuccess(new CheckOrderResult(zeusOrderId, data == null ? 0 : data.getIntValue("payAmount")));
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(code, msg);
            }
        });
    }
}
