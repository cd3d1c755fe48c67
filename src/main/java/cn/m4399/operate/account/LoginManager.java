/*
 * A process-wide singleton that coordinates every login entry point. loginOrShow handles a first
 * login, loginWithDialog and loginWithAgreement switch accounts, and loginWithModel logs in a
 * known UserModel. Each entry resets shared fields, then chooses one of three routes: the relay
 * activity with GameBoxFragment, the one key panel through QuickLoginFlow, or the login web page.
 * The routes meet in handleOauth and onLoginSuccess, which save the user and start the login
 * session. Depending on the session result, bindPhoneAndFinish runs phone binding and the
 * agreement check, then notifyResult delivers the stored result once and notifies Observable
 * observers. All state lives on the singleton, so a new login started before the last one ends
 * overwrites its callback.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateFacade;
import cn.m4399.operate.User;
import cn.m4399.operate.AppDownloader;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.OperateInitializer;
import cn.m4399.operate.PrefsStore;
import cn.m4399.operate.LoginEvents;
import cn.m4399.operate.account.notice.NoticeManager;
import cn.m4399.operate.component.BannerPopup;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AccountNavigator;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.HtmlFragment;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.network.NetworkClient2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Observable;

/**
 * Main module: login
 * <p>
 * Login & Quick Login
 */
class LoginManager extends Observable {
    private static final String LABEL_INDEX_URL =
            "https://api.example/openapiv2/label-index.html";
    /**
     * Preference key for quick login. It counts as enabled while unset, and disableQuickLogin
     * writes false.
     */
    private static final String QUICK_LOGIN_KEY = "Login.KEY_USE_QUICK_LOGIN";
    private final static LoginManager INSTANCE = new LoginManager();

    /**
     * Receives one result per login: notifyResult clears it after calling it, and later results
     * only log a warning.
     */
    private ResultCallback<UserModel> loginCallback;
    /**
     * Held weakly so the singleton does not keep a closed activity alive. bindPhoneAndFinish and
     * checkAgreementThen read it later, when get() may return null.
     */
    private WeakReference<Activity> activityRef;
    private ResultCallback<Void> finishCallback;
    /**
     * Set to an OK result by onLoginSuccess. bindPhoneAndFinish delivers it only after phone
     * binding and the agreement check succeed.
     */
    private AlResult<UserModel> lastResult;
    /**
     * bindPhoneAndFinish calls onSwitchUserAccountFinished only for 21 to 25. For example, 22
     * passes true, 21 passes false, and 20 skips the call.
     */
    private int actionType;
    private int titleResId;
    /**
     * Set by notifyResult once a result is delivered. bindPhoneAndFinish does nothing while it is
     * true, and each entry point resets it.
     */
    private boolean finished;
    /**
     * The user logged in when a switch started (loginWithDialog, loginWithAgreement), whose logout
     * bindPhoneAndFinish reports once the new user is in; null for a plain login.
     */
    private UserModel switchedFrom;

    static LoginManager getInstance() {
        return INSTANCE;
    }

    // Lets the one key login callbacks close the progress dialog
    static void closeDialog(LoginManager manager, Activity activity, Dialog dialog) {
        manager.dismissDialog(activity, dialog);
    }

