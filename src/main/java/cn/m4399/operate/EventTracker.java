/*
 * Sends one stats image request per call, carrying the event number, fixed project and platform
 * values, and the device's udid and SDK version. The answer is ignored.
 */
package cn.m4399.operate;

import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.HttpRequest;
import cn.m4399.operate.support.network.ImageResponse;

/**
 * Counts an event (a page or button the player opened) with the stats server; fire and forget.
 */
public class EventTracker {
    private static final String TRACK_URL = "https://stats.example/c.jpg";

    public static void track(int event) {
        // time is read on each call, so two tracks of the same event still send distinct requests.
        // udid and sdk_version are looked up at that moment, not cached.
        HttpRequest.image()
                .url(TRACK_URL)
                .param("time", String.valueOf(System.currentTimeMillis()))
                .param("sdk_version", AccountManager.sdkVersion())
                .param("project", "operate")
                .param("event", String.valueOf(event))
                .param("udid", AccountManager.getInstance().udid())
                .param("platform", "android")
                .send(new ResultCallback<ImageResponse>() {
                    @Override
                    public void onResult(AlResult<ImageResponse> result) {
                    }
                });
    }
}
