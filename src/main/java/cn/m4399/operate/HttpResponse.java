/*
 * Holds the status code, headers and body of one response, with getters that never return null.
 * Missing headers give a fresh empty map on each call, and a missing body gives "". isRedirect
 * counts only 301 and 302, so other 3xx codes such as 307 report false.
 */
package cn.m4399.operate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpResponse {
    private int statusCode;
    private Map<String, List<String>> headers;
    private String body;

    public HttpResponse(int statusCode, Map<String, List<String>> headers, String body) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Map<String, List<String>> getHeaders() {
        return headers == null ? new HashMap<String, List<String>>() : headers;
    }

    /**
     * Get the response content, or an empty string if there is none.
     */
    public String getBody() {
        return body == null ? "" : body;
    }

    public boolean isRedirect() {
        return statusCode == 302 || statusCode == 301;
    }
}
