package com.zeus.core.impl.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.core.impl.ZeusSDK;

/**
 * The SDK and plugin parameters, read from assets/zeus_params.json.
 */
public class ParamsUtils {
    private static JSONObject sParams;

    public static String getString(String key) {
        if (sParams == null) {
            String text = IoUtils.readAsset(ZeusSDK.getInstance().getContext(), "zeus_params.json");
            sParams = text == null ? new JSONObject() : JSON.parseObject(text);
        }
        return sParams.getString(key);
    }
}
