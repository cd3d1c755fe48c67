/*
 * Stand-in for the Baidu ad SDK, com.baidu.mobads.sdk.api: only the members the ad union calls.
 * It fetches nothing: once inited with an app sid, a splash for a place id is a plain view; else no ad.
 */
package com.baidu.mobads.sdk.api;

public class RequestParameters {
    public static class Builder {
        /**
         * Every setter drops its value, so no extra or size reaches a request, unlike the SDK's
         * builder.
         */
        public Builder addExtra(String key, String value) {
            return this;
        }

        public Builder setWidth(int width) {
            return this;
        }

        public Builder setHeight(int height) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
