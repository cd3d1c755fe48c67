/*
 * Implements the SDK application listener with every proxy hook left empty, so base-context
 * attach, create, configuration change and terminate callbacks are accepted and do nothing.
 */
package com.welsatec.pool;

import android.content.Context;
import android.content.res.Configuration;

import com.zeus.sdk.plugin.ifc.IApplicationListener;

public class WelsatecApplication implements IApplicationListener {
    private static final String TAG = WelsatecApplication.class.getName();


    @Override
    public void onProxyAttachBaseContext(Context context) {
    }

    @Override
    public void onProxyCreate() {

    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onProxyTerminate() {
    }

}
