/*
 * post sends a JSON body over HttpURLConnection on the SDK's single worker thread and reports
 * either the body text or a failure code. postData builds on it: it adds the game's identity to
 * the body, reads the answer's code, message and data fields, and moves the callback to the main
 * thread. Requests therefore run one at a time in the order given.
 */
package com.zeus.core.impl.base.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welsatec.util.Hosts;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.utils.IoUtils;
import com.zeus.log.api.LogUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The SDK's requests to its server: a JSON body posted on the SDK's worker thread; the callback
 * runs on that thread with the answer's text.
 */
public class HttpRequest {
    private static final String TAG = "com.zeus.core.impl.net";
    public static final String SERVER = "https://zeus-api.example";

    public static void post(final String url, final String json, final Callback<String> callback) {
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    LogUtils.d(TAG, "[request] " + url + " " + json);
                    // The URL passes through Hosts.rewrite before it is opened; the timeouts below
                    // are 10 seconds each, one for connecting and one for reading.
                    conn = (HttpURLConnection) new URL(Hosts.rewrite(url)).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(json.getBytes("UTF-8"));
                    // The body is fully written and the stream closed before the response is read.
                    IoUtils.close(out);
                    int code = conn.getResponseCode();
                    // Any status but 200 fails with the status itself as the code; for example,
                    // 500 gives onFailed(500, "http 500").
                    if (code != HttpURLConnection.HTTP_OK) {
                        LogUtils.w(TAG, "[request failed] " + url + " http " + code);
                        callback.onFailed(code, "http " + code);
                        return;
                    }
                    String body = IoUtils.readText(conn.getInputStream());
                    LogUtils.d(TAG, "[response] " + url + " " + body);
                    callback.onSuccess(body);
                } catch (Exception e) {
                    LogUtils.w(TAG, "[request failed] " + url + " " + e);
                    // Code -1 marks a local failure, such as a timeout or a bad URL, as distinct
                    // from HTTP statuses; a null message becomes the text "null".
                    callback.onFailed(-1, String.valueOf(e.getMessage()));
                } finally {
                    if (conn != null) {
                        // Runs on every path, including the early return for a bad status.
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Posts the body with the game's app key and channel; the answer's "data" reaches the callback
     * on the main thread, an answer whose code is not 0 fails with its code and message.
     */
    public static void postData(String url, JSONObject body, final Callback<JSONObject> callback) {
        // Written into the caller's own object, replacing any appKey or channel it already holds.
        body.put("appKey", ZeusSDK.getInstance().getAppKey());
        body.put("channel", ZeusSDK.getInstance().getChannelName());
        post(url, body.toJSONString(), new Callback<String>() {
            @Override
            public void onSuccess(String text) {
                // Parsed on the worker thread, so only the delivery waits for the main thread.
                final JSONObject res = JSON.parseObject(text);
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: {"code":0,"data":{...}} gives onSuccess with the inner object,
                        // while {"code":5,"message":"m"} gives onFailed(5, "m"); a missing code
                        // reads as 0 and counts as success.
                        if (res.getIntValue("code") != 0) {
                            callback.onFailed(res.getIntValue("code"), res.getString("message"));
                        } else {
                            callback.onSuccess(res.getJSONObject("data"));
                        }
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String msg) {
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed(code, msg);
                    }
                });
            }
        });
    }
}
