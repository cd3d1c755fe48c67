/*
 * A request answers either with data or with a code and a message.
 */
package com.zeus.core.impl.base.net;

public interface Callback<T> {
    void onSuccess(T data);

    void onFailed(int code, String msg);
}
