package com.elvatix.adunion.impl.init.callback;

/**
 * 同 platform.init.callback.InitCallback，供原生广告使用
 */
public interface InitCallback extends com.elvatix.adunion.platform.init.callback.InitCallback {
}
