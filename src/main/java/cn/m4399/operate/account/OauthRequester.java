/*
 * Sends account requests to the oauth endpoint and checks login page addresses, handing results
 * back through ResultCallback. requestOauth and fetchOauthInfo both post the device token to the
 * same endpoint and parse an OauthModel. requestOauth adds the session state and the login type
 * stored under key_login_type, which QuickLoginFlow sets to quick after a one-key login.
 * validateMainOrBackup chains two validateUrl calls, so the backup address is checked only after
 * the main one fails.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.ActivationReport;
import cn.m4399.operate.ErrorReporter;
import cn.m4399.operate.PrefsStore;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.NetworkClient2;

import java.util.HashMap;
import java.util.Map;

class OauthRequester {

    private static final String oauthUrl = "https://m.api.example/openapiv2/oauth.html";

    void requestOauth(UserModel user, ResultCallback<OauthModel> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("device", AccountManager.getInstance().getDeviceToken());
        params.put("state", user.state);
        // Login type saved at the last login.
        params.put("source", PrefsStore.getString("key_login_type", "vendor"));
        // The callback goes straight to the client, so failures here are not reported, unlike in
        // fetchOauthInfo.
        NetworkClient2.api().url(oauthUrl)
                .params(params)
                .request(OauthModel.class, callback);
    }

    /**
     * At most two checks run, one after the other, and the callback is invoked once. It gets the
     * main url, the backup url, or code 23 with a localized error when both fail. Each failed
     * check is reported by validateUrl under its own tag.
     */
    void validateMainOrBackup(final String main, final String backup,
                              final ResultCallback<String> callback) {
        validateUrl("login.web.validate_main", main, new ResultCallback<Void>() {
            @Override
            public void onResult(AlResult<Void> result) {
                if (result.success()) {
                    callback.onResult(new AlResult<>(AlResult.OK, main));
                } else {
                    // Try the backup url when the main one failed.
                    validateUrl("login.web.validate_backup", backup, new ResultCallback<Void>() {
                        @Override
                        public void onResult(AlResult<Void> result) {
                            if (result.success()) {
                                callback.onResult(new AlResult<>(AlResult.OK, backup));
                            } else {
                                callback.onResult(new AlResult<String>(23, false,
                                        ResUtils.getString("m4399_ope_account_url_error")));
                            }
                        }
                    });
                }
            }
        });
    }

    void fetchOauthInfo(boolean keepState, final ResultCallback<OauthModel> callback) {
        // Request params
        final Map<String, String> params = new HashMap<>();
        AccountManager mgr = AccountManager.getInstance();
        params.put("device", mgr.getDeviceToken());
        // Account history is sent as usernames; when keepState is false no state parameter is sent
        // at all.
        params.put("usernames", AccountHistory.getAccounts());
        if (keepState) {
            params.put("state", mgr.getUser().state);
        }
        params.put("top_bar", "1");

        NetworkClient2.api().url(oauthUrl)
                .params(params)
                .request(OauthModel.class, new ResultCallback<OauthModel>() {
                    @Override
                    public void onResult(AlResult<OauthModel> result) {
                        // Failures are reported with the sent params attached, unless they are
                        // network errors. The result is then forwarded unchanged whether or not it
                        // failed, and a null callback is allowed.
                        if (!result.success() && !result.isNetworkError()) {
                            new ErrorReporter()
                                    .tag("login.web.request_url")
                                    .code(result.code())
                                    .message(result.message())
                                    .params(params)
                                    .report();
                        }

                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
    }

    void validateUrl(final String tag, final String url, final ResultCallback<Void> callback) {
        // The parsed body is discarded: the caller only learns OK or BAD, and each failure is
        // first reported with the tag and url.
        NetworkClient2.plain().url(url).request(ActivationReport.class, new ResultCallback<ActivationReport>() {
            @Override
            public void onResult(AlResult<ActivationReport> result) {
                if (result.success()) {
                    callback.onResult(AlResult.OK);
                } else {
                    new ErrorReporter().tag(tag)
                            .url(url)
                            .code(result.code())
                            .message(result.message())
                            .report();

                    callback.onResult(AlResult.BAD);
                }
            }
        });
    }
}
