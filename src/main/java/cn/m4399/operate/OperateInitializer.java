/*
 * Runs SDK start-up in two stages and tracks the user to report to the game. init stores the
 * config, registers the page config with AppContextHolder before any resources are resolved
 * through it, fills in that config and prepares AccountManager. start checks the game protocol and
 * then requests the init URL. A good answer configures AccountManager and the box downloader,
 * marks the SDK initialized, records the current user and runs the launch flow, whose last step
 * reports success. Static fields hold the login state and user that the default start passes to
 * onInitFinished.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.account.AccountActions;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.AppConfig;
import cn.m4399.operate.provider.LaunchFlow;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.network.ImageResponse;
import cn.m4399.operate.support.network.NetworkClient2;
import cn.m4399.operate.upgrade.Upgrader;

import org.json.JSONObject;

/**
 * The SDK's start-up: the page config and the game's activity, the game protocol, then the server's
 * config for the game and the launch steps; the init listener hears the end with the user known
 * to the game.
 */
public class OperateInitializer {
    private static final String INIT_URL = "https://m.api.example/openapiv2/sdk-init.html";
    /**
     * Written by setUser, both from fetchConfig and from outside through onUserChanged; read when
     * init finishes.
     */
    private static boolean sLoggedIn;
    /**
     * Starts as an empty User, so onInitFinished gets a non-null user unless setUser is given
     * null.
     */
    private static User sUser = new User();
    /**
     * Turns true only after a valid init answer; a failed init leaves it false.
     */
    private static boolean sInitialized;

    public static void setUser(boolean loggedIn, User user) {
        sLoggedIn = loggedIn;
        sUser = user;
    }

    public static void onUserChanged(boolean loggedIn, User user) {
        setUser(loggedIn, user);
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    /** Sets up the SDK's context for the game's activity and config. */
    public static void init(Activity activity, OperateConfig config) {
        OperateCenter.getInstance().setConfig(config);
        AppContextHolder.WebPageConfig page = new AppContextHolder.WebPageConfig(activity);
        // Held first: the resources below are looked up through its context
        AppContextHolder.init(page);
        page.gameKey(config.getGameKey())
                .appName(ResUtils.getString(ResUtils.stringId("m4399_ope_init_prompt_sdk_name")))
                .buildType("release")
                .moduleName("operate")
                .theme(android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                .enterAnim(ResUtils.animId("m4399_ope_support_slide_in_right"))
                .exitAnim(ResUtils.animId("m4399_ope_support_slide_out_left"))
                .popEnterAnim(ResUtils.animId("m4399_ope_support_slide_in_left"))
                .popExitAnim(ResUtils.animId("m4399_ope_support_slide_out_right"))
                .animationStyle(ResUtils.styleId("m4399.Anim.Slide"))
                .compatNotch(config.compatNotch())
                .enabled(true);
        AccountManager.getInstance().prepare(activity);
    }

    /** Inits the SDK for the game; its init listener hears the end. */
    public static void start(Activity activity, OperateConfig config) {
        start(activity, config, new ResultCallback<Void>() {
            @Override
            public void onResult(AlResult<Void> result) {
                // On failure the game's listener hears nothing, and the player only sees a toast
                // with the message.
                if (result.success()) {
                    OperateCenter.getInstance().getOnInitGlobalListener().onInitFinished(sLoggedIn, sUser);
                } else {
                    ToastUtils.show(result.message());
                }
            }
        });
    }

    /**
     * The game protocol agreed first (its check sets up the SDK's context), then the server's
     * config for the game (and where the game box comes from), then the launch steps: the SDK's
     * own upgrade check where the game leaves it to the SDK, the startup ad loaded meanwhile.
     */
    static void start(final Activity activity, final OperateConfig config, final ResultCallback<Void> done) {
        GameProtocolHelper.checkProtocol(activity, config, new OpeResultListener() {
            @Override
            public void onResult(int code, String message) {
                // The protocol callback's code and message are ignored, so the config is fetched
                // whatever the protocol outcome.
                fetchConfig(activity, config, done);
            }
        });
        // Called as soon as checkProtocol returns rather than from its callback, so ad loading
        // never waits for the protocol or the config.
        StartupAd.loadStartupAd();
    }

    private static void fetchConfig(final Activity activity, final OperateConfig config, final ResultCallback<Void> done) {
        NetworkClient2.create().url(INIT_URL)
                .param("device", AccountManager.getInstance().getDevice())
                .param("game_key", config.getGameKey())
                .execute(new ResultCallback<ImageResponse>() {
                    @Override
                    public void onResult(AlResult<ImageResponse> result) {
                        // A failed request leaves json null. The short-circuit below then skips
                        // result.data(), and the code and message come from the result itself.
                        JSONObject json = result.success() ? result.data().json() : null;
                        AppConfig appConfig = new AppConfig();
                        if (json == null || !appConfig.isSuccess(result.data().status(), json)) {
                            Logger.error("init failed: %s", result.message());
                            // When there is a json but the check fails, the code and message come
                            // from the server's "code" and "message" fields instead.
                            done.onResult(new AlResult<Void>(json == null ? result.code() : json.optInt("code"), false,
                                    json == null ? result.message() : json.optString("message")));
                            return;
                        }
                        JSONObject answer = json.optJSONObject("result");
                        appConfig.parse(answer);
                        // The game key is taken from the local config and overrides anything
                        // parsed.
                        appConfig.gameKey = config.getGameKey();
                        AccountManager.getInstance().setConfig(appConfig);
                        new AppDownloader().loadInfo(answer.optJSONObject("box"));
                        sInitialized = true;
                        // Login state is read after setConfig, from whatever session
                        // AccountManager already holds; when no session is valid, an empty User is
                        // recorded.
                        boolean loggedIn = AccountManager.getInstance().isValid();
                        setUser(loggedIn, loggedIn ? AccountActions.getUser() : new User());
                        final LaunchFlow flow = AccountManager.getInstance().launchFlow;
                        // The upgrade step is queued only when customizedDisabled is set. It
                        // proceeds after the upgrade dialog closes, or at once when no upgrade is
                        // ready.
                        if (appConfig.upgrade.customizedDisabled) {
                            flow.then(() -> Upgrader.checkUpgrade(upgrade -> {
                                if (upgrade.data().isOk()) {
                                    Upgrader.showUpgradeDialog(upgrade.data(), dialog -> flow.proceed());
                                } else {
                                    flow.proceed();
                                }
                            }));
                        }
                        // Steps are queued in order: the optional upgrade, then the startup ad,
                        // then the success report. The final proceed starts the flow.
                        flow.then(() -> StartupAd.showStartupAd(activity))
                                .then(() -> done.onResult(new AlResult<Void>(AlResult.CODE_OK, true, "")))
                                .proceed();
                    }
                });
    }
}
