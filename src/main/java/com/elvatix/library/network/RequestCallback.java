/*
 * Result of one request; RequestManager calls it on the main thread.
 */
package com.elvatix.library.network;

import com.elvatix.library.network.volley.VolleyError;

public interface RequestCallback<T> {

    void onSuccess(T result);

    void onFailure(VolleyError error);
}