    /**
     * Logs in through GameBox, one key login or the login web page.
     *
     * @param activity that want to login with
     */
    void loginOrShow(final Activity activity, int actionType,
                     ResultCallback<UserModel> callback) {
        // All shared fields are reset before the async request, so replies from this request act
        // on this login's callback and activity.
        finished = false;
        activityRef = new WeakReference<>(activity);
        this.actionType = actionType;
        switchedFrom = null;
        finishCallback = null;
        titleResId = ResUtils.stringId("m4399_ope_account_login");
        this.loginCallback = callback;

        // Show progress indicator while requesting oauth.
        final Dialog loading = ProgressDialog.show(activity,
                ResUtils.stringId("m4399_ope_loading"));
        final OauthRequester requester = new OauthRequester();
        // Oauth
        requester.fetchOauthInfo(true, new ResultCallback<OauthModel>() {
            @Override
            public void onResult(final AlResult<OauthModel> result) {
                if (!result.success()) {
                    notifyResult(new AlResult<UserModel>(result));
                    dismissDialog(activity, loading);
                    return;
                }
                final OauthModel oauth = result.data();
                // Handle oauth-ed user model.
                if (oauth.userValid()) {
                    handleOauth(new AlResult<OauthModel>(
                            20,
                            result.success(), result.message(),
                            result.data()));
                    dismissDialog(activity, loading);
                    return;
                }

                // Required relay: if the app is installed the relay activity opens, otherwise a
                // download prompt is shown and no result reaches the callback from here. In both
                // cases the loading dialog closes now.
                if (AccountManager.getInstance().config().gameBox.required) {
                    if (ActivityChecker.hasGameBox()) {
                        startGameBoxAction(activity,
                                "com.m4399.gamecenter.action.OAUTH");
                    } else {
                        new AppDownloader()
                                .show(activity, AppDownloader.tips().forLogin, false);
                    }
                    dismissDialog(activity, loading);
                    return;
                }

                // Check gameBox relay setting
                if (ActivityChecker.hasGameBox() && AccountManager.getInstance().config().gameBox.preferred) {
                    startGameBoxAction(activity,
                            "com.m4399.gamecenter.action.OAUTH");
                    dismissDialog(activity, loading);
                    return;
                }

                if (shouldUseQuickLogin()) {
                    showOnekeyLogin(activity, loading, requester, oauth);
                } else {
                    // Open web login page
                    loadWebPage(activity, loading, oauth
                            .webMainUrl, oauth.webBackupUrl, requester);
                }
            }
        });
    }

    /**
     * Example: a stored type of "phone" or "quick" returns true even after disableQuickLogin. The
     * default type falls through to QUICK_LOGIN_KEY, which stays true until disableQuickLogin
     * writes false.
     */
    boolean shouldUseQuickLogin() {
        String type = PrefsStore.getString(
                "key_login_type", "4399");
        if ("phone".equals(type)
                || "quick".equals(type)) {
            return true;
        }
        return PrefsStore.getBoolean(QUICK_LOGIN_KEY, true);
    }

    /**
     * Opens OperateActivity with a translucent theme hosting GameBoxFragment, passing the action
     * under GameBoxLogin.ACTION_OAUTH_KEY for the fragment to read.
     */
    private void startGameBoxAction(Activity activity, String action) {
        AbsActivity.builder(activity, OperateActivity.class)
                .fragment(GameBoxFragment.class)
                .extra(GameBoxLogin.ACTION_OAUTH_KEY, action)
                .theme(ResUtils.styleId("m4399.Operate.Theme.Activity.Translucent"))
                .start();
    }

    /**
     * Sends the device, the current user's state and a fixed window key. The reply is parsed as
     * InterceptInfoData and given to the caller's callback.
     */
    void requestAgreement(ResultCallback<InterceptInfoData> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device", AccountManager.getInstance().device());
        params.put("state", AccountManager.getInstance().user().state);
        params.put("key", "sdk_login_window");
        NetworkClient2.newRequest().url(LABEL_INDEX_URL).params(params)
                .execute(InterceptInfoData.class, callback);
    }

    /**
     * Without an OauthModel, the failure is delivered with an empty UserModel and its own code.
     * For example, a code 18 cancel from GameBoxLogin reaches the caller as 18 with success false.
     * An invalid user first logs out the current user. A valid one continues to onLoginSuccess.
     */
    void handleOauth(AlResult<OauthModel> result) {
        OauthModel oauth = result.data();
        if (oauth == null) {
            notifyResult(new AlResult<UserModel>(result, new UserModel()));
            return;
        }
        if (!oauth.userModel.isValid()) {
            AccountLogout.logout(AccountManager.getInstance().user(), false);
            notifyResult(new AlResult<UserModel>(result, new UserModel()));
            return;
        }
        onLoginSuccess(oauth);
    }

