/*
 * Handles the outcome of one provider selection during automatic negotiation and walks the
 * config's provider list until one provider succeeds or none remain.
 */
package cn.m4399.operate.account.onekey.main;

import cn.m4399.operate.LoginCallback;
import cn.m4399.operate.support.Logger;

/**
 * 自动协商过程
 */
class NegotiationResultHandler implements LoginImplSelector.LoginImplCallback {
    final OneKeyContext context;
    final ClientConfig config;
    final LoginCallback callback;

    NegotiationResultHandler(OneKeyContext context, ClientConfig config, LoginCallback callback) {
        this.context = context;
        this.config = config;
        this.callback = callback;
    }

    @Override public void onResult(long status, String message, LoginImpl impl) {
        Logger.trace("====== 2.0 Login-%s canSupport? %s, %s",
                (impl == null ? "None" : impl.getName()), status, message);
        if (status == 0 && impl != null) {
            Logger.error("////// %s cannot supply, has next p3rd? %s", impl.getName(),
                    config.hasNextP3rd());

            // The selected impl is then tested with checkNegotiation, and
            // ForwardLoginResultListener brings its result back here.
            impl.checkNegotiation(new ForwardLoginResultListener(this));
        } else {
            // Turn to next provider when failed.
            Logger.error("////// cannot support service, has next p3rd? %s", config.hasNextP3rd());

            retryOrFinish(status, message);
        }
    }

    /**
     * Called both for selection failures and for failed negotiation checks. While the config has
     * another provider, it advances the config and restarts selection with a new handler. The
     * callback therefore sees a failure only once hasNextP3rd returns false, and then with the
     * last status and message.
     */
    final void retryOrFinish(long status, String message) {
        // Retry to get more token provider, or finish negotiation.
        if (config.hasNextP3rd()) {
            Logger.info("/=/=/=/======== WARING: retry more p3rd....");
            config.nextP3rd();
            context.tryLoginWithConfig(config, callback);
        } else {
            callback.onResult(status, message);
        }
    }
}
