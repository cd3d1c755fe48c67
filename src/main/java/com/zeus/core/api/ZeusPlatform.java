package com.zeus.core.api;

import android.app.Activity;

import com.zeus.core.impl.ZeusSDK;

/**
 * The SDK as the game sees it: init with the game activity, which the SDK's parts then use.
 */
public class ZeusPlatform {
    private static final ZeusPlatform INSTANCE = new ZeusPlatform();
    private Activity mActivity;

    public static ZeusPlatform getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, Runnable onInitFinished) {
        mActivity = activity;
        ZeusSDK.getInstance().init(activity, onInitFinished);
    }

    public Activity getActivity() {
        return mActivity;
    }
}
