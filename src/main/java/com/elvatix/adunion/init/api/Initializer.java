/*
 * Start-up contract for one ad platform: set the callback before init, since implementations
 * report the outcome of init only through the stored callback.
 */
package com.elvatix.adunion.init.api;

import android.content.Context;

import com.elvatix.adunion.core.model.PlatformData;
import com.elvatix.adunion.platform.init.callback.InitCallback;

/**
 * Description: Initializer interface
 */
public interface Initializer {
    public void init(Context context, PlatformData platformData);
    public void setCallback(InitCallback callback);
}
