/*
 * Wraps ZeusPlatform, ZeusUserManager and ZeusPayManager for the game. When the platform's init
 * finishes, init reports success and starts login; the listener passed to init is kept for pay
 * results. Channel users become AresTokens, and a switch-account listener is installed before
 * every login. exitSDK and pay delegate to the managers and translate their results into the
 * listener's codes.
 */
package com.zeus.sdk.base;

import android.app.Activity;

import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;
import com.zeus.pay.impl.ifc.OnChannelPayListener;
import com.zeus.pay.impl.ifc.ZeusPayManager;
import com.zeus.pay.impl.ifc.entity.ChannelPayResult;
import com.zeus.sdk.param.AresToken;
import com.zeus.sdk.param.PayParams;
import com.zeus.user.impl.ifc.OnChannelLoginListener;
import com.zeus.user.impl.ifc.ZeusUserManager;
import com.zeus.user.impl.ifc.entity.ChannelUserInfo;

/**
 * The game-facing SDK entry: init, login, exit and pay over the Zeus core.
 */
public class AresPlatform {
    private static final String TAG = "com.zeus.sdk.AresPlatform";
    /**
     * These are the only codes this class sends; the numbers are not consecutive.
     */
    public static final int INIT_SUCCESS = 1;
    public static final int LOGIN_SUCCESS = 5;
    public static final int LOGIN_FAILED = 6;
    public static final int PAY_SUCCESS = 10;
    public static final int PAY_FAILED = 11;
    private static final AresPlatform INSTANCE = new AresPlatform();
    /**
     * Set by init; while it is null, before init, pay results are dropped.
     */
    private AresInitListener mListener;

    public static AresPlatform getInstance() {
        return INSTANCE;
    }

    /**
     * Login is forced: it starts as soon as init has finished.
     */
    public void init(Activity activity, final AresInitListener listener) {
        mListener = listener;
        ZeusPlatform.getInstance().init(activity, new Runnable() {
            @Override
            public void run() {
                // No failure code is ever sent from here; this callback only reports success.
                listener.onInitResult(INIT_SUCCESS, "init success");
                // Login starts inside the same callback, right after success is reported.
                login(listener);
            }
        });
    }

    private static AresToken token(ChannelUserInfo info) {
        // Maps the channel's id, name and extra info in that order; the extra info is what
        // getToken returns.
        return new AresToken(info.getChannelUserId(), info.getChannelUserName(), info.getChannelExtraInfo());
    }

    private void login(final AresInitListener listener) {
        // Replaced on every login, so only the latest listener hears about account switches;
        // switch failures are ignored.
        ZeusUserManager.setSwitchAccountListener(new OnChannelLoginListener() {
            @Override
            public void onLoginSuccess(ChannelUserInfo channelUserInfo) {
                listener.onSwitchAccount(token(channelUserInfo));
            }

            @Override
            public void onLoginFailed(int code, String msg) {
            }
        });
        ZeusUserManager.login(new OnChannelLoginListener() {
            @Override
            public void onLoginSuccess(ChannelUserInfo channelUserInfo) {
                LogUtils.d(TAG, "[login success] " + channelUserInfo);
                listener.onLoginResult(LOGIN_SUCCESS, token(channelUserInfo));
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                LogUtils.w(TAG, "[login failed] code=" + code + ",msg=" + msg);
                // The channel's code and message go only to the log; the game sees LOGIN_FAILED
                // with no token.
                listener.onLoginResult(LOGIN_FAILED, null);
            }
        });
    }

    /**
     * The channel's quit dialog: onGameExit when the user quits there. Without one the game exits its own way.
     */
    public void exitSDK(final AresExitListener listener) {
        // ZeusUserManager keeps this Runnable as the exit hook only when it opens a channel
        // dialog.
        boolean channelExit = ZeusUserManager.exit(new Runnable() {
            @Override
            public void run() {
                listener.onGameExit();
            }
        });
        // false means no dialog was shown, so the game is told to exit at once; on true,
        // onGameExit waits for the channel.
        if (!channelExit) {
            LogUtils.d(TAG, "[exit] no channel quit dialog");
            listener.onGameExit();
        }
    }

    /**
     * Payment goes through the channel's pay; the result reaches the game on the main thread.
     */
    public void pay(Activity activity, PayParams params) {
        ZeusPayManager.pay(params, new OnChannelPayListener() {
            @Override
            public void onPaySuccess(ChannelPayResult channelPayResult) {
                LogUtils.d(TAG, "[pay success] " + channelPayResult);
                // The fixed message replaces the channel's result, which only goes to the log.
                payResult(PAY_SUCCESS, "pay success");
            }

            @Override
            public void onPayFailed(int code, String msg) {
                LogUtils.w(TAG, "[pay failed] code=" + code + ",msg=" + msg);
                payResult(PAY_FAILED, msg);
            }
        });
    }

    private void payResult(final int code, final String msg) {
        // Delivery is posted to the main thread, and mListener is read when the post runs, not
        // when pay was called.
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onPayResult(code, msg);
                }
            }
        });
    }
}
