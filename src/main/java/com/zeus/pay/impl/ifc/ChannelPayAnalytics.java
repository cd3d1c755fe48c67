/*
 * Builds one analytics record for each payment step and passes it to
 * ZeusAnalyticsManager.payEvent.
 */
package com.zeus.pay.impl.ifc;

import com.zeus.analytics.impl.ifc.ZeusAnalyticsManager;
import com.zeus.pay.impl.ifc.entity.PayInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The channel's payment steps ("call_channel_pay", "channel_return_success", "channel_pay_failed"),
 * sent as analytics events.
 */
public class ChannelPayAnalytics {

    public static void payAnalytics(String payPlatform, String event, PayInfo payInfo, String detail) {
        // A LinkedHashMap keeps the fields in the order they are put.
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("payPlatform", payPlatform);
        data.put("event", event);
        // payInfo and its pay params must be non-null, or building the record throws before
        // anything is sent.
        data.put("zeusOrderId", payInfo.getZeusOrderId());
        data.put("productId", payInfo.getPayParams().getProductId());
        data.put("price", payInfo.getPayParams().getPrice());
        data.put("detail", detail);
        ZeusAnalyticsManager.payEvent(data);
    }
}
