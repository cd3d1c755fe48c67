/*
 * Parses one amount's pay info into nested objects that are always present, so readers never meet
 * a null vip, offer or detail. isSuccess requires code 200 and a "result" through JsonChecker.
 * parse fills the fields from json and falls back to defaults wherever a section is absent.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.network.ResponseParser;

import org.json.JSONObject;

/**
 * The pay info of one amount: the user's VIP level, a coupon on offer, the order detail lines (with
 * the VIP tip of the amount), and whether coupons are closed to it.
 */
public class OrderResponse implements ResponseParser {
    public final Vip vip = new Vip();
    public final CouponOffer couponOffer = new CouponOffer();
    public final Detail detail = new Detail();
    public boolean couponBlocked;

    @Override
    public boolean isSuccess(int statusCode, JSONObject json) {
        return new JsonChecker().expect(200, "code").require("result").check(json);
    }

    @Override
    public void parse(JSONObject json) {
        JSONObject v = json.optJSONObject("vip");
        // An absent "vip" object gives level 0.
        vip.level = v == null ? 0 : v.optInt("level");
        JSONObject offer = json.optJSONObject("coupon_offer");
        // Without "coupon_offer", both id and title are empty, which makes CouponOffer.isEmpty
        // true.
        couponOffer.coupon.id = offer == null ? "" : offer.optString("id");
        couponOffer.coupon.title = offer == null ? "" : offer.optString("title");
        JSONObject d = json.optJSONObject("detail");
        detail.title = d == null ? "" : d.optString("title");
        detail.content = d == null ? "" : d.optString("content");
        // VipTip.parse receives null when "detail" or its "vip_tip" is absent.
        detail.vipTip = VipPanel.VipTip.parse(d == null ? null : d.optJSONObject("vip_tip"));
        // Only the value 1 blocks coupons.
        couponBlocked = json.optInt("coupon_blocked") == 1;
    }

    public static class Vip {
        public int level;
    }

    public static class CouponOffer {
        public final Item coupon = new Item();

        public boolean isEmpty() {
            // An offer counts as empty by its id alone, even when it has a title.
            return coupon.id.isEmpty();
        }
    }

    public static class Item {
        public String id = "";
        public String title = "";
    }

    public static class Detail {
        public String title = "";
        public String content = "";
        public VipPanel.VipTip vipTip;
    }
}
