/*
 * Requests an authorization code for the signed-in account. It sends the device identifier, the
 * current user's state and the stored login type to a fixed endpoint, then hands the parsed
 * OauthModel or the failure to the caller's callback.
 */
package cn.m4399.operate.extension.person;

import cn.m4399.operate.PrefsStore;
import cn.m4399.operate.account.OauthModel;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.NetworkClient2;

import java.util.HashMap;
import java.util.Map;

public class OauthRequest {
    private final static String OAUTH_URL = "https://api.platform.example/openapiv2/oauth.html";

    /**
     * 请求授权码
     */
    public static void requestOauth(ResultCallback<OauthModel> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("device", AccountManager.getInstance().getDevice());
        params.put("state", AccountManager.getInstance().getUser().state);
        // Uses "platform" when no login type has been saved in preferences.
        params.put("source", PrefsStore.getString("key_login_type", "platform"));

        NetworkClient2.getInstance()
                        .url(OAUTH_URL)
                        .params(params)
                        .request(OauthModel.class, callback);
    }
}
