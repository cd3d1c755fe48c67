/*
 * Asks the server about the signed-in player's delayed coupons and remembers the delay it reports,
 * so getDelay can answer later without another request. The delay is read from the answer's
 * "result" object, and the caller's callback then receives the same result object it was handed.
 */
package cn.m4399.operate.provider;

import org.json.JSONObject;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.ImageResponse;
import cn.m4399.operate.support.network.NetworkClient2;

/**
 * The player's coupons still on their way: the server answers code 200 when some are delayed, with
 * the delay in seconds, which is kept for the ball's prompt.
 */
public class CouponProvider {
    private static final String DELAY_URL = "https://m.api.example/openapiv2/coupon-delay.html";

    /**
     * Seconds from the last answer. It is 0 until an answer arrives, and 0 again whenever an
     * answer lacks data, JSON, a "result" object or a "delay" field.
     */
    private int mDelay;

    public void request(final ResultCallback<ImageResponse> callback) {
        AccountManager am = AccountManager.getInstance();
        NetworkClient2.create()
                .url(DELAY_URL)
                .param("device", am.getDevice())
                .param("state", am.getUser().state)
                .param("uid", am.getUser().uid)
                .execute(new ResultCallback<ImageResponse>() {
                    @Override
                    public void onResult(AlResult<ImageResponse> result) {
                        JSONObject json = result.data() == null ? null : result.data().getJson();
                        JSONObject delayed = json == null ? null : json.optJSONObject("result");
                        mDelay = delayed == null ? 0 : delayed.optInt("delay");
                        // The delay is stored before the callback runs, so a callback that calls
                        // getDelay already sees this answer's value.
                        callback.onResult(result);
                    }
                });
    }

    /** The delay of the last answer, in seconds. */
    public int getDelay() {
        return mDelay;
    }
}
