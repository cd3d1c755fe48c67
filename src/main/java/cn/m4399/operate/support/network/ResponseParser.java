/*
 * Implemented by the model classes that NetworkClient2.execute(Class) creates, checks with
 * isSuccess and, when isSuccess accepts the answer, fills with parse.
 */
package cn.m4399.operate.support.network;

import org.json.JSONObject;

/**
 * A model filled from a server's JSON answer. isSuccess sees the HTTP status and the whole body
 * (null when the answer is not JSON); parse then gets the "result" object when the body has one,
 * otherwise the body itself.
 */
public interface ResponseParser {
    boolean isSuccess(int statusCode, JSONObject json);

    void parse(JSONObject json);
}
