/*
 * Plain mutable holder that the game fills before AresPlatform.pay, which passes it whole to the
 * pay manager. getDeveloperPayload reads the extra message, so setting one sets both. Fields left
 * unset keep their defaults: 0 for the numbers and null for the strings.
 */
package com.zeus.sdk.param;

/**
 * What the game buys: price in fen, product and a payload returned with the result.
 */
public class PayParams {
    private int buyNum;
    private String extraMessage;
    /**
     * An int, so the largest price is Integer.MAX_VALUE fen; for example, 600 means 6.00 yuan.
     */
    private int price;
    private String productId;
    private String productName;
    private String productDesc;
    private String orderId;

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public String getExtraMessage() {
        return extraMessage;
    }

    public void setExtraMessage(String extraMessage) {
        this.extraMessage = extraMessage;
    }

    /**
     * The payload returned with the result: the extra message.
     */
    public String getDeveloperPayload() {
        // Goes through the getter, not the field, so the payload always equals getExtraMessage.
        return getExtraMessage();
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    /**
     * The game's own order id, if it keeps one.
     */
    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
