/*
 * Fetches the user's coupons for an amount from the list endpoint and keeps the result in groups
 * and mEnabled. On success, CouponList.parse fills two lists and the enabled flag, and these
 * replace the current values. On failure the old values stay unchanged. The caller's callback is
 * called in both cases with the same outcome and no data.
 */
package cn.m4399.operate.recharge.coupon;

import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.NetworkClient2;
import cn.m4399.operate.support.network.ResponseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's coupons for an order amount: those usable for it ("used", the first is picked by
 * default) and all still valid ("available"). Disabled when the server turns coupons off.
 */
public class CouponManager {
    static final String LIST_URL = "https://m.api.example/openapiv2/coupon-list.html";

    /**
     * The field is final, but its two lists are replaced on each successful load, so a list
     * reference taken earlier does not see newer results.
     */
    public final Groups groups = new Groups();
    /**
     * Stays false until a successful load reports coupons as enabled.
     */
    private boolean mEnabled;

    public static class Groups {
        public List<Coupon> available = new ArrayList<>();
        public List<Coupon> used = new ArrayList<>();
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void loadCoupons(int money, final ResultCallback<Void> callback) {
        NetworkClient2.create().url(LIST_URL)
                .param("device", AccountManager.getInstance().getDevice())
                .param("state", AccountManager.getInstance().getUser().state)
                .param("money", money)
                .execute(CouponList.class, new ResultCallback<CouponList>() {
                    @Override
                    public void onResult(AlResult<CouponList> result) {
                        if (result.success()) {
                            mEnabled = result.data().enabled;
                            groups.available = result.data().available;
                            groups.used = result.data().used;
                        }
                        // Called on both success and failure, carrying over the original result's
                        // outcome.
                        callback.onResult(new AlResult<Void>(result, null));
                    }
                });
    }

    /**
     * Delegates directly to loadCoupons with the same arguments.
     */
    public void load(int money, ResultCallback<Void> callback) {
        loadCoupons(money, callback);
    }

    public static class CouponList implements ResponseParser {
        boolean enabled;
        final List<Coupon> available = new ArrayList<>();
        final List<Coupon> used = new ArrayList<>();

        @Override
        public boolean isSuccess(int code, JSONObject json) {
            // Success depends only on the body's "code" field being 200; the code argument passed
            // in is not consulted.
            return json != null && json.optInt("code") == 200;
        }

        @Override
        public void parse(JSONObject json) {
            // Only the value 1 enables coupons; a missing key or any other number turns them off.
            enabled = json.optInt("enabled") == 1;
            read(json.optJSONArray("available"), available);
            read(json.optJSONArray("used"), used);
        }

        private static void read(JSONArray array, List<Coupon> into) {
            // A missing array leaves the list empty, because the null check is part of the loop
            // condition.
            for (int i = 0; array != null && i < array.length(); i++) {
                into.add(Coupon.parse(array.optJSONObject(i)));
            }
        }
    }
}