    // Offers phone binding, then delivers the pending login result.
    void bindPhoneAndFinish() {
        // Stops a second call after a result has been delivered from binding the phone and
        // delivering again.
        if (finished) {
            return;
        }

        // Bind phone
        LoginBindPhone.show(activityRef.get(), new ResultCallback<Void>() {
            @Override
            public void onResult(AlResult<Void> result) {
                // Only a successful phone step with code 0 continues. Any other outcome leaves
                // lastResult undelivered and loginCallback still set.
                if (result.success() && result.code() == 0) {
                    checkAgreementThen(new ResultCallback<Void>() {
                        @Override
                        public void onResult(AlResult<Void> result) {
                            if (result.success()) {
                                final UserModel user = AccountManager.getInstance()
                                        .user();
                                // The new user is reported to the initializer before the logout of
                                // the switched-from account.
                                OperateInitializer.onUserChanged(user.isValid(), user.toUser());
                                // A switch reports the logout of the account it started from.
                                if (switchedFrom != null) {
                                    AccountLogout.logout(switchedFrom, false);
                                }

                                if (actionType == 24
                                        || actionType == 22
                                        || actionType == 21
                                        || actionType == 23
                                        || actionType == 25) {
                                    OperateCenter.getInstance().getOnInitGlobalListener()
                                            .onSwitchUserAccountFinished(actionType == 22, user.toUser());
                                }

                                // After the user center refresh, notifyResult sets finished, so
                                // any later bindPhoneAndFinish call returns at its first check.
                                AccountManager.getInstance().userCenter().refresh();
                                notifyResult(lastResult);
                                showGreeting(user);
                                // show notification
                                NoticeManager.getInstance().showPending();
                            }
                        }
                    });
                }
            }
        });
    }

    // Show panel of one key login
    private void showOnekeyLogin(final Activity activity, final Dialog loading,
                                 final OauthRequester requester, final OauthModel oauth) {
        // Resets the delivered flag, since this flow can start from loginWithDialog after an earlier
        // result.
        finished = false;
        // ThirdLoginCheckCallback carries this manager, the flow, the activity, the loading
        // dialog, the oauth data and the requester. Its callbacks close the dialog through
        // closeDialog.
        final QuickLoginFlow onekey = new QuickLoginFlow();
        onekey.checkThirdLoginEnabled(new ThirdLoginCheckCallback(this,
                onekey, activity, loading, oauth, requester));
    }

    /**
     * If the stored activity is gone or invalid, the callback never runs, and the login result is
     * never delivered.
     */
    private void checkAgreementThen(ResultCallback<Void> callback) {
        Activity activity = activityRef.get();
        if (ActivityChecker.isValid(activity)) {
            OperateFacade.getInstance().checkAgreement(activity, callback);
        }
    }

    /**
     * Opens the login web page.
     *
     * @param activity Activity to open the page from
     * @param url The url to show
     */
    final void openLoginWeb(Activity activity, String url) {
        // The page title comes from titleResId, as set by the most recent entry point: login or
        // switch.
        HtmlFragment.builder()
                .fragment(LoginWebFragment.class)
                .title(titleResId).url(url)
                .show(activity, OperateActivity.class);
    }

    void disableQuickLogin() {
        PrefsStore.putBoolean(QUICK_LOGIN_KEY, false);
    }

