/*
 * Pushes the flag into the Toutiao SDK config as a JSON array holding one personal_ads_type entry.
 */
package com.elvatix.adunion.impl.personalize.platform;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.elvatix.adunion.impl.personalize.api.PersonalizeApi;

/**
 * 穿山甲：personal_ads_type 为 1 开启个性化推荐，0 关闭
 */
public class ToutiaoPersonalize implements PersonalizeApi {
    @Override
    public void apply(boolean enable) {
        // The value is written as a quoted string, "1" for enable true and "0" for false;
        // apply(false), for example, sends value "0".
        TTAdSdk.updateAdConfig(new TTAdConfig.Builder()
                .data("[{\"name\":\"personal_ads_type\",\"value\":\"" + (enable ? 1 : 0) + "\"}]")
                .build());
    }
}
