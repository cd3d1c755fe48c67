/*
 * Caches the China Telecom pre-login result. fetch() answers from the cache while it is valid, and
 * otherwise asks the SDK and replaces the cache with whatever comes back. release() empties the
 * cache, so the next fetch asks again. init() must come first, because it sets the app id that the
 * stats and error reports carry.
 */
package cn.m4399.operate;

import cn.com.chinatelecom.account.sdk.CtAuth;
import cn.com.chinatelecom.account.sdk.ResultListener;
import cn.m4399.operate.account.onekey.main.MNC;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.ResultCallback;

/** Keeps the China Telecom pre-login, asking the SDK again once it was used or expired. */
class TokenManager {
    private AuthData data;
    private String appId;

    void init(String appId, final LoginCallback callback) {
        this.appId = appId;
        fetch(new ResultCallback<AuthData>() {
            @Override
            public void onResult(AlResult<AuthData> result) {
                callback.onResult(result.code(), result.message());
            }
        });
    }

    void fetch(final ResultCallback<AuthData> callback) {
        // A valid cached result is returned at once, with no SDK call and no stat.
        if (data != null && data.isValid()) {
            callback.onResult(new AlResult<>(AlResult.OK, data));
            return;
        }
        final CmStatBuilder stat = new CmStatBuilder().source("tianyi", appId).action("pre_login").start();
        CtAuth.getInstance().requestPreLogin(AppContextHolder.options().ctAuthOption, new ResultListener() {
            @Override
            public void onResult(String json) {
                // Stored even when invalid, so result() keeps reporting the failed code and
                // message until the next fetch.
                data = new AuthData().read(json);
                if (data.isValid()) {
                    stat.commit();
                } else {
                    ErrorReportRequest.reportErrors(new ErrorReportBuilder().action("pre_login")
                            .put("p3rdErr", json).sdk("tianyi", "3.8.12", MNC.value(), appId).build());
                }
                callback.onResult(new AlResult<>(data.code(), data.isValid(), data.message(), data));
            }
        });
    }

    void release() {
        data = null;
    }

    AuthParams result() {
        // Before any fetch, or after release(), a fixed code with an empty message and number is
        // returned.
        return data == null ? new AuthParams(80104L, "", "") : new AuthParams(data.code(), data.message(), data.number);
    }
}
