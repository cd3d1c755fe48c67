/*
 * Passes the flag straight to the Kuaishou SDK, whose setting already means recommendation on.
 */
package com.elvatix.adunion.impl.personalize.platform;

import com.elvatix.adunion.impl.personalize.api.PersonalizeApi;
import com.kwad.sdk.api.KsAdSDK;

/**
 * 快手
 */
public class KuaishouPersonalize implements PersonalizeApi {
    @Override
    public void apply(boolean enable) {
        KsAdSDK.setPersonalRecommend(enable);
    }
}
