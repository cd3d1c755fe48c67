/*
 * Mirrors the four Application hooks that AresApplication forwards; each is called after the
 * proxy's own superclass method.
 */
package com.zeus.sdk.plugin.ifc;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The game's application hooks, called by the SDK's proxy Application.
 */
public interface IApplicationListener {
    void onProxyAttachBaseContext(Context context);

    void onProxyCreate();

    void onProxyConfigurationChanged(Configuration newConfig);

    void onProxyTerminate();
}
