/*
 * Requests a recommendation for the current game key and user state and hands the result to the
 * caller. Only a successful response with code 200 is passed through unchanged. Any other result
 * the client delivers reaches the callback as a new BAD result, so the caller sees one outcome per
 * reply.
 */
package cn.m4399.operate.extension.fab;

import cn.m4399.operate.ActivationReport;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.NetworkClient2;

import java.util.HashMap;
import java.util.Map;

class RecommendRequester {
    private static final String RECOMMEND_URL = "https://m.gamesdk.example/openapiv2/recommend-cunstomrecommend.html";

    void requestRecommend(final ResultCallback<ActivationReport> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("gamekey", OperateCenter.getInstance().getConfig().getGameKey());
        params.put("state", AccountManager.getInstance().getUser().state);
        NetworkClient2.create()
                .url(RECOMMEND_URL)
                .params(params)
                .execute(ActivationReport.class, new ResultCallback<ActivationReport>() {
                    @Override
                    public void onResult(AlResult<ActivationReport> result) {
                        if (result.success() && result.code() == 200) {
                            callback.onResult(result);

                            return;
                        }

                        callback.onResult(new AlResult<ActivationReport>(AlResult.BAD));
                    }
                });
    }
}
