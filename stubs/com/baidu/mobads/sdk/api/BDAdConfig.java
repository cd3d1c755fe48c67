/*
 * Stand-in for the Baidu ad SDK, com.baidu.mobads.sdk.api: only the members the ad union calls.
 * It fetches nothing: once inited with an app sid, a splash for a place id is a plain view; else no ad.
 */
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.text.TextUtils;

public class BDAdConfig {

    public interface BDAdInitListener {
        void success();

        void fail();
    }

    static String sAppsid;
    private String appsid;
    private BDAdInitListener listener;

    public void init() {
        if (TextUtils.isEmpty(appsid)) {
            if (listener != null) {
                listener.fail();
            }
            return;
        }
        // Kept static, so a later init with an empty sid fails but leaves an earlier sid in place.
        sAppsid = appsid;
        if (listener != null) {
            listener.success();
        }
    }

    public static class Builder {
        private final BDAdConfig config = new BDAdConfig();

        public Builder setAppsid(String appsid) {
            config.appsid = appsid;
            return this;
        }

        public Builder setBDAdInitListener(BDAdInitListener listener) {
            config.listener = listener;
            return this;
        }

        /**
         * The name, dialog params, debug flag and WX appid are all dropped.
         */
        public Builder setAppName(String name) {
            return this;
        }

        public Builder setDialogParams(BDDialogParams params) {
            return this;
        }

        public Builder setDebug(boolean debug) {
            return this;
        }

        public Builder setWXAppid(String wxAppId) {
            return this;
        }

        public BDAdConfig build(Context context) {
            return config;
        }
    }
}
