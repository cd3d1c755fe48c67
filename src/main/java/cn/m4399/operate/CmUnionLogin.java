/*
 * Implements one-key login through a third-party auth client. preLogin checks the config and
 * starts a pre-login. login reuses or refreshes that pre-login, then opens the client's auth page
 * and restyles it through activity lifecycle callbacks. On auth success the returned token is
 * kept, the page is closed and the token is exchanged with the config's API through
 * TokenExchanger; on failure the listener is notified and most failures are reported. authClient
 * is only assigned in preLogin, so preLogin must run before login, and setPhone relies on an
 * earlier successful auth.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import cn.m4399.operate.account.onekey.cm.attr.AuthThemeBuilder;
import cn.m4399.operate.account.onekey.main.ApiHostResolver;
import cn.m4399.operate.account.onekey.main.ClientConfig;
import cn.m4399.operate.account.onekey.main.LoginImpl;
import cn.m4399.operate.account.onekey.main.MNC;
import cn.m4399.operate.account.onekey.main.OneKeyContext;
import cn.m4399.operate.account.onekey.main.TokenExchanger;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.component.ActivityLifecycleAdapter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CmUnionLogin implements LoginImpl {
    /**
     * Code the page listener gets when the auth activity starts normally; any other code ends the
     * login.
     */
    public static final String SUCCESS_CODE = "200087";
    /**
     * Request code passed to loginAuth; the pre-login requests use 111 instead.
     */
    private static final int AUTH_REQUEST_CODE = 110;

    // Auth API address from the config, kept for setPhone.
    private String apiUrl;
    /**
     * Assigned only by a successful auth callback; buildParams reads its token, so setPhone
     * depends on a successful auth having happened first.
     */
    private CmAuthResult loginResult;
    private AuthClient authClient;
    /**
     * Holds the pre-login config and state shared by preLogin, checkNegotiation, login and the
     * reset after each auth.
     */
    private final CmUnionPreLogin preLogin;
    /**
     * The token given to the constructor, which getName also returns.
     */
    private final String sessionId;
    /**
     * Created with the session token; its login token is set to the cm id once preLogin passes the
     * config check.
     */
    private final TokenExchanger reporter;

    public CmUnionLogin(String token) {
        sessionId = token;
        preLogin = new CmUnionPreLogin();
        reporter = new TokenExchanger("cmcc", "5.9.3", token);
    }

    /**
     * Pre-login requests also go through this method, so both use the same getInstance call on the
     * application context.
     */
    static AuthClient createAuthClient() {
        return AuthClient.getInstance(AppContextHolder.context());
    }

    @Override
    public AuthParams getLoginResult() {
        // Reports the cached pre-login result's code and detail, not the outcome of the auth
        // itself.
        return preLogin.getAuthConfig();
    }

    @Override
    public String getName() {
        return sessionId;
    }

    @Override
    public void preLogin(ClientConfig config, final LoginCallback callback) {

        // All three config values are required; if any of them is empty, the callback gets code
        // 180 and neither a client nor a pre-login is started.
        if (TextUtils.isEmpty(config.cmId())
                || TextUtils.isEmpty(config.cmKey())
                || TextUtils.isEmpty(config.cmApi())) {
            callback.onResult(180, ResUtils.string(ResUtils.stringId("m4399_login_error_config_miss")));
            return;
        }
        Logger.detail("****** 0 CmUnion version: %s", "quick_login_android_5.9.3");

        // Must be set here, because requestAuth uses this field during login.
        authClient = createAuthClient();

        preLogin.preLogin(config, callback);

        reporter.setLoginToken(config.cmId());
    }

    @Override
    public void checkNegotiation(final LoginCallback callback) {
        // Forwards only the code and message; a pre-login that is already valid answers OK without
        // a new request.
        preLogin.obtainPreLogin(new ResultCallback<PreLoginResult>() {
            @Override
            public void onResult(AlResult<PreLoginResult> r) {
                callback.onResult(r.code(), r.message());
            }
        });
    }

    @Override
    public void login(
            final Activity activity, final ClientConfig config,
            final AuthPageBuilder authPage, final QuickLoginListener listener,
            final OneKeyDialogListener dialogListener) {

        preLogin.obtainPreLogin(new ResultCallback<PreLoginResult>() {
            @Override
            public void onResult(AlResult<PreLoginResult> r) {
                // A failed pre-login ends the login at once without opening the auth page.
                if (r.success()) {
                    apiUrl = config.cmApi();
                    requestAuth(activity,
                            config.cmId(), config.cmKey(), authPage, dialogListener);
                } else {
                    OneKeyContext.notifyLoginFinished(listener, r.code(), r.message());
                }
            }
        });
    }

    private void requestAuth(
            Activity activity, final String appId, String appKey,
            final AuthPageBuilder authPage, final OneKeyDialogListener dialogListener) {
        // Read once up front, so the page listener and the auth callback both notify the same
        // listener.
        final QuickLoginListener loginListener = OneKeyContext.getInstance().getLoginListener();
        // For monitoring that CmUnion is on activity start event.
        authClient.setPageListener(new com.cmic.gen.sdk.view.g() {
            @Override
            public void a(String code, JSONObject data) {
                Logger.debug("====== 3.3 CmUnion activity start result: %s(%s)",
                        code, SUCCESS_CODE);

                // For any other code, the code string is parsed as an int and the text of the data
                // becomes the message.
                if (!code.equals(SUCCESS_CODE)) {
                    OneKeyContext.notifyLoginFinished(loginListener,
                            Integer.parseInt(code), String.valueOf(data));
                }
            }
        });

        Logger.info("====== 3.2 CmUnion use 3rd service...");

        // Registered before loginAuth, so the callbacks are in place when the auth activity is
        // created.
        registerLoginActivityCallbacks(activity, authPage);

        authClient.loginAuth(appId, appKey, new ResultCallback2() {
            @Override
            public void onResult(int code, JSONObject ret) {
                // Success, code and message come from the parsed JSON, not from the int code
                // argument.
                CmAuthResult loginResult = CmAuthResult.parse(ret);

                Logger.debug("====== 3.3 CmUnion callback: %s", loginResult.isSuccess());
                Logger.detail("****** 3.3 CmUnion callback: %s, %s", code, ret);

                if (loginResult.isSuccess()) {
                    // Stored before the exchange, because buildParams reads its token.
                    CmUnionLogin.this.loginResult = loginResult;

                    authClient.closeAuthPage();
                    // A copy of the page params is filled with the auth fields and an empty
                    // username, and both listeners receive the outcome of the exchange.
                    reporter.exchangeToken(
                            apiUrl, buildParams("", new HashMap<>(authPage.params())),
                            loginListener, dialogListener);
                } else {
                    // Codes 80200 and 80201 close the auth page and are not reported.
                    boolean redo = loginResult.code == 80200 || loginResult.code == 80201;
                    // Besides 80200 and 80201, the result itself can ask for the page to be
                    // closed; other failures leave the page open.
                    if (redo || loginResult.shouldCloseAuthPage()) {
                        authClient.closeAuthPage();
                    }
                    if (!redo) {
                        reportFailure(loginResult.code, loginResult, appId);
                    }
                    // Every failure, including 80200 and 80201, still reaches the listener with
                    // the parsed code and message.
                    OneKeyContext.notifyLoginFinished(loginListener,
                            loginResult.code, loginResult.message);
                }

                // Runs after both success and failure: it replaces the cached pre-login result
                // with a new one and starts a fresh pre-login request.
                preLogin.resetToken();
            }
        }, AUTH_REQUEST_CODE);
    }

    /**
     * Applies the customized UI to the authorize page of the 3rd service when it is created, and
     * unregisters itself when an activity is destroyed.
     *
     * @param activity Login activity that the negotiation is requiring from the 3rd service.
     * @param authPage Customized UI data.
     */
    private void registerLoginActivityCallbacks(
            final Activity activity, final AuthPageBuilder authPage) {
        // Convert to customized UI of 3rd service.

        activity.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            // Matches the third-party auth activity by its exact class name; every other activity
            // is ignored.
            private boolean isAuthActivity(Activity act) {
                return act.getClass().getName().equals("com.cmic.gen.sdk.view.GenLoginAuthActivity");
            }

            // Builds a theme from authPage for the auth activity and hands it to the client before
            // the page shows.
            private void hookAuthActivity(Activity authActivity) {
                if (!isAuthActivity(authActivity)) {
                    return;
                }

                AuthThemeBuilder converter = new AuthThemeBuilder();
                converter.setPage(authPage);
                com.cmic.gen.sdk.view.a.b themeBuilder =
                        converter.createBuilder(authActivity, authPage);
                authClient.setThemeConfig(themeBuilder.a());
            }

            @Override
            public void onActivityPreCreated(Activity act, Bundle savedState) {
                Logger.trace("---- onActivityPreCreated  ----");

                // onActivityPreCreated is only called on Android API 29 and later, so
                // onActivityCreated covers older versions; on newer versions the theme is built
                // twice.
                hookAuthActivity(act);
            }

            @Override
            public void onActivityCreated(Activity act, Bundle savedState) {
                Logger.trace("++++ onActivityCreated  ++++");

                hookAuthActivity(act);
            }

            @Override
            public void onActivityResumed(Activity act) {
                if (!isAuthActivity(act)) {
                    return;
                }

                // Attaches the negotiator each time the auth activity resumes.
                OneKeyContext.getInstance().getNegotiator().attach(act);
            }

            // Any destroyed activity, not only the auth page, unregisters these callbacks.
            @Override
            public void onActivityDestroyed(Activity act) {
                // Release it.
                act.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        });
    }

    private void reportFailure(int code, CmAuthResult result, String appId) {
        // Reports a failed auth with action 3rd_login, the parsed result attached, the operator
        // value from MNC and the app id.
        ErrorReportRequest.reportErrors(new ErrorReportBuilder()
                .action("3rd_login")
                .result(new AlResult<>(code, false, "cm union login failure", result))
                .sdk("cmcc", "3.8.12", MNC.value(), appId)
                .build());
    }

    @Override
    public void setPhone(String phone) {
        // Sends a fresh map with the phone as username, built from the last successful auth token
        // and the stored apiUrl; the outcome goes to the context's login listener.
        Map<String, String> body = new HashMap<>();
        reporter.exchangeMultiToken(apiUrl, buildParams(phone, body),
                OneKeyContext.getInstance().getLoginListener());
    }

    /**
     * Fills data in place and returns the same map; the sign covers the token, client id, package
     * name, service type and phone, in that order.
     */
    private Map<String, String> buildParams(String phone, Map<String, String> data) {
        data.put("accessToken", loginResult.token);
        String appId = OneKeyContext.getInstance().getSdkAppId();
        data.put("clientId", appId);
        String packageName = ApiHostResolver.currentPackageName();
        data.put("packageName", packageName);
        String mnType = MNC.mnType();
        data.put("service", mnType);
        data.put("username", phone);
        data.put("sign", ApiHostResolver.sign(
                new String[]{loginResult.token, appId, packageName, mnType, phone}));
        return data;
    }

    @Override
    public boolean isSupported() {
        // Always reports support, whatever the config or network state.
        return true;
    }
}
