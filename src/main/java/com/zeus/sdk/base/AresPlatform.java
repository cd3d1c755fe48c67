package com.zeus.sdk.base;

import android.app.Activity;

import com.zeus.core.api.ZeusPlatform;
import com.zeus.log.api.LogUtils;
import com.zeus.sdk.param.PayParams;

/**
 * The game-facing SDK entry: init, exit and pay over the Zeus core.
 */
public class AresPlatform {
    private static final String TAG = "com.zeus.sdk.AresPlatform";
    public static final int INIT_SUCCESS = 1;
    public static final int PAY_FAILED = 11;
    private static final AresPlatform INSTANCE = new AresPlatform();
    private AresInitListener mListener;

    public static AresPlatform getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, final AresInitListener listener) {
        mListener = listener;
        ZeusPlatform.getInstance().init(activity, new Runnable() {
            @Override
            public void run() {
                listener.onInitResult(INIT_SUCCESS, "init success");
            }
        });
    }

    /**
     * The channel's quit dialog comes with the channel plugin; without one the game exits its own way.
     */
    public void exitSDK(AresExitListener listener) {
        LogUtils.d(TAG, "[exit] no channel quit dialog");
        listener.onGameExit();
    }

    /**
     * Payment goes through the channel plugin; without one the purchase fails.
     */
    public void pay(Activity activity, PayParams params) {
        LogUtils.w(TAG, "[pay] no pay channel for " + params.getProductId());
        if (mListener != null) {
            mListener.onPayResult(PAY_FAILED, "未接入支付渠道");
        }
    }
}
