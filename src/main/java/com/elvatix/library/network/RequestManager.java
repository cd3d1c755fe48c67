/*
 * Performs plain HTTP GET requests for the ad union. get passes the URL, after Hosts.rewrite, to a
 * pool of two worker threads. request opens the connection, adds user-agent headers when the SDK
 * context is set, and reads the body as UTF-8. Success and failure are both posted back to the
 * main looper, so callbacks never run on a worker thread.
 */
package com.elvatix.library.network;

import android.os.Handler;
import android.os.Looper;

import com.elvatix.adunion.core.AdUnionSdk;
import com.elvatix.library.diagnostics.FileLogger;
import com.elvatix.library.diagnostics.UserAgentHeaders;
import com.elvatix.library.network.volley.VolleyError;
import com.welsatec.util.Hosts;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 广告联盟的网络请求：后台线程请求，结果在主线程回调
 */
public class RequestManager {

    /**
     * Ten seconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 10 * 1000;
    /**
     * Created on the first getInstance and kept for the life of the process.
     */
    private static RequestManager sInstance;
    /**
     * At most two requests run at once; further ones wait in the queue.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized RequestManager getInstance() {
        if (sInstance == null) {
            sInstance = new RequestManager();
        }
        return sInstance;
    }

    public void get(final String url, final RequestCallback<String> callback) {
        FileLogger.logChain("request", url);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Rewritten here, so the log line above shows the URL as the caller gave it.
                    final String body = request(Hosts.rewrite(url));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null callback is allowed, and the result is then dropped.
                            if (callback != null) {
                                callback.onSuccess(body);
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Any exception, the status check below included, becomes a VolleyError; a
                    // null message turns into the text null through String.valueOf.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailure(new VolleyError(String.valueOf(e.getMessage()), e));
                            }
                        }
                    });
                }
            }
        });
    }

    private static String request(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Headers are skipped while the SDK has no context.
            if (AdUnionSdk.getContext() != null) {
                for (Map.Entry<String, String> header : UserAgentHeaders.buildUserAgentHeaders(AdUnionSdk.getContext()).entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int code = connection.getResponseCode();
            // Only 2xx passes; a 404, for example, throws an IOException with message http 404.
            if (code < 200 || code >= 300) {
                throw new java.io.IOException("http " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            // Runs on both success and failure.
            connection.disconnect();
        }
    }
}
