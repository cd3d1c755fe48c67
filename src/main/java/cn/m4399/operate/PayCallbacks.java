/*
 * Lets an interceptor chain hand back either a server response or, when there is no usable answer,
 * a final PayStatusCallback.
 */
package cn.m4399.operate;

/**
 * What an interceptor chain reports for a request: the answer, or a final status.
 */
public interface PayCallbacks {
    void setOrderCallback(HttpResponse response);

    void setStatusCallback(PayStatusCallback statusCallback);
}
