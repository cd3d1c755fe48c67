/*
 * Switches one ad platform's personalized recommendation; enable true turns it on.
 */
package com.elvatix.adunion.impl.personalize.api;

/**
 * 广告平台的个性化推荐开关
 */
public interface PersonalizeApi {
    void apply(boolean enable);
}
