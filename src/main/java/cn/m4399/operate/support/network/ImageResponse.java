/*
 * Holds one finished HTTP exchange as NetworkClient2.execute builds it: a result code, the raw
 * status, the body bytes and a message for the user. The body is kept as bytes and decoded as
 * UTF-8 on each call. The JSON view is parsed at most once and then cached, so every caller on
 * every thread gets the same object.
 */
package cn.m4399.operate.support.network;

import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * The raw answer of a request: code 0 when the server answered 2xx, otherwise the HTTP status, or
 * {@link cn.m4399.operate.support.AlResult#CODE_NETWORK_ERROR} when no answer came.
 */
public class ImageResponse {
    private final int code;
    private final int status;
    private final byte[] bytes;
    private final String message;
    /**
     * Stays null both before parsing and when the body is not a JSON object, so jsonRead records
     * whether parsing has already been tried.
     */
    private JSONObject json;
    private boolean jsonRead;

    ImageResponse(int code, int status, byte[] bytes, String message) {
        this.code = code;
        this.status = status;
        // A missing body becomes an empty array, so bytes(), body() and toString never see null.
        this.bytes = bytes == null ? new byte[0] : bytes;
        this.message = message;
    }

    public int code() {
        return code;
    }

    /** The HTTP status, 0 when no answer came. */
    public int status() {
        return status;
    }

    public String message() {
        return message;
    }

    public byte[] bytes() {
        return bytes;
    }

    public String body() {
        return new String(bytes, Charset.forName("UTF-8"));
    }

    /** The body as a JSON object, or null when it is not one. */
    public synchronized JSONObject json() {
        if (!jsonRead) {
            jsonRead = true;
            try {
                // Trimming lets whitespace around an object still parse. An empty body or a JSON
                // array throws, and that outcome is cached as null.
                json = new JSONObject(body().trim());
            } catch (Exception e) {
                json = null;
            }
        }
        return json;
    }

    public JSONObject getJson() {
        return json();
    }

    @Override
    public String toString() {
        return "ImageResponse{code=" + code + ", status=" + status + ", length=" + bytes.length + '}';
    }
}
