/*
 * Holds one coupon parsed from a server JSON object and can ask the server to release it. parse
 * uses optString and optInt, so a missing key becomes an empty string or 0 rather than an error.
 * unlockCoupon sends the device, the user state, the coupon id, the order mark, the money and the
 * extra value, and attaches no result handler.
 */
package cn.m4399.operate.recharge.coupon;

import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.network.NetworkClient2;

import org.json.JSONObject;

/**
 * A coupon of the user: its value, threshold and badge. A coupon chosen for an order is locked
 * by the server until the order ends; an order given up unlocks it.
 */
public class Coupon {
    static final String UNLOCK_URL = "https://m.api.example/openapiv2/coupon-unlock.html";

    public String id;
    public String name;
    /**
     * The amount shown in the selector label and copied into OrderRecord.couponAmount.
     */
    public int quota;
    public int minRecharge;
    public String expireTime;
    public String iconTitle;
    public int iconType;

    /**
     * json must be non-null, because each opt call is made on it directly.
     */
    static Coupon parse(JSONObject json) {
        Coupon c = new Coupon();
        c.id = json.optString("id");
        c.name = json.optString("name");
        c.quota = json.optInt("quota");
        c.minRecharge = json.optInt("min_recharge");
        c.expireTime = json.optString("expire_time");
        c.iconTitle = json.optString("icon_title");
        c.iconType = json.optInt("icon_type");
        return c;
    }

    /** Gives the coupon back for the order (mark) that will not be paid. */
    public void unlockCoupon(String mark, int money, Object extra) {
        NetworkClient2.create().url(UNLOCK_URL)
                .param("device", AccountManager.getInstance().getDevice())
                .param("state", AccountManager.getInstance().getUser().state)
                .param("coupon_id", id)
                .param("mark", mark)
                .param("money", money)
                .param("extra", String.valueOf(extra))
                .execute();
    }
}
