/*
 * Connects the game to the OperateCenter SDK for one distribution channel. It reads the channel
 * parameters, starts the SDK, and reports logins, account switches, logouts and payments back
 * through the Zeus user and pay managers. Shared flags (mIniting, mInit, mNeedContinueLogin,
 * mToLogin) hold back a login until startup finishes and then resume it. Stored pay state
 * (mPayInfo, mOnPayListener) lets a payment that was asked for before login restart once login
 * succeeds. initSDK must run before initM4399SDK, because the SDK config is built from the fields
 * that parseSDKParams fills.
 */
package com.zeus.m4399;

import android.app.Activity;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.Order;
import cn.m4399.operate.OrderFinished;
import cn.m4399.operate.SingleGame;
import cn.m4399.operate.User;

import com.zeus.analytics.impl.ifc.entity.LoginEvent;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ActivityLifecycleManager;
import com.zeus.core.impl.DebugLogManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.LogResult;
import com.zeus.core.impl.base.LogType;
import com.zeus.core.impl.base.lifecycle.ActivityLifecycleAdapter;
import com.zeus.core.impl.base.net.CheckOrderCallback;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.ParamsUtils;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.log.api.LogUtils;
import com.zeus.pay.impl.ifc.ChannelPayAnalytics;
import com.zeus.pay.impl.ifc.OnChannelPayListener;
import com.zeus.pay.impl.ifc.ZeusPayManager;
import com.zeus.pay.impl.ifc.entity.ChannelPayResult;
import com.zeus.pay.impl.ifc.entity.CheckOrderResult;
import com.zeus.pay.impl.ifc.entity.PayInfo;
import com.zeus.user.api.entity.ExtraPlayerInfo;
import com.zeus.user.impl.ifc.ChannelLoginAnalytics;
import com.zeus.user.impl.ifc.OnChannelLoginListener;
import com.zeus.user.impl.ifc.OnChannelLogoutListener;
import com.zeus.user.impl.ifc.ZeusUserManager;
import com.zeus.user.impl.ifc.entity.ChannelUserInfo;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that holds all channel state. Every callback below reads and writes the same instance
 * fields, so results are reported through whichever listener is stored when the callback arrives.
 */
public class M4399SDK {
    private static final String TAG = M4399SDK.class.getName();

    /**
     * Created lazily in getInstance and never reset in the code shown.
     */
    private static M4399SDK sInstance;
    /**
     * True from construction until the first init callback. While it is true, login only records
     * that it must run later.
     */
    public static volatile boolean mIniting;

    private String mAppKey;
    /**
     * The initial value 1 is always overwritten by parseSDKParams, which falls back to 0 when the
     * parameter is missing or not recognised.
     */
    private int mOrientation = 1;
    private OperateConfig.PopLogoStyle mPopLogoStyle = OperateConfig.PopLogoStyle.POPLOGOSTYLE_ONE;
    private OperateConfig.PopWinPosition mPopWinPosition = OperateConfig.PopWinPosition.POS_RIGHT;
    private OperateCenter mOpeCenter;
    private PayInfo mPayInfo;

    /**
     * Price passed to the recharge calls, in whole units. It is getPrice() divided by 100 with
     * integer division, so 650 becomes 6.
     */
    private int mRealPrice;
    /**
     * Chooses the payment path in pay: single-game recharge, which reports the client result
     * directly, or center recharge followed by server polling.
     */
    private boolean mSinglePay;
    /**
     * Set when login is called before startup has finished. onInitFinish clears it and replays
     * login with the stored listener.
     */
    private boolean mNeedContinueLogin;
    /**
     * True only while a login dialog started by login is waiting for its result. onInitFinish uses
     * it to start login again if the player is still not logged in.
     */
    private boolean mToLogin = false;

    private boolean mIsLogin = false;
    private OnChannelPayListener mOnPayListener;
    private OnChannelLoginListener mLoginListener;

    /**
     * Number of server polls made since the last startCheckPayTimer. onFailed gives up only once
     * it reaches 3.
     */
    private int mCount = 0;
    /**
     * Set to false before each center recharge and to true by the first poll that reports a
     * result, so in-flight polls that arrive later report nothing.
     */
    private boolean mReturn;
    /**
     * Timer and task are recreated for every polling run, because a cancelled Timer or TimerTask
     * cannot be scheduled again.
     */
    private Timer mCheckPayTimer;
    private TimerTask mCheckPayTimerTask;
    private static final String PAY_PLATFORM = "m4399";

