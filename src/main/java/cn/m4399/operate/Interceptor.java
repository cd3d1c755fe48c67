/*
 * Declares one chain step that receives the request, its callbacks and a session cache.
 */
package cn.m4399.operate;

/** A link of a request chain: handles the request and answers through the callbacks. */
public interface Interceptor {
    void intercept(Request request, PayCallbacks callbacks, SessionCache cache);
}
