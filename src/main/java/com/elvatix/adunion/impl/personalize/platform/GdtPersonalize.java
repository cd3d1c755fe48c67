/*
 * Maps the flag to the GDT integer state: apply(true) sets 0 and apply(false) sets 1.
 */
package com.elvatix.adunion.impl.personalize.platform;

import com.elvatix.adunion.impl.personalize.api.PersonalizeApi;
import com.qq.e.comm.managers.setting.GlobalSetting;

/**
 * 广点通：0 开启个性化推荐，1 关闭
 */
public class GdtPersonalize implements PersonalizeApi {
    @Override
    public void apply(boolean enable) {
        GlobalSetting.setPersonalizedState(enable ? 0 : 1);
    }
}
