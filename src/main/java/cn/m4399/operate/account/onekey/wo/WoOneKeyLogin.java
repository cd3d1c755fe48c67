/*
 * Implements one-key login through the UniAccountHelper SDK as a LoginImpl. preLogin checks the
 * client config, initializes the SDK and fetches a pre-login. login makes sure a valid pre-login
 * exists, stores the auth page config and a WoLoginCallback, then launches WoLoginActivity. The
 * activity reads authConfig and loginCallback back through the getters, and the callback's task
 * uses accessToken, apiUrl, buildParams and requester to exchange the result for a login token.
 * These package-private fields are shared with those classes, so preLogin or login must have run
 * before the activity or setPhone relies on them.
 */
package cn.m4399.operate.account.onekey.wo;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.m4399.operate.AuthPageBuilder;
import cn.m4399.operate.AuthParams;
import cn.m4399.operate.LoginCallback;
import cn.m4399.operate.OneKeyDialogListener;
import cn.m4399.operate.QuickLoginListener;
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

import com.unicom.xiaowo.account.shield.UniAccountHelper;

import java.util.HashMap;
import java.util.Map;

public class WoOneKeyLogin implements LoginImpl {

    /**
     * Timeout passed to the SDK login call for each pre-login request.
     */
    static final int TIMEOUT_MS = 10000;

    /**
     * Only ever set to true, by initSdk; isSupported reports it, so checkNegotiation refuses until
     * preLogin or login has initialized the SDK.
     */
    private boolean initialized;
    final WoPreLoginManager preLoginManager = new WoPreLoginManager();
    /**
     * Set per attempt by startWoLogin and set back to null by WoLoginCallbackTask once that
     * attempt finishes.
     */
    ResultCallback<String> loginCallback;
    AuthPageBuilder authConfig;
    String apiUrl;
    /**
     * Written by WoLoginCallbackTask from the activity's success data, then read by buildParams
     * for the request and its sign.
     */
    String accessToken;
    final TokenExchanger requester = new TokenExchanger("wo",
            "5.2.2", "unicom");

    AuthPageBuilder getAuthConfig() {
        return authConfig;
    }

    ResultCallback<String> getLoginCallback() {
        return loginCallback;
    }

    @Override
    public boolean isSupported() {
        return initialized;
    }

    @Override
    public String getName() {
        return "WoUnicom";
    }

    @Override
    public AuthParams getLoginResult() {
        return preLoginManager.getLoginInfo();
    }

    @Override
    public void preLogin(ClientConfig config, LoginCallback callback) {
        // All three values are required; if any is empty, the callback gets code 180 with a
        // config-missing message and the SDK stays uninitialized.
        if (TextUtils.isEmpty(config.woKey()) ||
                TextUtils.isEmpty(config.woSecret()) ||
                TextUtils.isEmpty(config.woApi())) {
            callback.onResult(180L, ResUtils.getString(
                    ResUtils.string("m4399_login_error_config_miss")));
            return;
        }
        // The SDK must be initialized before the pre-login request, which goes through the same
        // SDK singleton.
        initSdk(config);

        preLoginManager.preLogin(config.woKey(), callback);
        // woKey also serves as the token exchanger's login token.
        requester.setLoginToken(config.woKey());
    }

    @Override
    public void checkNegotiation(final LoginCallback callback) {
        if (!isSupported()) {
            callback.onResult(80103L,
                    ResUtils.getString(ResUtils.string("m4399_login_error_not_init")));
            return;
        }

        // Reuses a still-valid pre-login or fetches a new one, and forwards only its code and
        // message.
        preLoginManager.ensurePreLogin(new ResultCallback<WoPreLoginStatus>() {
            @Override
            public void onResult(AlResult<WoPreLoginStatus> result) {
                callback.onResult(result.code(), result.message());
            }
        });
    }

    @Override
    public void login(final Activity activity, final ClientConfig config,
                      final AuthPageBuilder authPage,
                      final QuickLoginListener listener,
                      final OneKeyDialogListener dialogListener) {
        // Initializes lazily when login is called without an earlier preLogin.
        if (!initialized) {
            initSdk(config);
            requester.setLoginToken(config.woKey());
            Logger.debug("====== 3.1 Login-Wo: 3rd service OK: %s", initialized);
        }

        preLoginManager.ensurePreLogin(new ResultCallback<WoPreLoginStatus>() {
            @Override
            public void onResult(AlResult<WoPreLoginStatus> result) {
                if (result.success()) {
                    // Save the api url of exchanging token
                    apiUrl = config.woApi();
                    startWoLogin(activity, authPage, dialogListener);
                } else {
                    OneKeyContext.notifyLoginFinished(listener, result.code(),
                            result.message());
                }
            }
        });
    }

    @Override
    public void setPhone(String phone) {
        // Sends a signed request with the phone as username and no extra parameters to the apiUrl
        // saved at the last successful login.
        final Map<String, String> params = buildParams(phone, new HashMap<String, String>());
        requester.exchangeMultiToken(apiUrl, params,
                OneKeyContext.getInstance().getLoginListener()
        );
    }

    /**
     * Fills params in place and returns the same map. The sign covers accessToken, clientId,
     * packageName, service and username in that order; the callback task passes an empty phone.
     */
    Map<String, String> buildParams(String phone, Map<String, String> params) {
        // Add the keys and values which are required then sign the original data
        params.put("accessToken", accessToken);
        final String sdkLoginToken = OneKeyContext.getInstance().getSdkAppId();
        params.put("clientId", sdkLoginToken);
        final String packageName = ApiHostResolver.currentPackageName();
        params.put("packageName", packageName);
        final String mnType = MNC.mnType();
        params.put("service", mnType);

        // May include username
        params.put("username", phone);

        final String sign = ApiHostResolver.buildSign(new String[]{accessToken, sdkLoginToken,
                packageName, mnType, phone});
        params.put("sign", sign);

        return params;
    }

    private void initSdk(ClientConfig config) {
        sdk().init(AppContextHolder.getContext(), config.woKey(), config.woSecret());
        initialized = true;

        Logger.debug("====== 1.2 Init 3rd service: %s, %s ", getName(), isSupported());
    }

    private void startWoLogin(Activity activity,
                              AuthPageBuilder authPage,
                              OneKeyDialogListener dialogListener) {
        // A null builder falls back to defaults, so the activity always has a config for its
        // layout and animations.
        authConfig = authPage != null ? authPage : new AuthPageBuilder();
        loginCallback = new WoLoginCallback(this, activity,
                OneKeyContext.getInstance().getLoginListener(), dialogListener);

        Logger.info("====== 3.2 Login-Wo start activity...");

        MNC.showP3rdAndMNC(activity, ResUtils.string("m4399_login_3rd_wo"));

        // Launch unicom auth activity, see `WoLoginActivity`.
        final Intent intent = new Intent(activity, WoLoginActivity.class);
        // Empty strings are passed when there is no pre-login status; the activity then shows its
        // default masked-number label.
        intent.putExtra(WoLoginActivity.desensitisedPhoneNoKey, preLoginManager.getPhoneNo());
        intent.putExtra(WoLoginActivity.desensitisedAccessCodeKey, preLoginManager.getAccessCode());
        activity.startActivity(intent);
        // Apply the configured transition animation
        activity.overridePendingTransition(authConfig.getStartEnterAnim(), authConfig.getStartExitAnim());
    }

    /**
     * Every SDK call in these classes goes through this shared singleton.
     */
    static UniAccountHelper sdk() {
        return UniAccountHelper.getInstance();
    }
}
