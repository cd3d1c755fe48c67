/*
 * Holds the application context and the start time, offers one worker thread and the main-thread
 * handler, and reads game parameters through ParamsUtils and user facts through ZeusCache.
 * attachBaseContext must run before anything that needs the context, such as ZeusCache; init calls
 * it itself if it has not run. init starts crash reporting, services and remote config once, then
 * holds onInitFinished back until the stored privacy agreement exists, asking through
 * PrivacyHelper when it is missing. It also turns text into AES and Base64 and back for cached
 * data.
 */
package com.zeus.core.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.error.ErrorManager;
import com.zeus.core.impl.privacy.PrivacyHelper;
import com.zeus.core.impl.service.ServiceManager;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.ParamsUtils;
import com.zeus.log.api.LogUtils;
import com.zeus.remoteconfig.manager.RemoteConfigManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK core: its context, its threads, its parameters and the start of its parts.
 */
public class ZeusSDK {
    private static final String TAG = "com.zeus.core.impl.ZeusSDK";
    private static final String KEY_PRIVACY_AGREED = "privacy_policy_agree";
    private static final ZeusSDK INSTANCE = new ZeusSDK();
    private static final String SDK_VERSION_NAME = "v4.0.3";

    private Context mContext;
    private boolean mInitialized;
    private long mStartTime;
    /**
     * A single thread, so tasks given to post run in order, and a slow one, such as a network
     * request, delays every task after it.
     */
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();

    public static ZeusSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Called by the proxy Application with the application context.
     */
    public void attachBaseContext(Context context) {
        // Keeps the application context when there is one, so no activity is held for the life of
        // the process.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Resetting the flag lets the next init start the parts again.
        mInitialized = false;
    }

