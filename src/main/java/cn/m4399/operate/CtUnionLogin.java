/*
 * Runs one-key login through the CtAuth SDK. preLogin or login sets the app key and initializes
 * the SDK, and sessionHelper fetches session data. A successful fetch opens the SDK's
 * authorization page, whose result is parsed into an AuthResult and kept in authResult. Its codes
 * are then signed and sent through onekeyRequest for exchange, and setPhone reuses that stored
 * result with a phone number. A lifecycle hook decorates the SDK's activity each time it resumes,
 * and failures go to the listener through OneKeyContext, most page failures also being sent as
 * error reports.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.CheckBox;

import cn.com.chinatelecom.account.sdk.AuthViewConfig;
import cn.com.chinatelecom.account.sdk.CtAuth;
import cn.com.chinatelecom.account.sdk.ResultListener;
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

public class CtUnionLogin implements LoginImpl {
    /**
     * Sends the signed authorization parameters for exchange; its app key is set in preLogin or in
     * the lazy init inside login.
     */
    private final TokenExchanger onekeyRequest;
    private final String channelId;
    private final TokenManager sessionHelper;

    /**
     * Set only by a successful page callback and read by buildAuthParams, so setPhone needs a
     * prior successful authorization.
     */
    private AuthResult authResult;
    private String appKey;
    /**
     * Copied from config.ctApi() only after a successful session fetch in login, and used as the
     * target of both exchanges.
     */
    private String apiUrl;
    /**
     * Set by initSdk; isSupported returns it, and login uses it to decide whether to initialize
     * lazily.
     */
    private boolean initialized;
    /**
     * Kept so the previous lifecycle hook can be unregistered before a new one is added.
     */
    private ActivityLifecycleAdapter authHook;

    public CtUnionLogin(String channel) {
        channelId = channel;
        this.sessionHelper = new TokenManager();
        onekeyRequest = new TokenExchanger("tianyi", "3.8.12", channel);
    }

    @Override
    public AuthParams getLoginResult() {
        return sessionHelper.result();
    }

    @Override
    public String getName() {
        return channelId;
    }

    @Override
    public boolean isSupported() {
        return initialized;
    }

    @Override
    public void preLogin(final ClientConfig config, final LoginCallback callback) {
        // All three config values are needed; if any is empty the callback gets code 180 and
        // nothing is initialized, so isSupported stays false.
        if (TextUtils.isEmpty(config.ctKey())
                || TextUtils.isEmpty(config.ctSecret())
                || TextUtils.isEmpty(config.ctApi())) {
            callback.onComplete(
                    180L, ResUtils.text(ResUtils.string("m4399_login_error_config_miss"))
            );
            return;
        }
        this.appKey = config.ctKey();
        initSdk(config);
        sessionHelper.init(appKey, callback);
        onekeyRequest.setAppKey(appKey);
    }

    private void initSdk(ClientConfig config) {
        CtAuth.getInstance().init(AppContextHolder.context(),
                appKey, config.ctSecret(),
                AppContextHolder.options().ctAuthOption);
        initialized = true;
        Logger.debug(
                "====== 1.2 Init 3rd service: %s ======", getName() + ", " + isSupported());
    }

    @Override
    public void checkNegotiation(final LoginCallback callback) {
        // Without initialization the session isn't fetched and code 80103 is reported; otherwise
        // the fetch result's code and message go straight to the callback.
        if (isSupported()) {
            sessionHelper.fetch(new ResultCallback<AuthData>() {
                @Override
                public void onResult(AlResult<AuthData> result) {
                    callback.onComplete(result.code(), result.message());
                }
            });
        } else {
            callback.onComplete(80103L, ResUtils.text(ResUtils.string("m4399_login_error_not_init")));
        }
    }

    @Override
    public void login(final Activity activity,
            final ClientConfig config,
            final AuthPageBuilder authPage,
            final QuickLoginListener listener,
            final OneKeyDialogListener dialogListener) {
        // Covers a login with no successful preLogin: the key comes from the same config and the
        // SDK is initialized here before the fetch.
        if (!initialized) {
            this.appKey = config.ctKey();
            onekeyRequest.setAppKey(appKey);
            initSdk(config);
            Logger.debug("====== 3.1 CtUnion: 3rd service OK: %s", initialized);
        }
        sessionHelper.fetch(new ResultCallback<AuthData>() {
            @Override
            public void onResult(AlResult<AuthData> result) {
                // Only after a successful session fetch is the API URL stored and the page opened;
                // a failed fetch goes straight to the listener.
                if (result.success()) {
                    apiUrl = config.ctApi();
                    openAuthPage(activity, authPage, dialogListener);
                } else {
                    OneKeyContext.notifyFailure(listener, result.code(), result.message());
                }
            }
        });
    }

    private void openAuthPage(final Activity activity,
            final AuthPageBuilder authPage,
            final OneKeyDialogListener dialogListener) {
        // The exchange and the page failures report to the listener held by OneKeyContext, not to
        // the listener passed to login.
        final QuickLoginListener listener = OneKeyContext.instance().listener();
        final AuthConfigBuilder configBuilder = new AuthConfigBuilder(activity.getLayoutInflater());

        Logger.info("====== 3.2 CtUnion use 3rd service...");
        MNC.showP3rdAndMNC(activity, ResUtils.string("m4399_login_3rd_ct"));
        // The hook is registered before the page opens, so the page's first resume is already
        // decorated.
        hookAuthActivity(activity, authPage);

        AuthViewConfig authViewConfig = configBuilder.buildAuthViewConfig(authPage);
        CtAuth.getInstance().openAuthActivity(activity,
                configBuilder.buildAuthPageConfig(authPage), authViewConfig,
                new ResultListener() {
                    @Override
                    public void onResult(String s) {
                        final AuthResult ctResult = AuthResult.parse(s);
                        Logger.debug("====== 3.3 CtUnion callback: %s", ctResult.isSuccess());
                        Logger.trace("****** 3.3 CtUnion callback: %s", s);
                        if (ctResult.isSuccess()) {
                            CtAuth.getInstance().finishAuthActivity();
                            authResult = ctResult;
                            // The extra params are copied into a new map so that buildAuthParams'
                            // puts never change authPage.extraParams().
                            onekeyRequest.exchange(apiUrl, buildAuthParams("", new HashMap<String, String>(authPage.extraParams())), listener, dialogListener);
                        } else {
                            final int code = ctResult.code();
                            // For codes 80200 and 80201 the page is always closed and no error
                            // report is sent; for any other code it is closed only when
                            // closeOnFailure is set and the page offers no other login way, and a
                            // report is sent. Example: code 80100 with closeOnFailure false keeps
                            // the page open and is reported.
                            boolean stay = code == 80200 || code == 80201;
                            if (stay || authPage.closeOnFailure() && !configBuilder.hasOtherLoginWay) {
                                CtAuth.getInstance().finishAuthActivity();
                            }
                            if (!stay) {
                                reportFailure(code, ctResult);
                            }
                            OneKeyContext.notifyFailure(listener, code, ctResult.message());
                        }
                        // Runs after both success and failure, so the session is released once per
                        // page result.
                        sessionHelper.release();
                    }
                });
    }

    private void hookAuthActivity(final Activity activity, final AuthPageBuilder authPage) {
        // Unregistering the old hook keeps repeated logins from stacking callbacks that would
        // decorate the page more than once.
        if (authHook != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(authHook);
        }
        authHook =
                new ActivityLifecycleAdapter() {
                    @Override
                    public void onActivityResumed(Activity view) {
                        // The SDK's page is matched by its class name; every other resumed
                        // activity is ignored.
                        if (view.getClass().getName().equals(
                                "cn.com.chinatelecom.account.sdk.ui.AuthActivity")) {
                            ExtendViewBinder.bind(view, authPage.extendViews());
                            OneKeyContext.instance().pageDecorator().decorate(view);

                            CheckBox cb = (CheckBox) view.findViewById(
                                    ResUtils.viewId("ct_auth_privacy_checkbox"));
                            // The checkbox may be absent from the layout, so a failed lookup just
                            // skips setting the privacy state.
                            if (cb != null) {
                                cb.setChecked(authPage.privacyChecked());
                            }
                        }
                    }
                };
        activity.getApplication().registerActivityLifecycleCallbacks(authHook);
    }

    private void reportFailure(int code, AuthResult ctResult) {
        // The report carries the code, the parsed result, the SDK name and version, the current
        // MNC value and the app key.
        ErrorReportRequest.reportErrors(
                new ErrorReportBuilder()
                        .type("3rd_login")
                        .result(new AlResult(
                                code, false, "3rd login failure", ctResult))
                        .sdk("tianyi", "3.8.12", MNC.value(), appKey)
                        .build()
        );
    }

    @Override
    public void setPhone(String phone) {
        // Reuses the stored authResult and apiUrl with the phone as username, in a fresh map
        // without the page's extra params.
        onekeyRequest.exchangeWithUser(
                apiUrl,
                buildAuthParams(phone, new HashMap<String, String>()),
                OneKeyContext.instance().listener()
        );
    }

    private Map<String, String> buildAuthParams(String phone, Map<String, String> map) {
        map.put("accessCode", authResult.accessCode);
        map.put("authCode", authResult.authCode);

        final String clientId = OneKeyContext.instance().clientId();
        map.put("clientId", clientId);

        final String packageName = ApiHostResolver.packageName();
        map.put("packageName", packageName);

        String service = MNC.mnType();
        map.put("service", service);

        // The page exchange passes an empty phone, which still fills username and takes part in
        // the signature.
        map.put("username", phone);
        // The signature covers the same six values put in the map, passed in this fixed order.
        final String sign = ApiHostResolver.sign(new String[]{
                authResult.accessCode, authResult.authCode, clientId, packageName, service, phone
        });
        map.put("sign", sign);

        return map;
    }
}
