/*
 * A single entry object that stores the game's config and init listener and forwards every public
 * call to OperateApi, AccountActions, RechargeManager or AccountManager. Its only state is the
 * config and the listener. setConfig must run before recharge, and init records the listener
 * before starting OperateApi.initGlobal. The nested interfaces are the callbacks the game
 * implements for init, login, recharge and quitting.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;

import cn.m4399.operate.account.AccountActions;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.recharge.RechargeManager;

import java.util.Map;

/**
 * The operate SDK's entry for the game: it keeps the game's config and tells the game about its
 * account through the listeners below.
 */
public class OperateCenter {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final OperateCenter sInstance = new OperateCenter();

    private OperateConfig mConfig;
    private OnInitGlobalListener mInitListener;

    public static OperateCenter getInstance() {
        return sInstance;
    }

    public void setConfig(OperateConfig config) {
        mConfig = config;
    }

    public OperateConfig getConfig() {
        return mConfig;
    }

    public void setOnInitGlobalListener(OnInitGlobalListener listener) {
        mInitListener = listener;
    }

    /** The game's init listener; before one is set, account events go nowhere. */
    public OnInitGlobalListener getOnInitGlobalListener() {
        // Without a listener set, each call returns a fresh adapter with an empty onInitFinished,
        // so callers never get null and need no null check.
        return mInitListener != null ? mInitListener : new InitGlobalListenerAdapter() {
            @Override
            public void onInitFinished(boolean isLogin, User user) {
            }
        };
    }

    public boolean isLogin() {
        // Asks OperateApi each time instead of keeping its own login flag.
        return OperateApi.isLoggedIn();
    }

    /** Starts the SDK for the game; the listener is kept to hear the end of init and the account changes. */
    public void init(Activity activity, OnInitGlobalListener listener) {
        // Stored before initGlobal so that getOnInitGlobalListener already returns it while init
        // runs. A null listener falls back to the empty adapter.
        mInitListener = listener;
        OperateApi.initGlobal(activity, mConfig, listener);
    }

    public void login(Activity activity, OnLoginFinishedListener listener) {
        // Both login paths only delegate: login goes through loginWithCache, while switchAccount
        // uses loginAccount.
        OperateApi.loginWithCache(activity, listener);
    }

    public void switchAccount(Activity activity, OnLoginFinishedListener listener) {
        OperateApi.loginAccount(activity, listener);
    }

    public void logout() {
        OperateApi.logout();
    }

    public User getCurrentAccount() {
        return OperateApi.getCurrentUser();
    }

    public void shouldQuitGame(Activity activity, OnQuitGameListener listener) {
        OperateApi.quitGame(activity, listener);
    }

    public void setServer(String serverId) {
        AccountActions.setServer(serverId);
    }

    /** Pays money yuan for the game's order (its mark) and commodity. */
    public void recharge(Activity activity, int money, String mark, String commodity, OnRechargeFinishedListener listener) {
        // Builds the Order from the amount and mark, then adds the commodity and the config's
        // excess flag. mConfig must already be set, or this throws NullPointerException. A null
        // mark or commodity becomes an empty string inside Order.
        RechargeManager.getInstance().recharge(activity, new Order(money, mark).commodity(commodity)
                .supportExcess(mConfig.isSupportExcess()), listener);
    }

    /**
     * This overload passes the game's key-value data straight to OperateApi without building an
     * Order.
     */
    public void recharge(Activity activity, Map<String, String> customData, OnRechargeFinishedListener listener) {
        OperateApi.recharge(activity, customData, listener);
    }

    public void showGameCommentArea(Activity activity) {
        // Goes to the account manager's comment manager rather than to OperateApi.
        AccountManager.getInstance().commentManager.checkComment(activity);
    }

    /** Opens the game's page in the game box. */
    public void showGameDetail(Activity activity) {
        OperateApi.openHome(activity);
    }

    public void showFloatMenu(Activity activity) {
        OperateApi.showFloatMenu(activity);
    }

    public void openUserCenter(Activity activity) {
        OperateApi.openUserCenter(activity);
    }

    public void openAccountManage(Activity activity) {
        OperateApi.openAccountManage(activity);
    }

    public void openMainPanel(Activity activity) {
        OperateApi.openMainPanel(activity);
    }

    public void openGameForum(Activity activity) {
        OperateApi.openGameForum(activity);
    }

    public void checkUpgrade(Activity activity, UpgradeProgress<UpgradeInfo> progress) {
        OperateApi.checkUpgrade(activity, progress);
    }

    public void upgrade(UpgradeInfo info, UpgradeProgress<Void> progress) {
        OperateApi.upgrade(info, progress);
    }

    public void share(Activity activity) {
        OperateApi.share(activity);
    }

    public void bindPhone(Activity activity, OpeResultListener listener) {
        OperateApi.bindPhone(activity, listener);
    }

    public void authenticate(Activity activity, OpeResultListener listener) {
        OperateApi.authenticate(activity, listener);
    }

    public void callExtension(Activity activity, Map<String, String> request) {
        OperateApi.callExtension(activity, request);
    }

    public int handleIntent(String action, Intent data) {
        return OperateApi.handleIntent(action, data);
    }

    /**
     * Callbacks to the game for the end of init with the login state, for account switches and for
     * logouts. The last two are flagged by whether they came from the user center.
     */
    public interface OnInitGlobalListener {
        void onInitFinished(boolean isLogin, User user);

        void onSwitchUserAccountFinished(boolean fromUserCenter, User user);

        void onUserAccountLogout(boolean fromUserCenter);
    }

    public interface OnLoginFinishedListener {
        void onLoginFinished(boolean success, int resultCode, User user);
    }

    public interface OnRechargeFinishedListener {
        void onRechargeFinished(boolean success, int resultCode, String message);
    }

    public interface OnQuitGameListener {
        void onQuitGame(boolean shouldQuit);
    }
}
