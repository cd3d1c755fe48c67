package cn.m4399.operate;

/**
 * The pay info the recharge session loads for the current order.
 */
public class PayInfo extends OrderResponse {
}
