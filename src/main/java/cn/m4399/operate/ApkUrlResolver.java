/*
 * Runs on a worker thread to find where an apk download URL redirects, sending a HEAD request with
 * redirects disabled and reading the Location header. The action JSON's url is replaced only by a
 * target that contains ".apk"; otherwise it keeps the given url. The finally block always posts a
 * DismissRunnable to the UI thread, so the loading dialog closes and installation proceeds even
 * when the request fails.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.text.TextUtils;

import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.network.Method;
import cn.m4399.operate.support.network.NetworkClient2;

import java.net.HttpURLConnection;

import org.json.JSONObject;

class ApkUrlResolver implements Runnable {
    final String url;
    final JSONObject object;
    final Activity activity;
    final ProgressDialog dialog;

    ApkUrlResolver(String url, JSONObject action, Activity activity, ProgressDialog loading) {
        this.url = url;
        this.object = action;
        this.activity = activity;
        this.dialog = loading;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = Method.HEAD.openConnection(
                    NetworkClient2.head().url(url)
            );
            // Read the redirect target instead of following it.
            connection.setInstanceFollowRedirects(false);
            String realUrl = connection.getHeaderField("Location");

            object.put("url", TextUtils.isEmpty(realUrl) || !realUrl.contains(".apk") ? url : realUrl);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Install or open apk.
            activity.runOnUiThread(new DismissRunnable(this));
        }
    }
}
