/*
 * Stand-in for the Kuaishou ad SDK, com.kwad.sdk.api: only the members the ad union calls.
 * It fetches nothing: once inited with an app id, a load for a position id is answered with a plain view; else with no ad.
 */
package com.kwad.sdk.api;

public class KsAdVideoPlayConfig {
    public static class Builder {
        /**
         * Both settings are dropped here, unlike in the SDK's builder.
         */
        public Builder videoSoundEnable(boolean enable) {
            return this;
        }

        public Builder dataFlowAutoStart(boolean start) {
            return this;
        }

        public KsAdVideoPlayConfig build() {
            return new KsAdVideoPlayConfig();
        }
    }
}