    /**
     * Starts the parts once per application: crash capture, the configured services and remote config;
     * then asks for the privacy policy (once, remembered) and tells the services; then runs onInitFinished.
     */
    public void init(final Activity activity, final Runnable onInitFinished) {
        if (mContext == null) {
            attachBaseContext(activity);
        }
        // The parts start only on the first call; later calls go straight to the privacy step.
        if (!mInitialized) {
            mInitialized = true;
            // Zero until this point, which getPlayDuration reads as not started.
            mStartTime = SystemClock.elapsedRealtime();
            LogUtils.d(TAG, "[zeus sdk init] game=" + getGameName() + ",channel=" + getChannelName());
            ErrorManager.init(mContext);
            ErrorManager.reportErrors();
            ServiceManager.getInstance().init(mContext);
            // Registered after ServiceManager.init, so the services receive the activity's events
            // from here on.
            ActivityLifecycleManager.getInstance().addActivityLifecycleListener(ServiceManager.getInstance());
            RemoteConfigManager.getInstance().init(mContext);
            RemoteConfigManager.getInstance().refresh();
        }
        // Runs on every init call: it tells the services of the agreement in both forms, without
        // and with the activity, then runs the caller's callback; a null onInitFinished is
        // allowed.
        Runnable agreed = new Runnable() {
            @Override
            public void run() {
                ServiceManager.getInstance().onPrivacyPolicyAgree();
                ServiceManager.getInstance().onPrivacyPolicyAgree(activity);
                if (onInitFinished != null) {
                    onInitFinished.run();
                }
            }
        };
        if (isAgreePrivacyPolicy()) {
            agreed.run();
        } else {
            PrivacyHelper.ask(activity, new Runnable() {
                @Override
                public void run() {
                    // Saved before the services hear of it, so later inits skip the question.
                    ZeusCache.getInstance().saveBoolean(KEY_PRIVACY_AGREED, true);
                    agreed.run();
                }
            });
        }
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isAgreePrivacyPolicy() {
        return ZeusCache.getInstance().getBoolean(KEY_PRIVACY_AGREED);
    }

    public boolean isDebugMode() {
        // Only the text "true", in any letter case, turns it on; a missing value leaves it off.
        return "true".equalsIgnoreCase(ParamsUtils.getString("DebugMode"));
    }

    public boolean isLandscapeGame() {
        // Anything but "portrait", including a missing value, counts as landscape.
        return !"portrait".equalsIgnoreCase(ParamsUtils.getString("Orientation"));
    }

    public void runOnMainThread(Runnable runnable) {
        runOnMainThread(runnable, 0);
    }

    public void runOnMainThread(Runnable runnable, long delayMillis) {
        // Posts even at zero delay, so a call made on the main thread runs after the current
        // message rather than inline.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    /**
     * Runs the task on the SDK's worker thread; tasks run one at a time in the order posted.
     */
    public void post(Runnable runnable) {
        mWorker.execute(runnable);
    }

    public String getGameName() {
        return ParamsUtils.getString("GameName");
    }

    public String getAppKey() {
        return ParamsUtils.getString("AppKey");
    }

    public String getChannelName() {
        return ParamsUtils.getString("ChannelName");
    }

    public String getGamePublisher() {
        return ParamsUtils.getString("GamePublisher");
    }

    public boolean isAddAd() {
        return "true".equalsIgnoreCase(ParamsUtils.getString("AddAd"));
    }

    public boolean isAddHermesAd() {
        return "true".equalsIgnoreCase(ParamsUtils.getString("AddHermesAd"));
    }

    public int getAppVersionCode() {
        return AppUtils.getAppVersionCode(mContext);
    }

    /**
     * What the SDK server said of the logged-in user, kept in the cache.
     */
    public String getUserId() {
        return ZeusCache.getInstance().getString("user_id");
    }

    public String getUserList() {
        return ZeusCache.getInstance().getString("user_list");
    }

    public String getCityCode() {
        return ZeusCache.getInstance().getString("city_code");
    }

    /**
     * The user's paid total, in fen.
     */
    public int getPayAmount() {
        return ZeusCache.getInstance().getInt("pay_amount");
    }

    /**
     * Milliseconds since the SDK started.
     */
    public long getPlayDuration() {
        // Example: started at 5000 ms of elapsed realtime and read at 65000 gives 60000; before
        // init it stays 0.
        return mStartTime == 0 ? 0 : SystemClock.elapsedRealtime() - mStartTime;
    }

    public String getSdkVersionName() {
        return SDK_VERSION_NAME;
    }

    public String getUserProtocolUrl() {
        return ParamsUtils.getString("UserProtocolUrl");
    }

    public String getPrivacyPolicyUrl() {
        return ParamsUtils.getString("PrivacyPolicyUrl");
    }

    /**
     * Whether the game is published on the SDK's own platform (its own account and customer service).
     */
    public boolean isYunbu() {
        return "true".equalsIgnoreCase(ParamsUtils.getString("Yunbu"));
    }

    /**
     * Whether a guest may log in without an account (auto auth).
     */
    public boolean isSupportAutoAuth() {
        return "true".equalsIgnoreCase(ParamsUtils.getString("SupportAutoAuth"));
    }

    /**
     * The device's IMEI, read only after the privacy agreement and where the app may read it.
     */
    public String getIID() {
        try {
            // Null before the agreement; a missing permission or any other failure of the
            // telephony call also gives null through the catch.
            return isAgreePrivacyPolicy() ? ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The OAID: this build has no OAID provider, so it is unknown.
     */
    public String getOID() {
        return null;
    }

    public String getAID() {
        return PrivacyHelper.getAndroidId();
    }

    public String encryption(String text, KeyType type) {
        return crypt(Cipher.ENCRYPT_MODE, text, type);
    }

    public String decryption(String text, KeyType type) {
        return crypt(Cipher.DECRYPT_MODE, text, type);
    }

    /**
     * The storage encoding of cached data: AES with the key type's key, Base64 text.
     */
    private String crypt(int mode, String text, KeyType type) {
        try {
            // ECB with PKCS5 padding fills whole 16-byte blocks, so "abc" (3 bytes) becomes one
            // block, which is 24 Base64 characters.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key's UTF-8 bytes are used directly as the AES key, so they must be 16, 24 or 32
            // bytes long; otherwise init throws and null comes back.
            cipher.init(mode, new SecretKeySpec(type.key.getBytes("UTF-8"), "AES"));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
            }
            // Decryption reverses the steps: Base64 without line breaks, then AES, then UTF-8; bad
            // text, a wrong key or bad padding all end in the catch.
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            LogUtils.e(TAG, "[crypt failed] " + e.getMessage());
            // Callers get null for any failure in either direction and must check for it.
            return null;
        }
    }
}
