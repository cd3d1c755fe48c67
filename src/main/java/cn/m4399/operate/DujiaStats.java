/*
 * Reports named marks to a stats endpoint as an image request. Each request is tagged with the
 * game key, SDK version, device udid, platform, a fixed project value and a millisecond timestamp.
 * The public constants hold mark strings for the mark parameter.
 */
package cn.m4399.operate;

import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.HttpRequest;
import cn.m4399.operate.support.network.ImageResponse;

/**
 * Has only static members: string constants and one reporting method.
 */
public class DujiaStats {

    public static final String CDKEY_YXH = "dujia-cdkey-yxh";
    public static final String CDKEY_JH = "dujia-cdkey-jh";
    public static final String UPDATE_YXH_ACTION = "dujia-update-yxh-action";
    public static final String UPDATE_YXH_LABEL = "dujia-update-yxh-label";
    public static final String UPDATE_YXH_WAP_URL_NULL = "dujia-update-yxh-wap_url_null";
    public static final String UPDATE_WAP = "dujia-update-wap";
    public static final String UPDATE_INSIDE_DOWNLOAD = "dujia-update-inside-download";
    public static final String UPDATE_INSIDE_INSTALL = "dujia-update-inside-install";
    public static final String UPDATE_GAME = "dujia-update-game";
    public static final String ACTIVITY_YXH = "dujia-activity-yxh";
    public static final String ACTIVITY_WAP = "dujia-activity-wap";

    /**
     * Reads the game key from OperateCenter's config and the udid from AccountManager at call
     * time, so both must be available before any mark is reported. The time parameter gives each
     * request a distinct value.
     */
    public static void reportMark(String mark) {
        HttpRequest.image()
                .url("https://stats.example/c.jpg")
                .param("time", String.valueOf(System.currentTimeMillis()))
                .param("sdk_version", AccountManager.sdkVersion())
                .param("project", "dujia")
                .param("game_key", OperateCenter.getInstance().getConfig().getGameKey())
                .param("mark", mark)
                .param("udid", AccountManager.getInstance().udid())
                .param("platform", "android")
                .send(new ResultCallback<ImageResponse>() {
                    // Empty: the result of the stats request is neither retried nor passed on, so
                    // a failed report goes unnoticed.
                    @Override
                    public void onResult(AlResult<ImageResponse> result) {

                    }
                });
    }
}
