/*
 * Immutable pair of order id and paid amount, built by ZeusPayManager.queryOrderResult from the
 * server's answer.
 */
package com.zeus.pay.impl.ifc.entity;

/**
 * What the SDK server says of a paid order: the amount paid, in fen (0 when it does not know).
 */
public class CheckOrderResult {
    private final String orderId;
    private final int payAmount;

    public CheckOrderResult(String orderId, int payAmount) {
        this.orderId = orderId;
        this.payAmount = payAmount;
    }

    /**
     * The order id has no getter and appears only in toString.
     */
    public int getPayAmount() {
        return payAmount;
    }

    @Override
    public String toString() {
        return "CheckOrderResult{orderId=" + orderId + ", payAmount=" + payAmount + "}";
    }
}
