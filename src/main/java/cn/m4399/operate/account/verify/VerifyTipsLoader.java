/*
 * Fetches a tips string for an ab id from a label index endpoint, sending the device identifier
 * and the id as query parameters.
 */
package cn.m4399.operate.account.verify;

import cn.m4399.operate.ActivationReport;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.NetworkClient2;

import org.json.JSONObject;

public class VerifyTipsLoader {
    private static final String LABEL_INDEX_URL = "https://sdk-api.example/openapiv2/label-index.html";

    static void requestTips(final String abId, final ResultCallback<String> callback) {
        NetworkClient2.create()
                .url(LABEL_INDEX_URL)
                .param("device", AccountManager.get().getDevice())
                .param("key", abId)
                .get(ActivationReport.class, new ResultCallback<ActivationReport>() {
                    @Override
                    public void onResult(AlResult<ActivationReport> result) {
                        // The callback fires only on a successful response with code 200; on any
                        // other outcome it is never invoked, so callers must not wait on it. A
                        // missing "tips" key yields an empty string.
                        if (result.success() && result.code() == 200) {
                            JSONObject json = result.data().getJson();
                            callback.onResult(new AlResult<>(AlResult.OK, json.optString("tips")));
                        }
                    }
                });
    }
}
