/*
 * Services named in the config implement init, taking a context, and destroy.
 */
package com.zeus.core.impl.base;

import android.content.Context;

/**
 * A service the SDK creates by class name from its service config.
 */
public interface IService {
    void init(Context context);

    void destroy();
}
