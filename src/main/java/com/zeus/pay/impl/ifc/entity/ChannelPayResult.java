/*
 * Write-only holder a channel fills on success; the only reader here is toString, which lists all
 * five fields and prints null for any that were not set.
 */
package com.zeus.pay.impl.ifc.entity;

/**
 * A payment the channel reports as paid.
 */
public class ChannelPayResult {
    private String orderId;
    private String zeusOrderId;
    private String productId;
    private String productName;
    private String developerPayload;

    /**
     * None of the setters checks its argument, so null or empty values pass through unchanged.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setZeusOrderId(String zeusOrderId) {
        this.zeusOrderId = zeusOrderId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    @Override
    public String toString() {
        return "ChannelPayResult{orderId=" + orderId + ", zeusOrderId=" + zeusOrderId + ", productId=" + productId
                + ", productName=" + productName + ", developerPayload=" + developerPayload + "}";
    }
}
