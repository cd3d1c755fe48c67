/*
 * Stand-in for the Kuaishou ad SDK, com.kwad.sdk.api: only the members the ad union calls.
 * It fetches nothing: once inited with an app id, a load for a position id is answered with a plain view; else with no ad.
 */
package com.kwad.sdk.api;

public class SdkConfig {
    String appId;

    /**
     * Only appId is kept here; the SDK also keeps the other settings.
     */
    public static class Builder {
        private final SdkConfig config = new SdkConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder showNotification(boolean show) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public SdkConfig build() {
            return config;
        }
    }
}
