/*
 * A single process-wide instance holds the game's activity through a weak reference, the current
 * user (loaded from storage on first read), the server config, the installation id and a cached
 * device description, plus lazily created helpers for coupons, the anti-addiction session, the
 * timer and the floating ball. A user change goes through setUser, which saves the user and then
 * notifies every Observer. setConfig marks the SDK initialized; until then getConfig answers an
 * AppConfig holding only defaults. The device JSON embeds the udid, so setUdid drops the cached
 * JSON to have it rebuilt. Most public names forward to one getter.
 */
package cn.m4399.operate.provider;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import cn.m4399.operate.LoginEvents;
import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.UserStorage;
import cn.m4399.operate.account.OauthModel;
import cn.m4399.operate.comment.CommentManager;
import cn.m4399.operate.coupon.CouponCache;
import cn.m4399.operate.extension.fab.FabController;
import cn.m4399.operate.heartbeat.anti.AntiAddictionSession;
import cn.m4399.operate.support.AccountNavigator;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.DeviceInfo;
import cn.m4399.operate.support.ResultCallback;

/**
 * Holds the SDK's session: the game's current activity, the logged-in user and the config the
 * server gave at init. Observers hear every change of user. Callers reach it and its members under
 * several names; one member does the work, the others delegate.
 */
public class AccountManager extends Observable {
    public static final String TAG = "OperateSDK";
    /** The SDK's own directory under the app's files. */
    public static final String DIR_NAME = "m4399";

    /**
     * Created eagerly when the class loads, so every getInstance-style call returns this same
     * object.
     */
    private static final AccountManager sInstance = new AccountManager();

    /**
     * Starts holding null so getActivity answers null, not an exception, before prepare; the weak
     * reference lets a destroyed activity be collected, so callers must expect null later too.
     */
    private WeakReference<Activity> mActivity = new WeakReference<>(null);
    private final UserManager mUsers = new UserManager();
    /**
     * getCookieStore and getKeychain hand out these live maps, so a change one caller makes is
     * seen by every other caller.
     */
    private final Map<String, String> mCookies = new HashMap<>();
    private final Map<String, String> mKeychain = new HashMap<>();
    private AppConfig mConfig = new AppConfig();
    /**
     * Empty until udid() loads or makes it, or setUdid sets it.
     */
    private String mUdid;
    /**
     * The cached device JSON; null means getDevice builds it again on the next call.
     */
    private String mDevice;
    private CouponCache mCouponCache;
    private AntiAddictionSession mSession;
    private TimeMachine mTimeMachine;
    private ResultCallback<Void> mCallback;
    /**
     * Set only by setConfig.
     */
    private boolean mInitialized;
    /**
     * Read by BindPhoneFlow when its dialog is dismissed.
     */
    private OpeResultListener mBindPhoneListener;
    // The game-rating prompt; the comment page answers through commentCallback
    public final CommentManager commentManager = new CommentManager();
    public ResultCallback<Void> commentCallback;
    public final LaunchFlow launchFlow = new LaunchFlow();
    private FabController mFab;
    private final CouponProvider mCoupons = new CouponProvider();

    public static AccountManager getInstance() {
        return sInstance;
    }

    public static AccountManager instance() {
        return getInstance();
    }

    public static AccountManager get() {
        return getInstance();
    }

    public static String sdkVersion() {
        return AccountNavigator.getSdkVersionName();
    }

    public static String getSdkVersion() {
        return sdkVersion();
    }

    public static int versionCode() {
        return AccountNavigator.versionCode();
    }

    // The game's activity
    public void prepare(Activity activity) {
        mActivity = new WeakReference<>(activity);
        // Creating the controller here means it exists, and observes, before any later user
        // change.
        getFabController();
    }

    /** The floating ball's controller: it observes the user from the SDK's start (ball after login, none after logout). */
    public synchronized FabController getFabController() {
        if (mFab == null) {
            // synchronized, so two threads racing on the first call still share one controller.
            mFab = new FabController(this);
        }
        return mFab;
    }

    public void attachActivity(Activity activity) {
        prepare(activity);
    }

    public long lastLoginTime() {
        return LoginEvents.lastLoginTime();
    }

    /** Who hears the bind-phone page's result (the game's bindPhone call). */
    public void setBindPhoneListener(OpeResultListener listener) {
        mBindPhoneListener = listener;
    }

    public OpeResultListener bindPhoneListener() {
        return mBindPhoneListener;
    }

    /** The init has given the server's config. */
    public boolean isInitialized() {
        return mInitialized;
    }

    /** Takes the account given by state and uid (the cloud game's), fetching it when it is not the current one. */
    public void login(String state, String uid, ResultCallback<UserModel> callback) {
        mUsers.fetchUser(state, uid, callback);
    }

    public CouponProvider getCouponProvider() {
        return mCoupons;
    }

    public Activity getActivity() {
        return mActivity.get();
    }

    public Activity activity() {
        return getActivity();
    }

    public Activity getGame() {
        return getActivity();
    }

    /** The floating ball as other SDK windows hide and show it; the ball registers itself here. */
    public interface FloatingButton {
        void show();

