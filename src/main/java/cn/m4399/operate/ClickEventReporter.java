/*
 * Sends click events as an image request carrying the time, SDK version, event number, data and
 * udid. The answer is ignored.
 */
package cn.m4399.operate;

import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.HttpRequest;
import cn.m4399.operate.support.network.ImageResponse;

/**
 * Counts a click (a button or entry the player used) with the stats server, with optional data;
 * fire and forget.
 */
public class ClickEventReporter {
    private static final String CLICK_URL = "https://stats.example/click.html";

    public static void reportWithData(int event, String data) {
        // Null data goes out as an empty string, and the time is sent in milliseconds.
        HttpRequest.image()
                .url(CLICK_URL)
                .param("time", String.valueOf(System.currentTimeMillis()))
                .param("sdk_version", AccountManager.sdkVersion())
                .param("event", String.valueOf(event))
                .param("data", data == null ? "" : data)
                .param("udid", AccountManager.getInstance().udid())
                .send(new ResultCallback<ImageResponse>() {
                    // Failures are dropped; nothing retries them or reports them.
                    @Override
                    public void onResult(AlResult<ImageResponse> result) {
                    }
                });
    }

    public static void report(int event, Object data) {
        // String.valueOf turns a null object into the text "null", so that case never reaches
        // reportWithData's null check.
        reportWithData(event, String.valueOf(data));
    }

    public static void report(int event) {
        reportWithData(event, "");
    }

    /**
     * reportClick and reportEvent are aliases of report without data.
     */
    public static void reportClick(int event) {
        report(event);
    }

    public static void reportEvent(int event) {
        report(event);
    }
}