    /**
     * Switch new account for user.
     *
     * @param activity that want to login with
     */
    void loginWithDialog(final Activity activity, int actionType,
                         ResultCallback<UserModel> callback) {
        finished = false;
        activityRef = new WeakReference<>(activity);
        this.actionType = actionType;
        // Captures the current user before switching. bindPhoneAndFinish reports this user's
        // logout only after the new user succeeds.
        switchedFrom = AccountManager.getInstance().user();
        titleResId = ResUtils.stringId("m4399_ope_account_switch");
        this.loginCallback = callback;
        finishCallback = null;

        // Unlike loginOrShow, the relay check happens before any oauth request, and these routes
        // show no loading dialog.
        if (AccountManager.getInstance().config().gameBox.required) {
            if (ActivityChecker.hasGameBox()) {
                startGameBoxAction(activity,
                        "com.m4399.gamecenter.action.SWITCH_USER");
            } else {
                new AppDownloader()
                        .show(activity, AppDownloader.tips().forSwitch, false);
            }
            return;
        }

        // Check gameBox relay setting
        if (ActivityChecker.hasGameBox() && AccountManager.getInstance().config().gameBox.preferred) {
            startGameBoxAction(activity,
                    "com.m4399.gamecenter.action.SWITCH_USER");
            return;
        }

        // Show progress indicator while requesting oauth.
        final Dialog loading = ProgressDialog.show(activity,
                ResUtils.stringId("m4399_ope_loading"));
        final OauthRequester requester = new OauthRequester();
        // Oauth
        requester.fetchOauthInfo(false, new ResultCallback<OauthModel>() {
            @Override
            public void onResult(AlResult<OauthModel> result) {
                // Oauth failed.
                if (!result.success()) {
                    notifyResult(new AlResult<UserModel>(result));
                    dismissDialog(activity, loading);
                    return;
                }

                final OauthModel oauth = result.data();
                if (shouldUseQuickLogin()) {
                    // First support one key login
                    showOnekeyLogin(activity, loading, requester, oauth);
                } else {
                    // Open web login page
                    loadWebPage(activity, loading, oauth
                            .webMainUrl, oauth.webBackupUrl, requester);
                }
            }
        });
    }

    // Switch new account for user, reporting to finishCallback as well.
    void loginWithAgreement(final Activity activity, int actionType,
                            ResultCallback<UserModel> callback, ResultCallback<Void> finishCallback) {
        finished = false;
        activityRef = new WeakReference<>(activity);
        this.actionType = actionType;
        switchedFrom = AccountManager.getInstance().user();
        titleResId = ResUtils.stringId("m4399_ope_account_switch");
        this.loginCallback = callback;
        // Kept on the singleton until the next login entry point replaces or clears it.
        this.finishCallback = finishCallback;

        if (AccountManager.getInstance().config().gameBox.required) {
            if (ActivityChecker.hasGameBox()) {
                startGameBoxAction(activity,
                        "com.m4399.gamecenter.action.SWITCH_USER");
            } else {
                new AppDownloader()
                        .show(activity, AppDownloader.tips().forSwitch, false);
            }
            return;
        }

        // Check gameBox relay setting
        if (ActivityChecker.hasGameBox() && AccountManager.getInstance().config().gameBox.preferred) {
            startGameBoxAction(activity,
                    "com.m4399.gamecenter.action.SWITCH_USER");
            return;
        }
        // Show progress indicator while requesting oauth.
        final Dialog loading = ProgressDialog.show(activity,
                ResUtils.stringId("m4399_ope_loading"));
        final OauthRequester requester = new OauthRequester();
        // Oauth
        requester.fetchOauthInfo(false, new ResultCallback<OauthModel>() {
            @Override
            public void onResult(AlResult<OauthModel> result) {
                // Oauth failed.
                if (!result.success()) {
                    notifyResult(new AlResult<UserModel>(result));
                    dismissDialog(activity, loading);
                    return;
                }

                final OauthModel oauth = result.data();
                if (shouldUseQuickLogin()) {
                    // First support one key login
                    showOnekeyLogin(activity, loading, requester, oauth);
                } else {
                    // Open web login page
                    loadWebPage(activity, loading, oauth
                            .webMainUrl, oauth.webBackupUrl, requester);
                }
            }
        });
    }

