/*
 * Constructing the adapter initializes IAppPaySDK with the given activity and AresSDK parameters;
 * isSupportMethod answers from the fixed supportedMethods array through SdkTools.contain.
 */
package com.zeus.sdk;

import android.app.Activity;

import com.zeus.sdk.tools.SdkTools;

public class IAppPayUser extends AresUserAdapter {
    private String[] supportedMethods = {
        "",
    };
    public IAppPayUser(Activity activity) {
        super();
        IAppPaySDK.getInstance().initSDK(activity, AresSDK.getInstance().getSDKParams());
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return SdkTools.contain(supportedMethods, methodName);
    }
}
