/*
 * Gives the SDK the application as its context first. It then builds the listener class named in
 * the params by reflection, through its no-argument constructor, and relays each lifecycle hook to
 * it after the superclass call. A missing or broken listener is only logged, and every hook then
 * does nothing extra.
 */
package com.zeus.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.utils.ParamsUtils;
import com.zeus.log.api.LogUtils;
import com.zeus.sdk.plugin.ifc.IApplicationListener;

/**
 * The proxy Application: gives the SDK its context, creates the game's application listener named by
 * the "ApplicationListener" parameter and forwards the application's hooks to it.
 */
public class AresApplication extends Application {
    private static final String TAG = "com.zeus.sdk.AresApplication";
    private IApplicationListener mListener;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The SDK gets its context before the listener is created or called.
        ZeusSDK.getInstance().attachBaseContext(this);
        String name = ParamsUtils.getString("ApplicationListener");
        try {
            // Any failure here leaves mListener null and lands in the catch: a null or unknown
            // name, no no-argument constructor, or a class that is not an IApplicationListener.
            mListener = (IApplicationListener) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            LogUtils.w(TAG, "[no application listener] " + name);
        }
        if (mListener != null) {
            // The listener receives the raw base context, not this application.
            mListener.onProxyAttachBaseContext(base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (mListener != null) {
            mListener.onProxyCreate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mListener != null) {
            mListener.onProxyConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (mListener != null) {
            mListener.onProxyTerminate();
        }
    }
}