    /**
     * Becomes true on the first init callback and is never cleared in this class, so initM4399SDK
     * configures the SDK at most once.
     */
    private volatile boolean mInit = false;

    /**
     * Marking the instance as initialising at construction makes any login before initM4399SDK
     * wait for the init callback.
     */
    private M4399SDK() {
        mIniting = true;
    }

    /**
     * Not synchronised. A single calling thread is assumed to create the instance.
     */
    public static M4399SDK getInstance() {
        if (sInstance == null) {
            sInstance = new M4399SDK();
        }
        return sInstance;
    }

    public String getPayPlatform() {
        return PAY_PLATFORM;
    }

    /**
     * Only reads parameters and hooks lifecycle events. The SDK itself starts in initM4399SDK,
     * which needs an Activity.
     */
    public void initSDK() {
        parseSDKParams();

        ActivityLifecycleManager.getInstance().addActivityLifecycleListener(new ActivityLifecycleAdapter() {
            @Override
            public void onCreate(Activity activity) {
            }

            // Lets the lifecycle manager drop the OperateCenter reference when the activity is
            // destroyed.
            @Override
            public void onDestroy() {
                destroySDK();
            }
        });
    }

    /**
     * Fills the SDK config fields from named channel parameters. Comparisons are case-insensitive
     * except for the single-pay flag.
     */
    private void parseSDKParams() {
        mAppKey = ParamsUtils.getString("M4399_AppKey");
        String orientation = ParamsUtils.getString("M4399_Orientation");
        // "Landscape" or "LANDSCAPE" gives 0, "portrait" gives 1, and anything else, including
        // null, also gives 0.
        if ("landscape".equalsIgnoreCase(orientation)) {
            mOrientation = 0;
        } else if ("portrait".equalsIgnoreCase(orientation)) {
            mOrientation = 1;
        } else {
            mOrientation = 0;
        }
        String popLogoStyle = ParamsUtils.getString("M4399_PopLogoStyle");
        // An unrecognised or missing style leaves the field at POPLOGOSTYLE_ONE, because there is
        // no else branch here.
        if ("one".equalsIgnoreCase(popLogoStyle)) {
            mPopLogoStyle = OperateConfig.PopLogoStyle.POPLOGOSTYLE_ONE;
        } else if ("two".equalsIgnoreCase(popLogoStyle)) {
            mPopLogoStyle = OperateConfig.PopLogoStyle.POPLOGOSTYLE_TWO;
        } else if ("three".equalsIgnoreCase(popLogoStyle)) {
            mPopLogoStyle = OperateConfig.PopLogoStyle.POPLOGOSTYLE_THREE;
        } else if ("four".equalsIgnoreCase(popLogoStyle)) {
            mPopLogoStyle = OperateConfig.PopLogoStyle.POPLOGOSTYLE_FOUR;
        }
        String position = ParamsUtils.getString("M4399_Position");
        // Unlike the logo style, an unknown position is reset to POS_RIGHT explicitly.
        if ("left".equalsIgnoreCase(position)) {
            mPopWinPosition = OperateConfig.PopWinPosition.POS_LEFT;
        } else if ("right".equalsIgnoreCase(position)) {
            mPopWinPosition = OperateConfig.PopWinPosition.POS_RIGHT;
        } else if ("top".equalsIgnoreCase(position)) {
            mPopWinPosition = OperateConfig.PopWinPosition.POS_TOP;
        } else if ("bottom".equalsIgnoreCase(position)) {
            mPopWinPosition = OperateConfig.PopWinPosition.POS_BOTTOM;
        } else {
            mPopWinPosition = OperateConfig.PopWinPosition.POS_RIGHT;
        }

        // Case-sensitive: only the exact text "true" enables single pay, so "TRUE" leaves it
        // false.
        String strSinglePay = ParamsUtils.getString("M4399_SinglePay");
        if ("true".equals(strSinglePay)) {
            mSinglePay = true;
        }
    }

