/*
 * Ad platforms the SDK can use. getValue gives the short string that AdStateController.init joins
 * into its platform list, while name() is the SDK param key that AdParamsConfig reads.
 */
package com.zeus.ads.api.plugin;

/**
 * 广告平台
 */
public enum AdPlatform {
    M4399_AD("m4399"),
    UC_AD("uc"),
    GDT_AD("gdt");

    private final String value;

    AdPlatform(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
