/*
 * Wraps the next interceptor with a callback that loops back into proceed. Redirect responses and
 * pending redirect URLs are sent through the chain again with the rewritten request, and status
 * results are retried while the request allows it. Without a next interceptor, proceed does
 * nothing and no callback is called. A request that cannot proceed ends with status 200025.
 */
package cn.m4399.operate;

import android.text.TextUtils;

/**
 * Retry-redirect Interceptor, retries the current request or requests the redirect given by the
 * response.
 * <p>
 */
public class RetryRedirectInterceptor implements Interceptor {

    /**
     * For redirect API.
     */
    private final RedirectHandler redirectHelper = new RedirectHandler();
    private Interceptor next;
    /**
     * Replaced on each call to proceed, so it holds the wrapper for the latest attempt.
     */
    private PayCallbacks retryCallback;

    public void proceed(
            final Request request, final PayCallbacks callbacks, final SessionCache cache) {

        if (null != next) {
            // Responses are routed back here first, so a redirect or retry starts a new proceed
            // before anything reaches the caller.
            retryCallback = new PayCallbacks() {
                @Override
                public void setOrderCallback(HttpResponse response) {
                    // Redirect response: request again with the redirected request.
                    if (response.isRedirect()) {
                        Request redirect = redirectHelper.redirect(request, response, cache);
                        proceed(redirect, callbacks, cache);
                        return;
                    }
                    // A pending redirect URL: continue with it.
                    if (!TextUtils.isEmpty(redirectHelper.pendingUrl())) {
                        Request redirect = redirectHelper.continueRedirect(request, response, cache);
                        proceed(redirect, callbacks, cache);
                        return;
                    }
                    // Reached only when the response is not a redirect and no redirect URL is
                    // pending.
                    callbacks.setOrderCallback(response);
                }

                @Override
                public void setStatusCallback(PayStatusCallback statusCallback) {
                    // Each status result goes through shouldRetry, which decides whether the same
                    // request object is sent again.
                    if (request.shouldRetry()) {
                        CmccLog.error("RetryAndRedirectInterceptor",
                                "retry: " + request.url());
                        // If error, retry it.
                        proceed(request, callbacks, cache);
                    } else {
                        callbacks.setStatusCallback(statusCallback);
                    }
                }
            };
            // Checked on every attempt, including the ones started by redirects and retries.
            if (request.canProceed()) {
                next.intercept(request, retryCallback, cache);
            } else {
                // A request that may not proceed gets status 200025 without reaching the next
                // interceptor.
                callbacks.setStatusCallback(
                        PayStatusCallback.of(200025));
            }
        }
    }

    @Override
    public void intercept(Request request, PayCallbacks callbacks, SessionCache cache) {
        proceed(request, callbacks, cache);
    }

    /**
     * Must be set before intercept, because with no next interceptor a request produces no
     * callback at all.
     */
    public void setNext(Interceptor next) {
        this.next = next;
    }
}
