/*
 * Loads the coupon records JSON from preferences once, hands out that same object for reading and
 * changing, and writes it back only when save is called.
 */
package cn.m4399.operate.coupon;

import cn.m4399.operate.PrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the coupon pages told about coupons ("uid-key" to a state), kept in the preferences.
 */
public class CouponCache {
    private static final String KEY_RECORDS = "coupon_records";
    private final JSONObject mRecords;

    private CouponCache(JSONObject records) {
        mRecords = records;
    }

    public static CouponCache load() {
        try {
            // A missing entry yields an empty object. Stored text that is not valid JSON also
            // falls back to empty, and the stored copy stays as it is until save.
            return new CouponCache(new JSONObject(PrefsStore.getString(KEY_RECORDS, "{}")));
        } catch (JSONException e) {
            return new CouponCache(new JSONObject());
        }
    }

    public JSONObject getRecords() {
        return mRecords;
    }

    /**
     * Returns the same live object as getRecords, not a copy.
     */
    public JSONObject toJson() {
        return getRecords();
    }

    public void save() {
        PrefsStore.putString(KEY_RECORDS, mRecords.toString());
    }
}
