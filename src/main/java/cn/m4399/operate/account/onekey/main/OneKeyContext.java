/*
 * Process-wide entry point for one-key login, held as a lazily created singleton. init stores
 * SdkInfo and preselects a provider from the cached config. login validates its arguments, loads
 * the current config and lets ClientConfigCallback pick a provider and start its page flow, while
 * checkAndLogin runs automatic negotiation over the configured providers through
 * NegotiationResultHandler. The selector's current LoginImpl and loginListener are shared state:
 * ServiceLoginCallback sets the listener, notifyLoginFinished clears it, and applyNegotiation and
 * getLoginError act on the impl selected last. init must run first; otherwise login and
 * checkAndLogin fail with 80103.
 */
package cn.m4399.operate.account.onekey.main;

import android.app.Activity;

import cn.m4399.operate.AccountInfo;
import cn.m4399.operate.AuthPageBuilder;
import cn.m4399.operate.AuthParams;
import cn.m4399.operate.LoginCallback;
import cn.m4399.operate.Md5Utils;
import cn.m4399.operate.OneKeyDialogListener;
import cn.m4399.operate.QuickLoginListener;
import cn.m4399.operate.SdkConfig;
import cn.m4399.operate.SdkInfo;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;

public class OneKeyContext {
    private final String sessionId; // sessionId, serial number, tag to distinguish one login request

    private final ClientConfigLoader taskRunner;
    final LoginImplSelector implSelector; // loginImpl

    private SdkInfo sdkInfo;
    /**
     * Set by ServiceLoginCallback when a page login starts and cleared by notifyLoginFinished.
     */
    QuickLoginListener loginListener;

    private final LoginLabelsProvider negotiator;

    public static OneKeyContext getInstance() {
        return InstanceHolder.instance;
    }

    public synchronized void clearLoginListener() {
        loginListener = null;
    }

    public static OneKeyContext instance() {
        return getInstance();
    }

    public LoginLabelsProvider getNegotiator() {
        return negotiator;
    }

    public LoginLabelsProvider getLabelsProvider() {
        return negotiator;
    }

    public LoginLabelsProvider pageDecorator() {
        return negotiator;
    }

    /**
     * Without a selected impl there is no provider result, so 80103 is returned with empty
     * strings.
     */
    public AuthParams getLoginError() {
        if (implSelector.getImpl() != null) {
            return implSelector.getImpl().getLoginResult();
        }

        return new AuthParams(80103L, "", "");
    }

    /**
     * Requires both that init has stored SdkInfo and that the application Context is available.
     */
    public boolean isInitialized() {
        return sdkInfo != null && AppContextHolder.getContext() != null;
    }

    public LoginImpl getLoginImpl() {
        return implSelector.getImpl();
    }

    public QuickLoginListener getLoginListener() {
        return loginListener;
    }

