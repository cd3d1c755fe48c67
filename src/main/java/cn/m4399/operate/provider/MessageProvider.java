/*
 * Queries the user-centre message service for the signed-in player, either for a pending message
 * id or for a page address looked up by key. Both go through one request path that sends the game
 * key, uid, state and device. That path turns any answer lacking the wanted field into a plain
 * failure, so callers only ever see a usable answer or BAD.
 */
package cn.m4399.operate.provider;

import android.text.TextUtils;

import cn.m4399.operate.ActivationReport;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.NetworkClient2;

/**
 * The player's messages in the user centre: whether a new complaint reply waits (its "id"), and
 * the address of a user-centre page by its key (its "url").
 */
public class MessageProvider {
    private static final String MESSAGE_URL = "https://m.gamesdk.example/openapiv2/message-check.html";
    private static final String PAGE_URL = "https://m.gamesdk.example/openapiv2/message-url.html";

    public void requestMessage(ResultCallback<ActivationReport> callback) {
        request(MESSAGE_URL, "id", null, callback);
    }

    public void requestUrl(String key, ResultCallback<ActivationReport> callback) {
        request(PAGE_URL, "url", key, callback);
    }

    /** Only an answer with code 200 that carries the wanted field counts. */
    private void request(String url, final String field, String key, final ResultCallback<ActivationReport> callback) {
        AccountManager accounts = AccountManager.getInstance();
        NetworkClient2 client = NetworkClient2.create().url(url)
                .param("gamekey", OperateCenter.getInstance().getConfig().getGameKey())
                .param("uid", accounts.getUser().uid)
                .param("state", accounts.getUser().state)
                .param("device", accounts.getDevice());
        // Only the page lookup passes a key, so the message check sends no "key" parameter at all.
        if (key != null) {
            client.param("key", key);
        }
        client.execute(ActivationReport.class, new ResultCallback<ActivationReport>() {
            @Override
            public void onResult(AlResult<ActivationReport> result) {
                // Success needs all three conditions: the request succeeded, the code is 200 and
                // the field is non-empty. For example, code 200 with "id":"" still fails.
                if (result.success() && result.code() == 200
                        && !TextUtils.isEmpty(result.data().getJson().optString(field))) {
                    callback.onResult(result);
                    return;
                }
                // Failures reach the caller as a fresh BAD result, so the server's own code and
                // message are not passed on.
                callback.onResult(new AlResult<ActivationReport>(AlResult.BAD));
            }
        });
    }
}
