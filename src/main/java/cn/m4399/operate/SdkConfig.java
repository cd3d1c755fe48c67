/*
 * Base settings that hold the context and debug flag, which subclasses set through chainable
 * setters.
 */
package cn.m4399.operate;

import android.content.Context;

public class SdkConfig {
    Context context;
    boolean debug;

    // The app is known to the one-key services by its package name
    public String getAppKey() {
        return context == null ? "" : context.getPackageName();
    }
}
