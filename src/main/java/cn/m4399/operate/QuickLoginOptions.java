/*
 * Chainable setters for the debug flag and context held in SdkConfig; the context also gives
 * getAppKey its package name.
 */
package cn.m4399.operate;

import android.content.Context;

public class QuickLoginOptions extends SdkConfig {
    public QuickLoginOptions debug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public QuickLoginOptions context(Context context) {
        this.context = context;
        return this;
    }
}
