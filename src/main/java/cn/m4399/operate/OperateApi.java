/*
 * Static entry points a game calls into the SDK: init, login, logout, panels and pages, upgrade,
 * sharing, phone binding, recharge, quitting and extensions. Most methods first run a
 * short-circuiting chain of guards: a live activity, an initialized SDK, a valid user, and a
 * non-null listener. Each guard logs under AccountManager.TAG, and a failed guard makes the method
 * return silently. The login methods and recharge are the exceptions, since they report failure to
 * their listener. Calls that pass are handed to account actions, GameBoxRouter, Upgrader, flows or
 * dialogs, with settings read from AccountManager.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.m4399.operate.account.AccountActions;
import cn.m4399.operate.extension.ics.IcsExtension;
import cn.m4399.operate.extension.index.IndexHelper;
import cn.m4399.operate.extension.index.UserCenterDialog;
import cn.m4399.operate.main.authenticate.AuthFlow;
import cn.m4399.operate.main.bindphone.BindPhoneFlow;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.share.SharePresenter;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.upgrade.UpgradeModel;
import cn.m4399.operate.upgrade.Upgrader;

import java.util.Map;

@SuppressWarnings("unused")
public class OperateApi {

    /**
     * @param context:           activity.
     * @param conf:              oc配置。
     * @param initGlobalListener： 初始化回调。
     */
    public static void initGlobal(final Activity context, final OperateConfig conf,
                                  final OperateCenter.OnInitGlobalListener initGlobalListener) {
        // Guards short-circuit in order, so a null conf is reported before its game key is read.
        if (!checkActivity(context) || !checkNotNull(conf, "OpeConfig config")
                || !checkNotEmpty(conf.getGameKey(), "String OpeConfig.mGameKey")
                || !checkNotNull(initGlobalListener, "OperateCenter.OnInitGlobalListener listener")) {
            return;
        }
        OperateInitializer.start(context, conf);
    }

    /**
     * @param context              activity.
     * @param loginFinishedListener 登录回调，不允许为null。
     */
    public static void loginWithCache(final Activity context, final OperateCenter.OnLoginFinishedListener loginFinishedListener) {
        // A null listener cannot be told anything, so it is only logged and the call returns.
        if (!checkNotNull(loginFinishedListener, "OperateCenter.OnLoginFinishedListener")) {
            return;
        }

        // An invalid activity or uninitialized SDK is reported to the listener as failure code 21
        // with an empty User.
        if (!checkActivity(context) || !isInited()) {
            loginFinishedListener.onLoginFinished(false, 21, new User());
            return;
        }

        // A valid user who logged in less than 3000 ms ago is returned at once with code 16 and no
        // login UI. For example, a call 2000 ms after the last login takes this path, while one
        // 3500 ms after goes on to loginOrShow.
        if (checkUserValid()
                && System.currentTimeMillis() - getProvider().lastLoginTime() < 3000) {
            loginFinishedListener.onLoginFinished(true,
                    16, getCurrentUser());
            return;
        }
        // The account manager is prepared with this activity before loginOrShow is called with 10.
        AccountManager.get().prepare(context);
        AccountActions.loginOrShow(context, 10,
                new ResultCallback<UserModel>() {
                    @Override
                    public void onResult(AlResult<UserModel> result) {
                        // A result without data still reaches the listener, with an empty User,
                        // alongside the result's own success flag and code.
                        User user = (null == result.data()) ? new User()
                                : result.data().toUser();

                        loginFinishedListener.onLoginFinished(result.success(),
                                result.code(), user);
                    }
                });
    }

    /**
     * @param context              activity.
     * @param loginFinishedListener 登录回调，不允许为null。
     */
    public static void loginAccount(final Activity context, final OperateCenter.OnLoginFinishedListener loginFinishedListener) {

        if (!checkNotNull(loginFinishedListener, "OperateCenter.OnLoginFinishedListener")) {
            return;
        }

        if (!checkActivity(context) || !isInited()) {
            loginFinishedListener.onLoginFinished(false, 21, new User());
            return;
        }

        // Unlike loginWithCache, no recent-login shortcut or prepare step runs; loginWithDialog
        // gets 20 and the same result mapping.
        AccountActions.loginWithDialog(context, 20,
                new ResultCallback<UserModel>() {
                    @Override
                    public void onResult(AlResult<UserModel> result) {
                        User user = (null == result.data()) ? new User()
                                : result.data().toUser();
                        loginFinishedListener.onLoginFinished(result.success(),
                                result.code(), user);
                    }
                });
    }

    /**
     * 返回是否处于登录状态。
     *
     * @return 是否处于登录状态。
     */
    public static boolean isLoggedIn() {
        // isInited is evaluated first, so AccountManager validity is only asked once the SDK is
        // initialized; an uninitialized call also logs.
        return isInited() && AccountManager.get().isValid();
    }

    /**
     * 注销一个用户。
     */
    public static void logout() {
        if (!isInited()) {
            return;
        }

        // Logs the user out (AccountLogout) and tells the game's init listener.
        AccountActions.setLogEnabled(false);
    }

    public static void openMainPanel(Activity owner) {
        if (!checkActivity(owner) || !isInited()) {
            return;
        }
        // With nothing counted in the main config, a toast string is shown in place of the panel.
        if (AccountManager.get().config().main.count <= 0) {
            Toast.makeText(owner, ResUtils.getString(ResUtils.getStringId("m4399_ope_main_empty_no_inited")), Toast.LENGTH_SHORT).show();
            return;
        }
        GameBoxRouter router = new GameBoxRouter().toPublishTab();
        router.launch(owner);
    }


    private static boolean checkActivity(Activity activity) {
        boolean isValid = ActivityChecker.isValid(activity);
        if (!isValid) {
            Log.e(AccountManager.TAG, "Activity cannot be null or isFinishing");
        }
        return isValid;
    }

    public static void openHome(Activity owner) {
        if (!checkActivity(owner) || !isInited()) {
            return;
        }
        new GameBoxRouter().toGameDetails().launch(owner);
    }

    public static void openGameForum(Activity owner) {
        if (!checkActivity(owner) || !isInited()) {
            return;
        }
        // Games whose main config has no forum get a toast rather than a forum route.
        if (!AccountManager.get().config().main.hasForum) {
            Toast.makeText(owner, ResUtils.getString(ResUtils.getStringId("m4399_ope_main_game_have_no_forum")), Toast.LENGTH_SHORT).show();
            return;
        }
        new GameBoxRouter().toForums().launch(owner);
    }

    public static void openWebPage(Activity context) {
        if (!checkActivity(context) || !isInited()) {
            return;
        }
        // The gift id comes straight from the main config, with no check for null or empty.
        String giftId = AccountManager.get().config().main.giftId;
        new GameBoxRouter().toGiftDetail(giftId).launch(context);
    }

    public static void openPanel(Activity owner) {
        // No activity, init or user checks run here; the router gets the owner as passed.
        new GameBoxRouter().launchGameBox(owner);
    }

    public static void openAccountManage(Activity owner) {
        // Only init and user validity are checked. The user center dialog opens with the
        // configured URL, an empty string, false and the landscape flag from IndexHelper.
        if (!isInited() || !checkUserValid()) {
            return;
        }
        new UserCenterDialog(owner, AccountManager.get().getSettings().userCenter.url, "", false, IndexHelper.isLandscape()).show();
    }

    public static void openUserCenter(Activity owner) {
        if (!checkActivity(owner) || !isInited()) {
            return;
        }
        // Routes to the router's coupon destination with an empty argument.
        new GameBoxRouter().toCoupon("").launch(owner);
    }

    private static boolean checkUserValid() {
        boolean isValid = getProvider().isValid();
        if (!isValid) {
            Log.e(AccountManager.TAG, AccountManager.TAG + " User not Valid");
        }
        return isValid;
    }

    /**
     * 检查更新，只可用于游戏内部检测，不支持自定义更新配置。
     *
     * @param context  activity.
     * @param manager: 检查更新的事件驱动。
     */
    public static void checkUpgrade(Activity context, UpgradeProgress<UpgradeInfo> manager) {
        if (!checkActivity(context) || !checkNotNull(manager, "UpgradeProgress<UpgradeInfo> progress") || !isInited
                ()) {
            return;
        }

        // When customized upgrade is disabled in config, the progress is finished at once with
        // code 199 and a localized message. Both are also set on the UpgradeModel passed along,
        // and no version check runs.
        if (getProvider().config().upgrade.customizedDisabled) {
            String msg = ResUtils.getString(ResUtils.getStringId("m4399_ope_upd_check_error_customized_disabled"));
            manager.onFinished(199, msg, new UpgradeModel()
                    .setCode(199).setMessage(msg));
        } else {
            Upgrader.checkLatestVersion(manager);
        }
    }

    private static AccountManager getProvider() {
        return AccountManager.get();
    }

    public static void share(Activity owner) {
        if (!checkActivity(owner) || !isInited() || !checkUserValid()) {
            return;
        }
        SharePresenter.show(owner);
    }

    /**
     * 安装下载好的游戏更新包。
     *
     * @param gui              : 更新内容。
     * @param progressListener: 更新进度。
     */
    public static void upgradeSilently(UpgradeInfo gui, UpgradeProgress<Void> progressListener) {
        // The activity checked is AccountManager's current activity, not one passed in, so an
        // upgrade can only start while that activity is live.
        if (!checkActivity(getProvider().currentActivity())
                || !checkNotNull(gui, "GameUpgradeInfo gui")
                || !checkNotNull(progressListener, "UpgradeProgress<Void> progress") || !isInited()) {
            return;
        }

        // The cast throws ClassCastException unless gui is an UpgradeModel.
        Upgrader.installDownloaded((UpgradeModel) gui, progressListener);
    }

    /**
     * @param owner    当前在前台的 Activity，保证 SDK 有一个可以显示「绑定手机」的 Activity。
     */
    public static void bindPhone(Activity owner, OpeResultListener opeResultListener) {
        if (!checkActivity(owner) || !isInited() || !checkUserValid()) {
            return;
        }
        // The listener null check follows the activity, init and user checks, so with a null
        // listener those earlier failures are logged first.
        if (!checkNotNull(opeResultListener, "bindPhone OpeResultListener listener")) {
            return;
        }
        // The listener is both stored on the account manager and handed to BindPhoneFlow.start.
        getProvider().setBindPhoneListener(opeResultListener);
        BindPhoneFlow.start(owner, opeResultListener);
    }

    public static User getCurrentUser() {
        // Before init, callers get an empty User rather than null.
        if (!isInited()) {
            return new User();
        }
        return AccountActions.getUser();
    }

    /**
     * @return 是否初始化了SDK。
     */
    public static boolean isInited() {
        boolean isInited = OperateInitializer.isInitialized();
        if (!isInited) {
            Log.e(AccountManager.TAG, AccountManager.TAG + " not inited");
        }
        return isInited;
    }

  

    public static void recharge(Activity owner,
                                Map<String, String> customData,
                                OperateCenter.OnRechargeFinishedListener listener) {
        // owner is not checked here. A missing init is reported to a non-null listener as failure
        // 49, while a null listener gets nothing.
        if (isInited()) {
            RechargeManager.getInstance().rechargeByCloud(owner, customData, listener);
        } else if (listener != null) {
            listener.onRechargeFinished(false, 49,
                    "Cloud pay failed: SDK had not init!");
        }
    }

    public static void quitGame(Activity context, OperateCenter.OnQuitGameListener onQuitGameListener) {

        if (!checkActivity(context) || !isInited()
                || !checkNotNull(onQuitGameListener, "OperateCenter.OnQuitGameListener")) {
            return;
        }
        new QuitDialog().showQuitDialog(context, onQuitGameListener);
    }

    /**
     * 显示悬浮球
     */
    public static void showFloatMenu(Activity owner) {
        if (!checkActivity(owner) || !isInited() || !checkUserValid()) {
            return;
        }
        // The float menu controller from the account manager attaches to owner, which needs a
        // valid user as well as init.
        AccountManager.get().getFabController().attach(owner);
    }

    /**
     * 下载游戏更新包并安装。
     *
     * @param gui              : 更新内容。
     * @param progressListener: 更新进度。
     */
    public static void upgrade(UpgradeInfo gui, UpgradeProgress<Void> progressListener) {
        if (!checkActivity(getProvider().currentActivity())
                || !checkNotNull(gui, "GameUpgradeInfo gui")
                || !checkNotNull(progressListener, "AlProgress<Void> progress") || !isInited()) {
            return;
        }
        // Same guards and cast as upgradeSilently, but the package is downloaded through
        // Upgrader.downloadUpgrade.
        Upgrader.downloadUpgrade((UpgradeModel) gui, progressListener);
    }

    public static void openPageById(Activity owner, int pageId, String pageName) {
        if (!checkActivity(owner) || !isInited()) {
            return;
        }

        new GameBoxRouter().toActivityDetail(pageId, pageName).launch(owner);
    }

    public static void openForumPage(Activity owner, int forumPage) {
        // No activity or init check runs here. The forum flag and forumId are read from the main
        // config directly, and a missing forum gives the same toast as openGameForum.
        if (!AccountManager.get().config().main.hasForum) {
            Toast.makeText(owner, ResUtils.getString(ResUtils.getStringId("m4399_ope_main_game_have_no_forum")), Toast.LENGTH_SHORT).show();
            return;
        }
        new GameBoxRouter().toToolWebview(forumPage, AccountManager.get().config().main.forumId, "extra_main_api").launch(owner);
    }

    public static void handleLoginResult(String ssoUrl, OpeResultListener opeResultListener) {
        if (!isInited()) {
            return;
        }
        // Before init the request is dropped and the listener is never called.
        ActionRouter.requestAction(ssoUrl, opeResultListener);
    }

    public static int handleIntent(String action, Intent data) {
        // Passes straight to ActionRouter with no init check and returns its int result unchanged.
        return ActionRouter.resumeAction(action, data);
    }

    public static void bindPhoneState(OpeResultListener opeResultListener) {
        if (!isInited() || !checkUserValid()) {
            return;
        }
        if (!checkNotNull(opeResultListener, "bindPhoneState OpeResultListener listener")) {
            return;
        }

        // This needs no activity, only init, a valid user and a listener.
        BindPhoneFlow.check(opeResultListener);
    }
    
    public static void callExtension(Activity context, Map<String, String> request) {
        if (!checkActivity(context) || !isInited() || !checkUserValid()) {
            return;
        }
        IcsExtension.call(context, request);
    }

    /**
     * @param context 当前 Activity。
     * @param opeResultListener {@link OpeResultListener}。
     */
    public static void authenticate(Activity context, OpeResultListener opeResultListener) {
        if (!checkActivity(context) || !isInited() || !checkUserValid()) {
            return;
        }
        if (!checkNotNull(opeResultListener, "authenticate OpeResultListener listener")) {
            return;
        }
        // A fresh AuthFlow runs for each call.
        new AuthFlow().startAuth(context, opeResultListener);
    }

    // Init SDK.
    public static void init(final Activity owner, OperateConfig operateConfig,
                            final OpeResultListener listener) {
        // Only a null config is rejected here; owner and listener go on unchecked.
        if (operateConfig == null) {
            Log.e(AccountManager.TAG, "OperateConfig cannot be null");
            return;
        }
        // The config is stored on OperateCenter before prepare and InitHelper.start, so code
        // reading OperateCenter.getInstance().getConfig(), such as NotchCompat, sees it.
        OperateCenter.getInstance().setConfig(operateConfig);
        getProvider().prepare(owner);
        InitHelper.start(owner, operateConfig, listener);
    }

    private static boolean checkNotNull(Object paramValue, String paramName) {
        final boolean isValid = (paramValue != null);
        if (!isValid) {
            Log.e(AccountManager.TAG, paramName + " cannot be null");
        }
        return isValid;
    }

    private static boolean checkNotEmpty(String paramValue, String paramName) {
        // TextUtils.isEmpty treats both null and a zero-length string as empty.
        final boolean isValid = !TextUtils.isEmpty(paramValue);
        if (!isValid) {
            Log.e(AccountManager.TAG, paramName + " cannot be empty");
        }
        return isValid;
    }
}
