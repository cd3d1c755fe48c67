/*
 * Result of a use-cd-key call: onSuccess with an order id, or onFailed with an error code and
 * text.
 */
package com.zeus.cdkey.api;

public interface OnUseCdKeyListener {
    void onSuccess(String orderId);

    void onFailed(int errorCode, String error);
}