        void hide();
    }

    private FloatingButton mFloatingButton;

    public void setFloatingButton(FloatingButton button) {
        mFloatingButton = button;
    }

    public boolean isFloatingButtonEnabled() {
        // True only while a non-null button is registered; getFloatingButton still answers a
        // do-nothing button otherwise.
        return mFloatingButton != null;
    }

    /** Without a ball, showing and hiding it does nothing. */
    public FloatingButton getFloatingButton() {
        // With no ball registered, each call returns a fresh do-nothing button, so callers can
        // call show or hide without a null check; the object is not kept, so two results are never
        // the same instance.
        return mFloatingButton != null ? mFloatingButton : new FloatingButton() {
            @Override
            public void show() {
            }

            @Override
            public void hide() {
            }
        };
    }

    public Activity topActivity() {
        return getActivity();
    }

    public Activity getTopActivity() {
        return getActivity();
    }

    public Activity getCurrentActivity() {
        return getActivity();
    }

    public Activity currentActivity() {
        return getActivity();
    }

    public Context getContext() {
        return AppContextHolder.context();
    }

    public Context gameContext() {
        // Falls back to the application context once the activity is gone, so callers that only
        // need a Context still get one.
        return getActivity() != null ? getActivity() : getContext();
    }

    /** The distribution channel, from the application's meta-data "channel". */
    public String channel() {
        try {
            // Reads the meta-data from the package's own ApplicationInfo; a missing bundle or key
            // gives "", as does the package not being found.
            Bundle meta = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return meta == null ? "" : meta.getString("channel", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // The user
    public UserModel getUser() {
        // The first read after start loads the user the last run saved; later reads return the
        // held object until setUser replaces it.
        if (mUsers.user == null) {
            // The kept session: the user the last run stored
            mUsers.user = UserStorage.load(UserModel.class);
        }
        return mUsers.user;
    }

    public UserModel user() {
        return getUser();
    }

    public UserModel currentUser() {
        return getUser();
    }

    // The coupon states the coupon pages keep
    public synchronized CouponCache getCouponCache() {
        if (mCouponCache == null) {
            mCouponCache = CouponCache.load();
        }
        return mCouponCache;
    }

    public CouponCache dataStore() {
        return getCouponCache();
    }

    public boolean isValid() {
        // Goes through getUser, so it also triggers the stored-user load on first use.
        return getUser().isValid();
    }

    public boolean isLoggedIn() {
        return isValid();
    }

    /** Sets the logged-in user (an empty one on logout) and tells the observers. */
    public void setUser(UserModel user) {
        // A null user becomes an empty UserModel, so saveUser is never handed null.
        mUsers.saveUser(user == null ? new UserModel() : user);
        // java.util.Observable only notifies after setChanged, so without this line every observer
        // would be skipped.
        setChanged();
        // The notification argument is what getUser answers after saving.
        notifyObservers(getUser());
    }

    /** Asks the server for the current user again and keeps the answer. */
    public void fetchUser(ResultCallback<UserModel> callback) {
        mUsers.refreshUser(callback);
    }

    /** Logs in again with a refresh token. */
    public void refreshLogin(String refreshToken, String channel, ResultCallback<OauthModel> callback) {
        mUsers.requestOauthInfo(refreshToken, channel, callback);
    }

    public void oauthByRefreshToken(String refreshToken, String channel, ResultCallback<OauthModel> callback) {
        refreshLogin(refreshToken, channel, callback);
    }

    /** Drops the logged-in account (also from storage). */
    public void reset() {
        // Goes through setUser, so observers hear the logout as an empty user.
        setUser(null);
    }

    // The anti-addiction session: its first beat answers a login
    public synchronized AntiAddictionSession getGameSession() {
        // synchronized like the other lazy getters, so only one session is ever created.
        if (mSession == null) {
            mSession = new AntiAddictionSession();
        }
        return mSession;
    }

    /** Ticks once a second and follows whether the game is active, from the first call on. */
    public synchronized TimeMachine getTimeMachine() {
        if (mTimeMachine == null) {
            mTimeMachine = new TimeMachine(1);
            // The cast holds because getApplicationContext of an app's context is its Application
            // object.
            mTimeMachine.watch((android.app.Application) getContext().getApplicationContext());
            // Starts active only when an activity is held and not finishing; called before
            // prepare, it starts inactive.
            mTimeMachine.setActive(getActivity() != null && !getActivity().isFinishing());
        }
        return mTimeMachine;
    }

    /** The job an SDK page holds the game for (the pad flavour's checks); it hears the back key. */
    public ResultCallback<Void> getCallback() {
        return mCallback;
    }

    public void setCallback(ResultCallback<Void> callback) {
        mCallback = callback;
    }

    public AntiAddictionSession loginSession() {
        return getGameSession();
    }

    public AntiAddictionSession session() {
        return getGameSession();
    }

    public AntiAddictionSession getAccountFlow() {
        return getGameSession();
    }

    public AntiAddictionSession getLoginHelper() {
        return getGameSession();
    }

    public AntiAddictionSession userCenter() {
        return getGameSession();
    }

    public AntiAddictionSession getAccountActions() {
        return getGameSession();
    }

    public AntiAddictionSession getSessionManager() {
        return getGameSession();
    }

    public Map<String, String> getCookieStore() {
        return mCookies;
    }

    public Map<String, String> getKeychain() {
        return mKeychain;
    }

    public boolean canLoginByGameBox() {
        return ActivityChecker.hasGameBox();
    }

    public void observe(Observer observer) {
        addObserver(observer);
    }

    public void registerObserver(Observer observer) {
        addObserver(observer);
    }

    public void unregisterObserver(Observer observer) {
        deleteObserver(observer);
    }

    public void register(Observer observer) {
        registerObserver(observer);
    }

    public void unregister(Observer observer) {
        unregisterObserver(observer);
    }

    public void addStateObserver(Observer observer) {
        addObserver(observer);
    }

    public void removeStateObserver(Observer observer) {
        deleteObserver(observer);
    }

    // The server's config
    public AppConfig getConfig() {
        return mConfig;
    }

    public AppConfig config() {
        return getConfig();
    }

    public AppConfig getAppConfig() {
        return getConfig();
    }

    public AppConfig appConfig() {
        return getConfig();
    }

    public AppConfig getSdkConfig() {
        return getConfig();
    }

    /** The server's settings of the ball and the user centre (part of the config). */
    public AppConfig getSettings() {
        return getConfig();
    }

    public void setConfig(AppConfig config) {
        mConfig = config;
        // The flag is set whenever setConfig runs, whatever config was passed, and nothing shown
        // clears it.
        mInitialized = true;
    }

    // The device
    /** The id of this installation, made once and kept; the game box may hand over its own. */
    public synchronized String udid() {
        // On first use it reads the id saved under "udid" in the "m4399_operate_device"
        // preferences; a new one is made only when none is saved.
        if (TextUtils.isEmpty(mUdid)) {
            SharedPreferences prefs = getContext().getSharedPreferences("m4399_operate_device", Context.MODE_PRIVATE);
            mUdid = prefs.getString("udid", "");
            if (TextUtils.isEmpty(mUdid)) {
                // A random UUID with its dashes removed, 32 lowercase hex characters, stored so
                // later runs reuse it.
                mUdid = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("udid", mUdid).apply();
            }
        }
        return mUdid;
    }

    public String getUdid() {
        return udid();
    }

    public synchronized void setUdid(String udid) {
        // A null or empty id is ignored, keeping the current one.
        if (!TextUtils.isEmpty(udid)) {
            mUdid = udid;
            // Clearing the cached JSON makes getDevice rebuild it with the new id; without this
            // the old id would keep being sent.
            mDevice = null;
            getContext().getSharedPreferences("m4399_operate_device", Context.MODE_PRIVATE).edit().putString("udid", udid).apply();
        }
    }

    /** The device description (JSON text) sent as "device" with the requests. */
    public synchronized String getDevice() {
        // Built once and cached: network type, screen size and the other fields are captured at
        // the first call and stay as they were until setUdid clears the cache or setDeviceInfo
        // replaces it.
        if (mDevice == null) {
            Context context = getContext();
            JSONObject json = new JSONObject();
            try {
                json.put("DEVICE_IDENTIFIER", udid())
                        .put("DEVICE_MODEL", DeviceInfo.model)
                        .put("DEVICE_BRAND", Build.BRAND)
                        .put("SYSTEM_VERSION", DeviceInfo.osVersion)
                        .put("PLATFORM_TYPE", "Android")
                        .put("SCREEN_RESOLUTION", DeviceInfo.getScreenSize(context))
                        .put("NETWORK_TYPE", DeviceInfo.getNetworkType())
                        .put("BID", context.getPackageName())
                        .put("GAME_VERSION", AccountNavigator.getVersionName())
                        .put("SDK_VERSION", sdkVersion());
            } catch (Exception e) {
                // JSONObject.put only throws for bad numbers.
            }
            // If a put threw, the fields put before it are kept and this partial JSON is still
            // cached.
            mDevice = json.toString();
        }
        return mDevice;
    }

    public String deviceModel() {
        return DeviceInfo.model;
    }

    public String getDeviceName() {
        return getDevice();
    }

    public String getDeviceId() {
        return getDevice();
    }

    public String deviceId() {
        return getDevice();
    }

    public String device() {
        return getDevice();
    }

    public String deviceInfo() {
        return getDevice();
    }

    public String getDeviceInfo() {
        return getDevice();
    }

    public String getDeviceToken() {
        return getDevice();
    }

    /** The device sent for requests made for another account or channel: one device serves all. */
    public String getDeviceFor(String id) {
        // The id is not used; every account and channel gets the same device JSON.
        return getDevice();
    }

    public String getDeviceTokenFor(String id) {
        return getDeviceFor(id);
    }

    public String deviceFor(String id) {
        return getDeviceFor(id);
    }

    public synchronized void setDeviceInfo(String device) {
        // Stores the given text as the cached JSON; null makes the next getDevice build a fresh
        // one.
        mDevice = device;
    }
}
