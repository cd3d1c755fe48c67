package com.zeus.core.impl.base.net;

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
                    conn = (HttpURLConnection) new URL(Hosts.rewrite(url)).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(json.getBytes("UTF-8"));
                    IoUtils.close(out);
                    int code = conn.getResponseCode();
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
                    callback.onFailed(-1, String.valueOf(e.getMessage()));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }
}
