/*
 * Stand-in for the Baidu ad SDK, com.baidu.mobads.sdk.api: only the members the ad union calls.
 * It fetches nothing: once inited with an app sid, a splash for a place id is a plain view; else no ad.
 */
package com.baidu.mobads.sdk.api;

public class BDDialogParams {
    public static class Builder {
        /**
         * Setters drop their values and build returns a bare object, where the SDK's builder keeps
         * them.
         */
        public Builder setDlDialogType(int type) {
            return this;
        }

        public Builder setDlDialogAnimStyle(int style) {
            return this;
        }

        public BDDialogParams build() {
            return new BDDialogParams();
        }
    }
}
