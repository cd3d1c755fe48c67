/*
 * Immutable pairing of the game's PayParams with the order id that ZeusPayManager generates,
 * passed on to the channel and to analytics.
 */
package com.zeus.pay.impl.ifc.entity;

import com.zeus.sdk.param.PayParams;

/**
 * One payment: what the game buys and the SDK's order id for it.
 */
public class PayInfo {
    private final PayParams payParams;
    private final String zeusOrderId;

    public PayInfo(PayParams payParams, String zeusOrderId) {
        this.payParams = payParams;
        this.zeusOrderId = zeusOrderId;
    }

    public PayParams getPayParams() {
        return payParams;
    }

    public String getZeusOrderId() {
        return zeusOrderId;
    }

    @Override
    public String toString() {
        // payParams must be non-null here, because toString reads its product id and price.
        return "PayInfo{zeusOrderId=" + zeusOrderId + ", productId=" + payParams.getProductId()
                + ", price=" + payParams.getPrice() + "}";
    }
}
