package com.elvatix.library.network.volley;

/**
 * Volley的请求错误
 */
public class VolleyError extends com.android.volley.VolleyError {

    public VolleyError(com.android.volley.VolleyError error) {
        super(error.networkResponse != null
                ? "http " + error.networkResponse.statusCode
                : String.valueOf(error.getMessage() != null ? error.getMessage() : error), error);
    }
}
