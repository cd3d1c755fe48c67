/*
 * Tracks one pending URL across redirects. redirect stores the URL being left, only on the first
 * redirect, and builds a request to the Location header. continueRedirect returns a request to the
 * stored URL and clears it.
 */
package cn.m4399.operate;

import java.util.List;

/**
 * Follows a redirect answer to its Location; the URL it left is kept pending, to be taken up
 * again once the redirected request has answered.
 */
class RedirectHandler {
    private String pendingUrl;

    Request redirect(Request request, HttpResponse response, SessionCache cache) {
        // Only the first URL is kept, so after a chain of redirects continueRedirect goes back to
        // where the chain began.
        if (pendingUrl == null) {
            pendingUrl = request.url();
        }
        List<String> location = response.getHeaders().get("Location");
        // Without a Location header the same URL is requested again, still counting one more
        // redirect.
        return request.to(location == null || location.isEmpty() ? request.url() : location.get(0));
    }

    Request continueRedirect(Request request, HttpResponse response, SessionCache cache) {
        String url = pendingUrl;
        pendingUrl = null;
        return request.to(url);
    }

    String pendingUrl() {
        return pendingUrl;
    }
}
