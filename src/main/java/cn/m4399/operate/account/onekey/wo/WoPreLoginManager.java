/*
 * Keeps the latest SDK pre-login status and refreshes it in three ways: preLogin at startup
 * (remembers the app id and reports code and message), ensurePreLogin before login (reuses a
 * status that is still valid), and startPreLogin after each attempt (only logs). Each goes through
 * requestPreLogin, which calls the SDK, replaces preLoginStatus with the parsed reply, and commits
 * a statistic on success or files an error report on failure before calling the listener.
 * getPhoneNo and getAccessCode return empty strings until a status exists.
 */
package cn.m4399.operate.account.onekey.wo;

import cn.m4399.operate.AuthParams;
import cn.m4399.operate.CmStatBuilder;
import cn.m4399.operate.ErrorReportBuilder;
import cn.m4399.operate.ErrorReportRequest;
import cn.m4399.operate.LoginCallback;
import cn.m4399.operate.account.onekey.main.MNC;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResultCallback;

import com.unicom.xiaowo.account.shield.ResultListener;

class WoPreLoginManager {

    private WoPreLoginStatus preLoginStatus;
    private String appId;

    String getPhoneNo() {
        return preLoginStatus != null ? preLoginStatus.mobile : "";
    }

    String getAccessCode() {
        return preLoginStatus != null ? preLoginStatus.accessCode : "";
    }

    void startPreLogin() {
        // A fresh status is invalid, so the next login cannot reuse the old status while this
        // request is pending.
        preLoginStatus = new WoPreLoginStatus();
        requestPreLogin(new ResultListener() {
            @Override
            public void onResult(String jsonResult) {
                Logger.debug("====== 5.0 Wo SDK preLogin: %s", isPreLoginValid());
                Logger.verbose("****** 5.0 Wo SDK preLogin: %s", jsonResult);
            }
        });
    }

    /**
     * Requires preLoginStatus to be set; it is read without a null check.
     */
    AuthParams getLoginInfo() {
        return new AuthParams(preLoginStatus.resultCode, preLoginStatus.operatorType,
                preLoginStatus.mobile);
    }

    void preLogin(String sdkAppId, final LoginCallback callback) {
        this.appId = sdkAppId;
        requestPreLogin(new ResultListener() {
            @Override
            public void onResult(String jsonResult) {
                Logger.debug("====== 1.2 Pre-Login XiaoWo SDK: %s", isPreLoginValid());
                Logger.verbose("****** 1.2 Pre-Login XiaoWo SDK: %s", jsonResult);

                callback.onResult(preLoginStatus.resultCode, preLoginStatus.resultMsg);
            }
        });
    }

    void ensurePreLogin(final ResultCallback<WoPreLoginStatus> callback) {
        // Example: with the default 180-second expiry, a login within 3 minutes of the reply
        // reuses it with an AlResult.OK; later logins make a new SDK request.
        if (isPreLoginValid()) {
            Logger.info("====== 2.1.0 Wo SDK use current preLogin state");
            callback.onResult(new AlResult<WoPreLoginStatus>(AlResult.OK));
            return;
        }

        requestPreLogin(new ResultListener() {
            @Override
            public void onResult(String jsonResult) {
                Logger.debug("====== 2.1.1 Wo SDK preLogin: %s", isPreLoginValid());
                Logger.verbose("****** 2.1.1 Wo SDK preLogin: %s", jsonResult);
                callback.onResult(new AlResult<WoPreLoginStatus>(preLoginStatus.resultCode,
                        preLoginStatus.isValid(),
                        preLoginStatus.resultMsg));
            }
        });
    }

    private void requestPreLogin(final ResultListener listener) {
        // Tell statistic info about requesting login token
        final CmStatBuilder builder = new CmStatBuilder().source("wo", appId).action("pre_login").start();

        // Read before the asynchronous call, so the error report carries the value at request
        // time.
        final String mnValue = MNC.value();
        WoOneKeyLogin.sdk().login(WoOneKeyLogin.TIMEOUT_MS, new ResultListener() {
            @Override
            public void onResult(String result) {
                // Each reply replaces the shared status, whichever caller started the request.
                preLoginStatus = WoPreLoginStatus.parse(result);

                if (preLoginStatus.isValid()) {
                    builder.commit();
                } else {
                    // Report preLogin failure
                    ErrorReportRequest.reportErrors(new ErrorReportBuilder()
                            .action("pre_login")
                            .put("p3rdErr", result)
                            .sdk("wo", "5.2.2", mnValue, appId)
                            .build());
                }

                // Called after the status is replaced, so the listener reads this reply's status.
                listener.onResult(result);
            }
        });
    }

    private boolean isPreLoginValid() {
        return preLoginStatus != null && preLoginStatus.isValid();
    }
}