    public QuickLoginListener listener() {
        return getLoginListener();
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getReportKey() {
        return getSessionId();
    }

    private OneKeyContext() {
        // Computed once per process because the instance is a singleton: the MD5 of the
        // construction time in milliseconds, uppercased.
        sessionId = Md5Utils.md5(String.valueOf(System.currentTimeMillis())).toUpperCase();
        taskRunner = new ClientConfigLoader();
        implSelector = new LoginImplSelector();
        negotiator = new LoginLabelsProvider();
    }

    public void login(final Activity activity,
            final QuickLoginListener listener,
            OneKeyDialogListener dialogListener,
            AuthPageBuilder authPage) {
        if (!checkLoginArgs(activity, listener, dialogListener, authPage)) {
            return;
        }

        // 1. Load client config
        taskRunner.loadCurrentConfig(new ClientConfigCallback(
                this, listener, activity, authPage, dialogListener
        ));
    }

    /**
     * Besides telling the listener, this clears the context's stored listener. For any code other
     * than 80200 or 80201, including success code 0, it also resets the loaded config. A null
     * listener is only logged.
     */
    public static void notifyLoginFinished(QuickLoginListener listener, long error, String reason) {
        if (listener != null) {
            listener.onResult(error, reason, null);
            OneKeyContext context = OneKeyContext.getInstance();
            context.clearLoginListener();
            if (error != 80200L && error != 80201L) {
                // Keep the loaded config only for 80200 and 80201
                context.taskRunner.resetConfig();
            }
        } else {
            Logger.error("OnLoginFinishedListener invalid, maybe disposed, error code: %s", error);
        }
    }

    public static void notifyFailure(QuickLoginListener listener, long error, String reason) {
        notifyLoginFinished(listener, error, reason);
    }

    /**
     * Selection here only prepares a provider: the callback gets just the code and message, and a
     * successful impl stays in the selector for later reuse.
     */
    public void init(SdkConfig sdkConfig, SdkInfo sdkInfo, LoginCallback callback) {
        this.sdkInfo = sdkInfo;
        Logger.debug("====== 1.0 Init SDK: %s, %s, %s", getVersion(), sdkConfig.getAppKey(),
                sdkInfo.getAppId()
        );
        taskRunner.loadCachedConfig(new ResultCallback<ClientConfig>() {
            @Override public void onResult(AlResult<ClientConfig> result) {
                if (result.success()) {
                    implSelector.selectLoginImpl(result.data(), new LoginImplSelector.LoginImplCallback() {
                        @Override public void onResult(long code, String message, LoginImpl impl) {
                            callback.onResult(code, message);
                        }
                    });
                } else {

                    callback.onResult(result.code(), result.message());
                }
            }
        });
    }

    /**
     * Unlike login, this path needs no Activity or auth page and reports through a LoginCallback;
     * the config is recycled before negotiation starts.
     */
    public void checkAndLogin(final LoginCallback callback) {
        if (!isInitialized()) {
            callback.onResult(80103L,
                    ResUtils.getString(ResUtils.getResId("m4399_login_error_not_init")));
            return;
        }

        if (callback == null) {
            Logger.info("OnResultListener invalid, error code: %s", Integer.valueOf(2));
            return;
        }

        taskRunner.loadCurrentConfig(new ResultCallback<ClientConfig>() {
            @Override public void onResult(AlResult<ClientConfig> result) {
                if (result.success()) {
                    ClientConfig config = result.data();
                    config.recycle();
                    tryLoginWithConfig(config, callback);

                } else {
                    callback.onResult(result.code(), result.message());
                }
            }
        });
    }

    /**
     * Package-visible so that NegotiationResultHandler can call it again after moving the config
     * to the next provider.
     */
    final void tryLoginWithConfig(ClientConfig config, LoginCallback callback) {
        // Select a loginImpl and check negotiation; on failure the handler turns to the next one.
        implSelector.selectLoginImpl(config,
                new NegotiationResultHandler(this, config, callback)
        );
    }

    public void loginWithDefaultNegotiation(final Activity activity,
            final QuickLoginListener listener,
            AuthPageBuilder authPage) {
        // Passing TouchTracker as the dialog listener makes TokenExchanger finish with an error,
        // instead of offering an account list, when the exchange does not return a single valid
        // user.
        login(activity, listener, new TouchTracker(), authPage);
    }

    /**
     * The account chosen from the list is passed to the current impl as its token; with no
     * selected impl, the stored listener is finished with 100002.
     */
    public void applyNegotiation(AccountInfo accountInfo) {
        Logger.trace("======= Account Negotiation: %s", accountInfo);
        if (implSelector.getImpl() == null) {
            notifyLoginFinished(loginListener, 100002L,
                    ResUtils.getString(ResUtils.getResId("m4399_login_error_object_dead")));
            return;
        }

        implSelector.getImpl().setPhone(accountInfo.getToken());
    }

    public String getSdkAppId() {
        return sdkInfo.getAppId();
    }

    public String getClientId() {
        return getSdkAppId();
    }

    public String clientId() {
        return getSdkAppId();
    }

    /**
     * Checks run in a fixed order and stop at the first failure. A null listener is only logged,
     * since there is no one to notify; after that, a missing dialog listener gives 4, an invalid
     * Activity 1, an uninitialized SDK 80103 and a privacy setup error 5, each reported through
     * notifyLoginFinished.
     */
    private boolean checkLoginArgs(final Activity activity,
            QuickLoginListener listener,
            OneKeyDialogListener dialogListener,
            AuthPageBuilder authPage) {
        if (listener == null) {
            Logger.info("OnLoginFinishedListener invalid, error code: %s",
                    Integer.valueOf(2)
            );
            return false;
        }

        if (dialogListener == null) {
            notifyLoginFinished(listener, 4L,
                    ResUtils.getString(ResUtils.getResId("m4399_login_error_invalid_negotiation"))
            );
            return false;
        }

        if (!ActivityChecker.isValid(activity)) {
            notifyLoginFinished(listener, 1L, "'activity invalid: "
                    + "null or is finishing"
            );
            return false;
        }

        if (!isInitialized()) {
            notifyLoginFinished(listener, 80103L,
                    activity.getString(ResUtils.getResId("m4399_login_error_not_init"))
            );
            return false;
        }

        // A non-zero value is the string resource id of the privacy error message sent to the
        // listener.
        int resId = authPage.getPrivacyInfo().checkPrivacyError();
        if (resId != 0) {
            notifyLoginFinished(listener, 5L, activity.getString(resId));
            return false;
        }

        Logger.info("====== 2.0 Login-Check args: OK ======");
        return true;
    }

    public static String getVersion() {
        return "2.5.0+70";
    }

    /**
     * The class loader builds the instance once, on the first getInstance call, without explicit
     * locking.
     */
    private static final class InstanceHolder {
        private static final OneKeyContext instance = new OneKeyContext();
    }
}
