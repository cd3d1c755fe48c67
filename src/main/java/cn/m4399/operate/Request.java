/*
 * Holds a URL and redirect count that never change, plus a retry budget that does; to builds the
 * next request and carries the remaining retries over.
 */
package cn.m4399.operate;

/** A request of a chain: its URL, the retries left and how many redirects led to it. */
public class Request {
    private static final int MAX_REDIRECTS = 5;

    private final String url;
    private int retries;
    private final int redirects;

    public Request(String url, int retries) {
        this(url, retries, 0);
    }

    private Request(String url, int retries, int redirects) {
        this.url = url;
        this.retries = retries;
        this.redirects = redirects;
    }

    public String url() {
        return url;
    }

    /** Uses up one retry, while any is left. */
    public boolean shouldRetry() {
        // The count drops on every call, even one that returns false: starting from 2, calls give
        // true, true, then false from then on as the count goes negative.
        return retries-- > 0;
    }

    public boolean canProceed() {
        // The limit is inclusive: a request reached after up to 5 redirects may proceed, but one
        // reached after the sixth may not.
        return redirects <= MAX_REDIRECTS;
    }

    /** The same request sent to another URL, one redirect further. */
    Request to(String url) {
        // Copies the retries left at this moment; later shouldRetry calls on either request do not
        // affect the other.
        return new Request(url, retries, redirects + 1);
    }
}