    /**
     * Builds the OperateCenter config from the parsed fields, starts the SDK, and registers the
     * global callbacks that finish startup and resume a pending login.
     */
    public void initM4399SDK(Activity activity) {
        // A repeat call after the first init callback does nothing.
        if (mInit) {
            return;
        }

        LogUtils.i(TAG, "[m4399 plugin init] v4.0.7");
        mIniting = true;
        mOpeCenter = OperateCenter.getInstance();

        // The debug flag follows the Zeus debug mode. The other values come from parseSDKParams,
        // so initSDK must have run first.
        OperateConfig config = new OperateConfig.Builder(activity)
                .setDebugEnabled(ZeusSDK.getInstance().isDebugMode())
                .setGameKey(mAppKey)
                .setOrientation(mOrientation)
                .setPopLogoStyle(mPopLogoStyle)
                .setPopWinPosition(mPopWinPosition)
                .setSupportExcess(true)
                .compatNotch(false)
                .build();
        mOpeCenter.setConfig(config);
        DebugLogManager.log(LogType.PAY_PLAT, LogResult.UNKNOWN, getPayPlatform() + "正在初始化...");
        // Startup completes asynchronously. Until onInitFinished arrives, login calls are only
        // queued through mNeedContinueLogin.
        mOpeCenter.init(activity, new OperateCenter.OnInitGlobalListener() {

            @Override
            public void onInitFinished(boolean isLogin, User account) {
                onInitFinish(isLogin);
            }

            @Override
            public void onUserAccountLogout(boolean fromUserCenter) {
                LogUtils.d(TAG, "[onUserAccountLogout] fromUserCenter=" + fromUserCenter);
                AppUtils.exitApp();
            }

            @Override
            public void onSwitchUserAccountFinished(boolean isLoginSuccess, User user) {
                LogUtils.i(TAG, "[onSwitchUserAccountFinished] " + isLoginSuccess);
                LogUtils.i(TAG, "[onSwitchUserAccountFinished] " + user.toString());

                // Treated as a finished init. It also marks startup done if that had not happened
                // yet, and may resume a pending login before the new account is reported.
                onInitFinish(true);

                // Only a successful switch reaches the user manager. A failed switch leaves the
                // current login state as it is.
                if (isLoginSuccess) {
                    String loginChannelUserId = user.getUid();
                    String loginExtra = encodeLoginResult(user);
                    mIsLogin = true;
                    ChannelUserInfo channelUserInfo = new ChannelUserInfo();
                    channelUserInfo.setChannelName(PAY_PLATFORM);
                    channelUserInfo.setChannelUserId(loginChannelUserId);
                    channelUserInfo.setChannelUserName(user.getNick());
                    channelUserInfo.setChannelExtraInfo(loginExtra);
                    ZeusUserManager.onSwitchUserAccount(channelUserInfo);
                }
            }

            // Shared completion step for init and account switch. The first call flips the startup
            // flags, and every call may restart a pending or interrupted login.
            private void onInitFinish(boolean isLogin) {
                LogUtils.i(TAG, "[onInitFinished] isLogin=" + isLogin);

                // Runs once. Later calls from account switches skip the log and flag updates.
                if (!mInit) {
                    DebugLogManager.log(LogType.PAY_PLAT, LogResult.OK, getPayPlatform() + "初始化成功");
                    mIniting = false;
                    mInit = true;
                }

                // A login that was deferred during startup takes priority. Otherwise login is
                // restarted only when a login dialog was open and no login has succeeded yet.
                if (mNeedContinueLogin) {
                    mNeedContinueLogin = false;
                    login(mLoginListener);
                } else if (mToLogin && !mIsLogin) {
                    login(mLoginListener);
                }
            }
        });

        // The delivering listener is registered after init is requested, whether or not the init
        // callback has arrived yet.
        SingleGame.setDeliveringGoodsListener(mDeliveringGoodsListener);
    }

    /**
     * Called by SingleGame with a finished order. It only logs the amount and the conclude() pair,
     * and always returns true.
     */
    private SingleGame.OnDeliveringGoodsListener mDeliveringGoodsListener = new SingleGame.OnDeliveringGoodsListener() {

        @Override
        public boolean onDelivering(OrderFinished orderFinished) {
            LogUtils.d(TAG, "[onDelivering] " + orderFinished.money() + " "
                    + orderFinished.conclude().first + " " + orderFinished.conclude().second);
            return true;
        }
    };

