/*
 * Passes a provider's checkNegotiation result back to NegotiationResultHandler.
 */
package cn.m4399.operate.account.onekey.main;

import cn.m4399.operate.LoginCallback;

/**
 * Forwards a successful negotiation, otherwise lets the handler retry or finish.
 */
class ForwardLoginResultListener implements LoginCallback {
    final NegotiationResultHandler handler;

    ForwardLoginResultListener(NegotiationResultHandler handler) {
        this.handler = handler;
    }

    @Override public void onResult(long code, String message) {
        // Code 0 goes straight to the original caller and ends the provider search; any other code
        // may move on to the next provider.
        if (code == 0) {
            handler.callback.onResult(code, message);
        } else {
            handler.retryOrFinish(code, message);
        }
    }
}
