/*
 * Asks the server whether the current user and device should see the red dot, and reduces the
 * answer to OK or BAD for the caller.
 */
package cn.m4399.operate.extension.fab;

import cn.m4399.operate.ActivationReport;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.NetworkClient2;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

class RedDotChecker {
    private static final String RED_DOT_URL = "https://m.gamesdk.example/openapiv2/game-reddot.html";

    void requestRedDot(final ResultCallback<Void> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", AccountManager.getInstance().getUser().uid);
        params.put("device", AccountManager.getInstance().getDevice());
        NetworkClient2.create()
                .url(RED_DOT_URL)
                .params(params)
                .execute(ActivationReport.class, new ResultCallback<ActivationReport>() {
                    @Override
                    public void onResult(AlResult<ActivationReport> result) {
                        if (result.success() && result.code() == 200) {
                            JSONObject data = result.data().getJson();
                            // OK needs success, code 200 and a true "result" field in the JSON. A
                            // missing or false field gives BAD, as does any failed response.
                            if (data.optBoolean("result", false)) {
                                callback.onResult(AlResult.OK);

                                return;
                            }
                        }

                        callback.onResult(AlResult.BAD);
                    }
                });
    }
}
