/*
 * Reads one platform's parameters from the SDK params. The key is the enum name, such as M4399_AD,
 * and the value is the text of a JSON object.
 */
package com.zeus.ads.impl.manager.control.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.core.impl.utils.ParamsUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告平台的参数（adAppId、bannerPosId、nativePosId...），在SDK参数中以平台名为键
 */
public class AdParamsConfig {

    public static Map<String, String> getParams(AdPlatform adPlatform) {
        String text = ParamsUtils.getString(adPlatform.name());
        if (TextUtils.isEmpty(text)) {
            // Returns null rather than an empty map when the param is absent; IAdPluginAdapter
            // replaces that null with an empty map.
            return null;
        }
        JSONObject json = JSON.parseObject(text);
        Map<String, String> params = new HashMap<>();
        for (String key : json.keySet()) {
            // getString turns every value into text, so {"adAppId":"a1","timeout":5} gives adAppId
            // "a1" and timeout "5".
            params.put(key, json.getString(key));
        }
        return params;
    }
}
