/*
 * Runs and caches the auth client's pre-login. requestPreLogin calls the client with the stored
 * config and keeps the parsed result; it commits a stat on success or reports the error, and then
 * calls back. preLogin stores the config and must run first, because every request reads it.
 * obtainPreLogin reuses a successful cached result, while resetToken discards the result and
 * requests again.
 */
package cn.m4399.operate;

import cn.m4399.operate.account.onekey.main.ClientConfig;
import cn.m4399.operate.account.onekey.main.MNC;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResultCallback;

import org.json.JSONObject;

class CmUnionPreLogin {
    private static final int REQUEST_CODE = 111;

    ClientConfig config;
    /**
     * Shared by every request: each response overwrites it, whichever caller started that request.
     */
    PreLoginResult preLoginResult;

    /**
     * Valid only after a request has returned a successful parsed result.
     */
    private boolean isPreLoginValid() {
        return null != preLoginResult && preLoginResult.isSuccess();
    }

    void resetToken() {
        // Replaces the cached result before the new request, so the old result cannot be reused
        // while the request runs.
        preLoginResult = new PreLoginResult();
        requestPreLogin(new ResultCallback2() {
            @Override
            public void onResult(int code, JSONObject ret) {
                Logger.debug("====== 5.0 CmUnion reset token: %s", isPreLoginValid());
                Logger.detail("****** 5.0 CmUnion reset token: %s", ret);
            }
        });
    }

    void preLogin(ClientConfig config, final LoginCallback callback) {
        // Kept for later requests, including those from obtainPreLogin and resetToken.
        this.config = config;

        requestPreLogin(new ResultCallback2() {
            @Override
            public void onResult(int code, JSONObject ret) {
                Logger.debug("====== 1.2 Pre-Login CmUnion SDK: %s", isPreLoginValid());
                Logger.detail("****** 1.2 Pre-Login CmUnion SDK: %s", ret);

                callback.onResult(preLoginResult.code, preLoginResult.message);
            }
        });
    }

    void obtainPreLogin(final ResultCallback<PreLoginResult> callback) {
        if (isPreLoginValid()) {
            Logger.info("====== 2.1.0 CmUnion use current preLogin state");
            // The cached path returns AlResult.OK with no PreLoginResult attached.
            callback.onFinished(new AlResult<PreLoginResult>(AlResult.OK));
            return;
        }
        requestPreLogin(new ResultCallback2() {
            @Override
            public void onResult(int code, JSONObject ret) {
                Logger.debug("====== 2.1.1 CmUnion preLogin now: %s", isPreLoginValid());
                Logger.detail("****** 2.1.1 CmUnion preLogin now: %s", ret);

                // The success flag comes from the newly parsed result; code and message are passed
                // through as they are.
                callback.onFinished(new AlResult<PreLoginResult>(preLoginResult.code, isPreLoginValid(),
                        preLoginResult.message));
            }
        });
    }

    private void requestPreLogin(final ResultCallback2 callback) {
        // Begun before the client call and committed only when the pre-login succeeds.
        final CmStatBuilder stat = new CmStatBuilder().with("cmcc", config.cmId()).action("pre_login").begin();
        final String mnc = MNC.value();
        CmUnionLogin.createAuthClient().preLogin(config.cmId(), config.cmKey(),
                new ResultCallback2() {
                    @Override
                    public void onResult(int code, JSONObject ret) {
                        preLoginResult = PreLoginResult.parse(ret);

                        // A failed pre-login is reported with the raw response, the operator value
                        // and the cm id.
                        if (preLoginResult.isSuccess()) {
                            stat.commit();
                        } else {
                            ErrorReportRequest.reportErrors(new ErrorReportBuilder()
                                    .action("pre_login")
                                    .with("p3rdErr", ret).sdk("cmcc", "5.9.3", mnc, config.cmId())
                                    .build());
                        }

                        // Called after the cached result is updated, so callers read the new
                        // state.
                        callback.onResult(code, ret);
                    }
                }, REQUEST_CODE);
    }

    AuthParams getAuthConfig() {
        // Builds params from the cached result's code and detail, with an empty third value.
        return new AuthParams(preLoginResult.code, preLoginResult.detail, "");
    }
}
