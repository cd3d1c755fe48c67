/*
 * Baidu's setting limits personalized ads, so the flag is inverted: apply(true) passes false and
 * allows personalization.
 */
package com.elvatix.adunion.impl.personalize.platform;

import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.elvatix.adunion.impl.personalize.api.PersonalizeApi;

/**
 * 百度：限制个性化广告即关闭个性化推荐
 */
public class BaiduPersonalize implements PersonalizeApi {
    @Override
    public void apply(boolean enable) {
        MobadsPermissionSettings.setLimitPersonalAds(!enable);
    }
}