    /**
     * Login with a known UserModel, gated by the agreement check instead of phone binding.
     */
    void loginWithModel(final Activity activity, UserModel u,
                       int actionType, ResultCallback<UserModel> callback) {
        finished = false;
        activityRef = new WeakReference<>(activity);

        // An invalid model is answered straight to this callback with BAD. This skips
        // notifyResult, so observers are not notified, and the earlier loginCallback and
        // actionType stay in place.
        if (!u.isValid()) {
            callback.onResult(new AlResult<>(AlResult.BAD, u));
            return;
        }

        this.actionType = actionType;
        switchedFrom = null;
        finishCallback = null;
        this.loginCallback = callback;

        // Oauth
        new OauthRequester()
                .requestOauth(u, new ResultCallback<OauthModel>() {
            @Override
            public void onResult(AlResult<OauthModel> result) {
                final OauthModel oauth = result.data();
                // A missing or invalid oauth user logs out whoever is current, with true here
                // unlike the false used in handleOauth. It then delivers a failure with an empty
                // UserModel.
                if (oauth == null || !oauth.userModel.isValid()) {
                    final UserModel kickedOut = AccountManager.getInstance().user();
                    AccountLogout.logout(kickedOut, true);
                    notifyResult(new AlResult<UserModel>(result, new UserModel()));
                    return;
                }

                // Only an accepted agreement logs in. Code 5 goes to handleRejected. Any other
                // refusal clears the user, logs out the oauth user and starts the intercept flow.
                // Neither refusal path calls the login callback.
                AgreementManager.checkAgreement(activity,
                        new ResultCallback<Void>() {
                            @Override
                            public void onResult(AlResult<Void> result) {
                                if (result.success()) {
                                    onLoginSuccess(oauth);
                                } else {
                                    if (result.code() == 5) {
                                        AccountNavigator.handleRejected(AccountManager.getInstance().gameContext());
                                    } else {
                                        OperateInitializer.onUserChanged(false, new User());
                                        AccountLogout.logout(oauth.userModel, true);
                                        LoginIntercept.intercept(AccountManager.getInstance().gameContext());
                                    }
                                }
                            }
                        });
            }
        });
    }

    /**
     * Order: store an OK lastResult, save the user, retry the agreement, fire login events, then
     * start the session. The session reply decides whether bindPhoneAndFinish runs and whether
     * finishCallback hears OK.
     */
    private void onLoginSuccess(OauthModel oauth) {
        final UserModel user = oauth.userModel;
        this.lastResult = new AlResult<>(AlResult.OK, oauth.userModel);
        // Store
        saveUser(user);
        AgreementManager.retryAgreeIfNeeded();
        LoginEvents.onLogin();
        AccountManager.getInstance().loginSession().setPending(false);
        AccountManager.getInstance().loginSession().start(user, new ResultCallback<LoginResult>() {
            @Override
            public void onResult(AlResult<LoginResult> result) {
                // A failed session start only shows a toast. The login callback is not called and
                // stays set.
                if (AccountChecks.isLoginFailed(result)) {
                    ToastUtils.showText(result.message());
                    return;
                }

                if (AccountChecks.isPendingCode(result)) {
                    // With a session model present, phone binding is skipped here, yet
                    // finishCallback is still told OK.
                    if (!AccountChecks.hasSessionModel(result)) {
                        bindPhoneAndFinish();
                    }
                    if (finishCallback != null) {
                        finishCallback.onResult(AlResult.OK);
                    }
                } else if (finishCallback != null
                        && AccountChecks.isVerifyRequired(result)) {
                    finishCallback.onResult(AlResult.OK);
                }
            }
        });
    }

    // Save user model
    private void saveUser(UserModel user) {
        // The user is set on AccountManager before the name goes into the history, where
        // AccountHistory keeps it first among at most five names.
        AccountManager.getInstance().setUser(user);
        // Remember the account name in the history
        AccountHistory.saveAccount(user.name);
    }

