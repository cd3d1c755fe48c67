/*
 * Decides whether the current user may use virtual recharge. With the pay config switch off the
 * answer is false without a request, and a uid already in the static WHITE_LIST is true without a
 * request. Otherwise the server is asked with the user's state and device, and a positive answer
 * adds the uid to the set. isWhiteList reads only the last stored response, not the set.
 */
package cn.m4399.operate.recharge;

import cn.m4399.operate.JsonChecker;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.NetworkClient2;
import cn.m4399.operate.support.network.ResponseParser;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

class WhiteListChecker {
    /**
     * Static, so positive answers are shared by every instance for the life of the process; this
     * class only adds uids to it.
     */
    protected static final Set<String> WHITE_LIST = new HashSet<>();

    private static final String RECHARGE_CHECK_URL =
            "https://m.api.example/openapiv2/pay-virtualRecharge.html";

    // Disable virtual recharge if null.
    private WhiteListResponse whiteListResult;

    void checkWhiteList(final ResultCallback<Boolean> callback) {
        AccountManager accountManager = AccountManager.getInstance();
        final UserModel user = accountManager.getUser();

        // 获取白名单状态：优先读取缓存
        boolean switcher = RechargeManager.getInstance().getPayConfig().virtualRechargeSwitch;
        Logger.debug("%s, %s, %s", WHITE_LIST, switcher, user.uid);
        if (!switcher) {
            callback.onFinished(new AlResult<Boolean>(AlResult.OK, false));
            return;
        }

        if (WHITE_LIST.contains(user.uid)) {
            callback.onFinished(new AlResult<Boolean>(AlResult.OK, true));
            return;
        }

        // 请求不同步
        NetworkClient2.create().url(RECHARGE_CHECK_URL).param("state", user.state).param("device",
                accountManager.getDevice()).execute(WhiteListResponse.class, new ResultCallback<WhiteListResponse>() {
            @Override
            public void onResult(AlResult<WhiteListResponse> result) {
                if (result.success()) {
                    // The response is replaced only on success, so a failed request leaves
                    // isWhiteList with its earlier answer.
                    whiteListResult = result.data();
                    if (whiteListResult.whiteListed) {
                        WHITE_LIST.add(user.uid);
                    }
                    callback.onFinished(new AlResult<Boolean>(result, whiteListResult
                            .whiteListed));
                } else {
                    // A failure is passed on as not white-listed, built from the failed result
                    // with false as its data.
                    callback.onFinished(new AlResult<Boolean>(result, false));
                }
            }
        });
    }

    boolean isWhiteList() {
        return null != whiteListResult && whiteListResult.whiteListed;
    }

    private static class WhiteListResponse implements ResponseParser {
        boolean whiteListed;

        @Override
        public boolean isSuccess(int status, JSONObject json) {
            // A response counts as success only with code 200 in the JSON and a "result" field
            // present.
            return new JsonChecker().expect(200, "code").require(new String[]{"result"}).check(json);
        }

        @Override
        public void parse(JSONObject unionParams) {
            // Only is_white equal to 1 counts as white-listed; a missing key or any other value
            // does not.
            whiteListed = unionParams.optInt("is_white", 0) == 1;
        }
    }
}
