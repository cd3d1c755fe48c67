/*
 * Holds one platform's name, app id and secret.
 */
package com.elvatix.adunion.core.model;

/**
 * 广告平台的应用参数
 */
public class PlatformData {
    public String name;
    public String appId;
    private String secret;

    public PlatformData(String name, String appId, String secret) {
        this.name = name;
        this.appId = appId;
        this.secret = secret;
    }

    @Override
    public String toString() {
        // Leaves the secret out, so printing this object does not show it.
        return "PlatformData{name=" + name + ", appId=" + appId + "}";
    }
}
