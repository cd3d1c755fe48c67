/*
 * Wraps a message and cause as a Volley error, so RequestCallback works with one error type.
 */
package com.elvatix.library.network.volley;

/**
 * 网络请求错误
 */
public class VolleyError extends com.android.volley.VolleyError {

    public VolleyError(String message, Throwable cause) {
        super(message, cause);
    }
}