    // Central distribution login results
    private void notifyResult(AlResult<UserModel> result) {
        // Returns before setting finished, so with no callback no observer is notified either.
        if (loginCallback == null) {
            Logger.warn("WARNING: Login callback is NULL!");
            return;
        }

        // Set before the callback runs, so a bindPhoneAndFinish call during delivery returns
        // early.
        finished = true;
        final UserModel user = result.data();

        int errorCode;
        // Codes 0, 200 and 100 become 16. The listed codes pass through unchanged. Anything else
        // becomes 25. For example, 18 stays 18 and 404 becomes 25.
        switch (result.code()) {
            case 0:
            case 200:
            case 100:
                errorCode = 16;
                break;
            case 22:
            case 18:
            case 20:
            case 23:
            case 26:
            case 607:
            case 608:
                errorCode = result.code();
                break;
            default:
                errorCode = 25;
                break;
        }

        // Cleared before the call, so a notifyResult reached from inside the callback finds null
        // and only warns.
        final ResultCallback<UserModel> callback = loginCallback;
        loginCallback = null;
        // A 607 or 608 result is always delivered as a failure, even when the incoming result
        // reports success.
        callback.onResult(new AlResult<>(
                errorCode,
                errorCode != 607
                        && errorCode != 608
                        && result.success(),
                result.message(), user));
        // Notify
        setChanged();
        // Observable only notifies after setChanged, which is why it is called just before this.
        // Observers get the same user object the callback got.
        notifyObservers(user);
    }

    // Load login web page or backup.
    final void loadWebPage(final Activity activity, final Dialog loading, final String main,
                           final String backup, OauthRequester requester) {
        // validateMainOrBackup yields the URL to open, or a failure that is delivered as the login
        // result. The loading dialog is dismissed in both cases.
        requester.validateMainOrBackup(main, backup, new ResultCallback<String>() {
            @Override
            public void onResult(AlResult<String> result) {
                if (result.success()) {
                    openLoginWeb(activity, result.data());
                } else {
                    notifyResult(new AlResult<UserModel>(result));
                }
                dismissDialog(activity, loading);
            }
        });
    }

    // Dismiss progress dialog
    private void dismissDialog(Activity activity, Dialog dialog) {
        // Dismissing is skipped for an invalid activity. Any exception from dismiss is printed and
        // swallowed, so cleanup never breaks the login flow.
        if (ActivityChecker.isValid(activity) && dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a greeting banner only when the user has a non-empty greeting. Any failure while
     * inflating or showing it is ignored.
     */
    private void showGreeting(UserModel user) {
        try {
            final TextView banner = (TextView) AppContextHolder
                    .inflate(ResUtils.layoutId("m4399_ope_banner_login_greeting"));

            if (!TextUtils.isEmpty(user.greeting)) {
                // Show welcome message for users.
                banner.setText(user.greeting);
                // Left-align the greeting when it wraps
                ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself, so the line check runs on the first draw
                        // only.
                        banner.getViewTreeObserver().removeOnPreDrawListener(this);
                        int lines = banner.getLineCount();
                        if (lines > 1) {
                            banner.setGravity(Gravity.LEFT);
                        }
                        // Returning false cancels this draw pass, so a gravity change takes effect
                        // on the next frame.
                        return false;
                    }
                };
                banner.getViewTreeObserver().addOnPreDrawListener(listener);
                final BannerPopup popup =
                        BannerPopup.create()
                                .view(banner)
                                .gravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                                .animationStyle(android.R.style.Animation_Toast)
                                .width(ResUtils.dimenPx(
                                    ResUtils.dimenId("m4399_ope_login_banner_width")))
                                .delay(1000L);

                // The show is posted 1000 ms later and keeps the popup up for 3000 ms. The popup's
                // own delay of 1000 ms is set separately.
                banner.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popup.showFor(3000L);
                    }
                }, 1000L);
            }
        } catch (Throwable ignore) {
        }
    }
}
