/*
 * Posts the app's identity to the remote config endpoint and routes the answer by which callback
 * was supplied. The two request overloads make exactly one of the two callbacks non-null. The
 * key-value branch caches the raw JSON and hands back a map; the condition branch caches an
 * encrypted copy and hands back a ConfigInfo list.
 */
package com.zeus.remoteconfig.manager.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.core.impl.KeyType;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.base.net.HttpRequest;
import com.zeus.remoteconfig.cache.KeyValueCallback;
import com.zeus.remoteconfig.cache.RemoteConfigCache;
import com.zeus.remoteconfig.cache.RemoteConfigCallback;
import com.zeus.remoteconfig.core.entity.ConfigInfo;

import java.util.HashMap;

/**
 * Fetches the game's remote config from the SDK server and keeps it in the cache: the conditioned
 * configs (encoded) or the plain key-values, as the callback asks.
 */
public class ConfigRequester {
    /**
     * Built once from HttpRequest.SERVER when the class loads.
     */
    static final String URL = HttpRequest.SERVER + "/remoteconfig/v1/config";

    public static void request(KeyValueCallback callback) {
        fetch(callback, null);
    }

    public static void request(RemoteConfigCallback callback) {
        fetch(null, callback);
    }

    /**
     * A non-null keyValues selects the key-value branch; otherwise conditions is taken to be
     * non-null in both onSuccess and onFailed.
     */
    private static void fetch(final KeyValueCallback keyValues, final RemoteConfigCallback conditions) {
        ZeusSDK sdk = ZeusSDK.getInstance();
        JSONObject body = new JSONObject();
        body.put("appKey", sdk.getAppKey());
        body.put("gameName", sdk.getGameName());
        body.put("channel", sdk.getChannelName());
        body.put("userId", sdk.getUserId());
        body.put("appVersion", sdk.getAppVersionCode());
        HttpRequest.post(URL, body.toJSONString(), new Callback<String>() {
            @Override
            public void onSuccess(String text) {
                JSONObject res;
                try {
                    // A body that is not JSON is reported as code -2 through this callback's own
                    // onFailed, which reaches whichever user callback is set.
                    res = JSON.parseObject(text);
                } catch (Exception e) {
                    onFailed(-2, "bad response");
                    return;
                }
                JSONObject data = res.getJSONObject("data");
                // Any non-zero code, or a missing data object, counts as failure and passes on the
                // server's code and message.
                if (res.getIntValue("code") != 0 || data == null) {
                    onFailed(res.getIntValue("code"), res.getString("message"));
                } else if (keyValues != null) {
                    // A missing keyValues section becomes "{}". The cache is then overwritten with
                    // an empty object, and the callback gets an empty map, which
                    // ConfigRefreshCallback's onSuccess ignores.
                    String json = data.containsKey("keyValues") ? data.getJSONObject("keyValues").toJSONString() : "{}";
                    // Saved before the callback runs, so the cache holds this answer even if the
                    // callback throws.
                    RemoteConfigCache.saveKeyValueConfig(json);
                    keyValues.onSuccess(JSON.parseObject(json, HashMap.class));
                } else {
                    String json = data.containsKey("conditions") ? data.getJSONArray("conditions").toJSONString() : "[]";
                    // Only the condition configs are cached encrypted, with KeyType.TYPE_A; the
                    // callback still receives the plain JSON, parsed.
                    RemoteConfigCache.saveConditionConfig(ZeusSDK.getInstance().encryption(json, KeyType.TYPE_A));
                    // Entries map onto ConfigInfo's key, defaultValue and conditions properties by
                    // name.
                    conditions.onSuccess(JSON.parseArray(json, ConfigInfo.class));
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (keyValues != null) {
                    keyValues.onFailed(code, msg);
                } else {
                    conditions.onFailed(code, msg);
                }
            }
        });
    }
}
