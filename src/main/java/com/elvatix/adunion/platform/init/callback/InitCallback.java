/*
 * Outcome of initializing an ad platform SDK, as passed to AdPlatformInitializer.initPlatform.
 */
package com.elvatix.adunion.platform.init.callback;

/**
 * 广告平台SDK初始化结果
 */
public interface InitCallback {
    void onSuccess();

    void onFailure();
}
