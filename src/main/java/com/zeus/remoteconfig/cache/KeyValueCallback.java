/*
 * Asynchronous answer for key-value lookups: a map of string values, or an error code with a
 * message.
 */
package com.zeus.remoteconfig.cache;

import java.util.HashMap;

public interface KeyValueCallback {
    void onSuccess(HashMap<String, String> data);

    void onFailed(int errCode, String errMsg);
}