    /**
     * Packs the account into JSON with keys uid, nickname, username and token, where token holds
     * getState(). If a put fails, the JSON built so far is returned.
     */
    private String encodeLoginResult(User user) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", user.getUid());
            jsonObject.put("nickname", user.getNick());
            jsonObject.put("username", user.getName());
            jsonObject.put("token", user.getState());
        } catch (JSONException e) {
            LogUtils.e(TAG, "Exception", e);
        }
        return jsonObject.toString();
    }

    /**
     * Entry point for channel login. It defers until startup has finished, reuses an existing SDK
     * session, or opens the login UI and retries until the player logs in.
     */
    public void login(OnChannelLoginListener callback) {
        LogUtils.d(TAG, "[login] " + callback);

        // A null callback keeps the previously stored listener, so login(null) from pay does not
        // erase the game's login listener.
        if (callback != null) {
            mLoginListener = callback;
        }

        // Both checks defer the same way. mIniting covers the window before or during init, and
        // !mInit also covers the case where initM4399SDK was never called.
        if (mIniting) {
            mNeedContinueLogin = true;
            return;
        }

        if (!mInit) {
            mNeedContinueLogin = true;
            return;
        }
        LogUtils.d(TAG, "[login 4399] " + callback);

        LoginEvent loginEvent = new LoginEvent();
        loginEvent.setUserId("");
        loginEvent.setEvent("channel_login_start");
        ChannelLoginAnalytics.loginAnalytics(loginEvent);

        // If the SDK already holds a logged-in account, success is reported at once without
        // showing any UI.
        boolean isLogin = mOpeCenter.isLogin();
        User user = mOpeCenter.getCurrentAccount();

        if (isLogin && null != user) {
            onLoginSuccess(user, callback);
        } else {
            // Marks a dialog as open so that an init or switch callback arriving meanwhile can
            // restart login.
            mToLogin = true;
            mOpeCenter.login(ZeusPlatform.getInstance().getActivity(), new OperateCenter.OnLoginFinishedListener() {
                @Override
                public void onLoginFinished(boolean result, int resultCode, User user) {
                    LogUtils.i(TAG, "[LoginResult] result=" + result + ", code=" + resultCode);
                    // Cleared before the result is handled, so the retry below starts from a clean
                    // state.
                    mToLogin = false;

                    if (result) {
                        onLoginSuccess(user, callback);
                    } else {
                        mIsLogin = false;
                        LoginEvent loginEvent = new LoginEvent();
                        loginEvent.setUserId("");
                        loginEvent.setEvent("channel_login_return_failed");
                        loginEvent.setDetail(("result=" + result + ", code=" + resultCode));
                        ChannelLoginAnalytics.loginAnalytics(loginEvent);

                        // The exit code is compared by its literal value. This one value closes
                        // the app instead of retrying.
                        if (resultCode == 24) {
                            AppUtils.exitApp();
                        } else {
                            // Every other failure shows a toast and calls login again after 100 ms
                            // with the same callback, so login repeats until it succeeds or code
                            // 24 arrives.
                            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast("进入游戏前请先登录4399账号噢~");
                                    login(callback);
                                }
                            }, 100);
                        }
                    }
                }
            });
        }
    }

    /**
     * Marks the session as logged in, reports analytics, and hands the account to the callback
     * when one was given.
     */
    private void onLoginSuccess(User user, OnChannelLoginListener callback) {
        mIsLogin = true;
        String loginChannelUserId = user.getUid();
        String loginExtra = encodeLoginResult(user);
        LoginEvent loginEvent = new LoginEvent();
        loginEvent.setUserId("");
        loginEvent.setEvent("channel_login_return_success");
        ChannelLoginAnalytics.loginAnalytics(loginEvent);

        if (callback != null) {
            ChannelUserInfo channelUserInfo = new ChannelUserInfo();
            channelUserInfo.setChannelName(PAY_PLATFORM);
            channelUserInfo.setChannelUserId(loginChannelUserId);
            channelUserInfo.setChannelUserName(user.getNick());
            channelUserInfo.setChannelExtraInfo(loginExtra);
            callback.onLoginSuccess(channelUserInfo);
        }

        // Resumes a payment that pay stored before login. mOnPayListener is nulled after every
        // reported result, so a payment that has already finished is not replayed.
        if (null != mOnPayListener && null != mPayInfo) {
            pay(mPayInfo, mOnPayListener);
        }
    }

    /**
     * Does nothing when the SDK is not started or there is no current activity, and then the
     * callback is never called.
     */
    public void switchAccount(final OnChannelLoginListener callback) {
        Activity activity = ZeusPlatform.getInstance().getActivity();

        if (mOpeCenter != null && activity != null) {
            LogUtils.d(TAG, "[switchAccount] " + callback);
            mOpeCenter.switchAccount(activity, new OperateCenter.OnLoginFinishedListener() {
                @Override
                public void onLoginFinished(boolean result, int resultCode, User user) {
                    LogUtils.i(TAG, "[switchAccount result] result=" + result + ",code=" + resultCode);

                    if (result) {
                        String loginChannelUserId = user.getUid();
                        String loginExtra = encodeLoginResult(user);

                        // A successful switch goes only to this callback, unlike
                        // onSwitchUserAccountFinished, which reports through ZeusUserManager.
                        if (callback != null) {
                            ChannelUserInfo channelUserInfo = new ChannelUserInfo();
                            channelUserInfo.setChannelName(PAY_PLATFORM);
                            channelUserInfo.setChannelUserId(loginChannelUserId);
                            channelUserInfo.setChannelUserName(user.getNick());
                            channelUserInfo.setChannelExtraInfo(loginExtra);
                            callback.onLoginSuccess(channelUserInfo);
                        }
                    } else {
                        if (callback != null) {
                            callback.onLoginFailed(resultCode, "4399切换账号失败");
                        }
                    }
                }
            });
        }
    }

    /**
     * Logout is reported as successful right after the SDK call returns. Nothing happens, and the
     * callback is not called, when the SDK reference is null.
     */
    public void logout(OnChannelLogoutListener callback) {
        if (mOpeCenter != null) {
            mOpeCenter.logout();
            mIsLogin = false;
            if (callback != null) {
                callback.onLogoutSuccess();
            }
        }
    }

    /**
     * 退出SDK
     */
    public void exitSDK() {
        // The SDK decides whether to quit. If it declines, nothing happens and the game continues.
        if (mOpeCenter != null) {
            mOpeCenter.shouldQuitGame(ZeusPlatform.getInstance().getActivity(), new OperateCenter.OnQuitGameListener() {

                @Override
                public void onQuitGame(boolean exit) {
                    if (exit) {
                        mIsLogin = false;
                        AppUtils.exitApp();
                    }
                }
            });
        }
    }

    /**
     * Sends only the server id to the SDK, turned into text by concatenation, so server id 12
     * becomes "12".
     */
    public void submitPlayerInfo(ExtraPlayerInfo gameRoleInfo) {
        if (mOpeCenter != null) {
            mOpeCenter.setServer("" + gameRoleInfo.getServerId());
        }
    }

    /**
     * Starts a payment. It stores the listener and order, defers to login when needed, then uses
     * either the single-game recharge or the center recharge with server polling.
     */
    public void pay(PayInfo payInfo, OnChannelPayListener listener) {

        String commodity = payInfo.getPayParams().getProductName();
        // The product name is cut to its first 8 characters for the SDK, so "ABCDEFGHIJ" becomes
        // "ABCDEFGH".
        if (commodity != null && commodity.length() > 8) {
            commodity = commodity.substring(0, 8);
        }
        // The stored values let onLoginSuccess call pay again after the login below.
        if (listener != null) {
            mOnPayListener = listener;
        }

        if (payInfo != null) {
            mPayInfo = payInfo;
        }

        if (!mIsLogin) {
            ToastUtils.showToast("支付前请先登录4399账号噢~");
            // The null callback means the resumed login does not report to the game. Only the
            // stored payment restarts.
            login(null);
            return;
        }

        ChannelPayAnalytics.payAnalytics(PAY_PLATFORM, "call_channel_pay", payInfo, null);

        // Example: price 600 gives 6. The polling check later compares the paid amount against
        // mRealPrice * 100, which is 600.
        mRealPrice = payInfo.getPayParams().getPrice() / 100;

        // Single-game path: the client recharge result is final, and no server polling takes
        // place.
        if (mSinglePay) {
            SingleGame.recharge(ZeusPlatform.getInstance().getActivity(),
                    new Order(mRealPrice, payInfo.getZeusOrderId()).supportExcess(false).commodity(commodity), new OperateCenter.OnRechargeFinishedListener() {

                        @Override
                        public void onRechargeFinished(boolean success, int resultCode, String msg) {
                            LogUtils.d(TAG, "[onRechargeFinished] " + "success=" + success + ","
                                    + "resultCode=" + resultCode + ",msg=" + msg);
                            // Success requires both the flag and code 0. The result fields come
                            // from the stored mPayInfo.
                            if (success && resultCode == 0) {
                                if (mOnPayListener != null) {
                                    ChannelPayResult channelPayResult = new ChannelPayResult();
                                    channelPayResult.setOrderId(mPayInfo.getPayParams().getOrderId());
                                    channelPayResult.setZeusOrderId(mPayInfo.getZeusOrderId());
                                    channelPayResult.setProductId(mPayInfo.getPayParams().getProductId());
                                    channelPayResult.setProductName(mPayInfo.getPayParams().getProductName());
                                    channelPayResult.setDeveloperPayload(mPayInfo.getPayParams().getDeveloperPayload());
                                    mOnPayListener.onPaySuccess(channelPayResult);
                                    mOnPayListener = null;
                                }
                                ChannelPayAnalytics.payAnalytics(PAY_PLATFORM, "channel_return_success", mPayInfo, null);
                            } else {
                                // Any other outcome reports code 12003 with the SDK message. The
                                // analytics detail adds the raw code.
                                if (mOnPayListener != null) {
                                    mOnPayListener.onPayFailed(12003, msg);
                                    mOnPayListener = null;
                                }

                                JSONObject jsonObject = new JSONObject();
                                String detail = null;
                                try {
                                    jsonObject.put("code", resultCode);
                                    jsonObject.put("msg", msg);
                                    detail = jsonObject.toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                ChannelPayAnalytics.payAnalytics(PAY_PLATFORM, "channel_pay_failed", payInfo, detail);
                            }
                        }
                    });
        } else {

            // Resets the guard so that the first poll of this new order can report a result.
            mReturn = false;
            mOpeCenter.recharge(ZeusPlatform.getInstance().getActivity(), mRealPrice,
                    payInfo.getZeusOrderId(), commodity, new PayCallback(payInfo));
        }
    }

    /**
     * Center-recharge callback. It keeps its own PayInfo so that polling queries the order this
     * recharge was made for.
     */
    private class PayCallback implements OperateCenter.OnRechargeFinishedListener {

        private PayInfo mPayInfo;

        PayCallback(PayInfo payInfo) {
            mPayInfo = payInfo;
        }


        @Override
        public void onRechargeFinished(boolean result, int resultCode, String msg) {
            LogUtils.d(TAG, "[pay result] " + "result=" + result + ","
                    + "code=" + resultCode + ",msg=" + msg);
            // A successful client result is not reported directly. The order is confirmed by
            // polling the Zeus server.
            if (result) {
                startCheckPayTimer(mPayInfo);
            } else {
                JSONObject jsonObject = new JSONObject();
                String detail = null;
                try {
                    jsonObject.put("code", resultCode);
                    jsonObject.put("msg", msg);
                    detail = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The failure is passed to the game as code 12003, with the JSON detail (code and
                // msg) as the message.
                if (mOnPayListener != null) {
                    mOnPayListener.onPayFailed(12003, detail);
                    mOnPayListener = null;
                }

                ChannelPayAnalytics.payAnalytics(PAY_PLATFORM, "channel_pay_failed", mPayInfo, detail);

            }
        }

    }

    /**
     * Polls the Zeus order status, first after 3 s and then every 5 s, until a poll succeeds or
     * the third poll fails.
     */
    private void startCheckPayTimer(final PayInfo payInfo) {
        mCount = 0;
        // Stops any earlier polling run and discards its Timer and TimerTask, so the null checks
        // below always create new ones.
        cancelCheckPayTimer();

        if (null == mCheckPayTimer) {
            mCheckPayTimer = new Timer();
        }

        if (null == mCheckPayTimerTask) {
            mCheckPayTimerTask = new TimerTask() {
                @Override
                public void run() {
                    checkPayCallback(payInfo);
                }
            };
        }

        // Example: polls run at about 3 s, 8 s and 13 s. If all three fail, the failure is
        // reported after the third.
        mCheckPayTimer.schedule(mCheckPayTimerTask, 3000, 5000);
    }

    /**
     * Also called from the query callbacks. Nulling both fields lets the next polling run rebuild
     * them.
     */
    private void cancelCheckPayTimer() {
        if (null != mCheckPayTimer) {
            mCheckPayTimer.cancel();
            mCheckPayTimer = null;
        }

        if (null != mCheckPayTimerTask) {
            mCheckPayTimerTask.cancel();
            mCheckPayTimerTask = null;
        }
    }

    /**
     * One poll. It queries the server and reports the first success or the final failure to the
     * stored pay listener.
     */
    private void checkPayCallback(final PayInfo payInfo) {
        // Counted before the query, so onFailed sees how many polls have been made, including this
        // one.
        mCount++;
        LogUtils.d(TAG, "[start check pay] " + mCount);

        ZeusPayManager.queryOrderResult(payInfo.getZeusOrderId(), new CheckOrderCallback() {
            @Override
            public void onSuccess(CheckOrderResult checkOrderResult) {
                LogUtils.d(TAG, "[queryOrderResult onSuccess] " + checkOrderResult);
                // Polling stops on the first success, but polls already in flight may still call
                // back, and mReturn filters those out.
                cancelCheckPayTimer();
                if (mReturn) {
                    return;
                }
                mReturn = true;

                LogUtils.d(TAG, "[check pay success] " + payInfo);

                // Example: with mRealPrice 6, any non-zero amount from 540 to 660 is accepted. The
                // result fields below come from the stored mPayInfo, not from payInfo.
                int payAmount = checkOrderResult.getPayAmount();
                // A zero amount skips the check; otherwise it must be within 10% of the requested price
                if (0 != payAmount && (payAmount > mRealPrice * 100 * 1.1f || payAmount < mRealPrice * 100 * 0.9f)) {
                    if (mOnPayListener != null) {
                        mOnPayListener.onPayFailed(9999, "金额校验失败");
                        mOnPayListener = null;
                    }

                    JSONObject jsonObject = new JSONObject();
                    String detail = null;
                    try {
                        jsonObject.put("code", 0);
                        jsonObject.put("msg", "金额校验失败:" + checkOrderResult);
                        detail = jsonObject.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    ChannelPayAnalytics.payAnalytics(PAY_PLATFORM, "channel_pay_failed", payInfo, detail);
                } else {
                    if (mOnPayListener != null) {
                        ChannelPayResult channelPayResult = new ChannelPayResult();
                        channelPayResult.setOrderId(mPayInfo.getPayParams().getOrderId());
                        channelPayResult.setZeusOrderId(mPayInfo.getZeusOrderId());
                        channelPayResult.setProductId(mPayInfo.getPayParams().getProductId());
                        channelPayResult.setProductName(mPayInfo.getPayParams().getProductName());
                        channelPayResult.setDeveloperPayload(mPayInfo.getPayParams().getDeveloperPayload());
                        mOnPayListener.onPaySuccess(channelPayResult);
                        mOnPayListener = null;
                    }
                    ChannelPayAnalytics.payAnalytics(PAY_PLATFORM, "channel_return_success", mPayInfo, null);
                }

            }

            @Override
            public void onFailed(int code, String msg) {
                // Failures from the first two polls are ignored so that the timer can try again.
                // From the third on, polling stops and the failure is reported once.
                if (mCount >= 3) {
                    cancelCheckPayTimer();

                    if (mReturn) {
                        return;
                    }
                    LogUtils.d(TAG, "[check pay failed] ");

                    if (mOnPayListener != null) {
                        mOnPayListener.onPayFailed(12003, "check pay failed.");
                        mOnPayListener = null;
                    }

                    JSONObject jsonObject = new JSONObject();
                    String detail = null;
                    try {
                        jsonObject.put("code", code);
                        jsonObject.put("msg", msg);
                        detail = jsonObject.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    ChannelPayAnalytics.payAnalytics(PAY_PLATFORM, "channel_pay_failed", payInfo, detail);
                }
            }
        });

    }

    /**
     * Shows the SDK's comment area. Does nothing without a started SDK or a current activity.
     */
    public void gameComment() {
        Activity activity = ZeusPlatform.getInstance().getActivity();

        if (mOpeCenter != null && activity != null) {
            mOpeCenter.showGameCommentArea(activity);
        }
    }

    /**
     * Opens the SDK's game detail page, with the same guards as gameComment.
     */
    public void gameUpdate() {
        Activity activity = ZeusPlatform.getInstance().getActivity();
        if (mOpeCenter != null && activity != null) {
            mOpeCenter.showGameDetail(activity);
        }
    }

    /**
     * 退出游戏释放资源
     */
    private void destroySDK() {
        // After this, methods that check mOpeCenter for null (switchAccount, logout, exitSDK,
        // submitPlayerInfo and the display calls) do nothing.
        if (mOpeCenter != null) {
            mOpeCenter = null;
        }
    }

}
