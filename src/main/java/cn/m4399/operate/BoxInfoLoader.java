/*
 * Fetches the box info for this device and caches a good answer in the static info. It then starts
 * the downloader's redirect lookup with that answer.
 */
package cn.m4399.operate;

import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.ImageResponse;
import cn.m4399.operate.support.network.NetworkClient2;

import org.json.JSONObject;

/**
 * Loads where the game box is downloaded from (its apk, landing page and stand-in pages) and hands
 * it to the downloader; the last answer stays in {@link #info}.
 */
class BoxInfoLoader {
    private static final String BOX_INFO_URL = "https://m.sdk-api.example/openapiv2/box-info.html";
    /**
     * Shared by all callers; only a successful load replaces it.
     */
    static JSONObject info = new JSONObject();

    static void load(final ResultCallback<JSONObject> callback) {
        NetworkClient2.create().url(BOX_INFO_URL)
                .param("device", AccountManager.getInstance().getDevice())
                .execute(new ResultCallback<ImageResponse>() {
                    @Override
                    public void onResult(AlResult<ImageResponse> result) {
                        JSONObject json = result.success() ? result.data().json() : null;
                        // Only code 200 with a "result" object counts; any other answer keeps the
                        // previous info.
                        JSONObject box = json == null || json.optInt("code") != 200 ? null : json.optJSONObject("result");
                        if (box != null) {
                            info = box;
                            AppDownloader downloader = new AppDownloader();
                            downloader.loadInfo(box);
                            downloader.resolveRedirect();
                        }
                        // The callback always runs. It carries the request's status and the cached
                        // info, which is the older or empty object when this load failed.
                        callback.onResult(new AlResult<>(result, info));
                    }
                });
    }
}
