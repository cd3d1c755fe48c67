/*
 * Parses the payment follow-up response into VIP info, a recommended activity, a coupon box and up
 * to two titled coupon lists. As a ResponseParser, isSuccess first accepts the response and then
 * parse fills the fields in place. Nested parse methods tolerate a null JSON object. Vip and
 * RecommendedActivity then set their missing flag, while CouponBox, Coupon and CouponAction keep
 * their defaults. hasCoupons and hasContent summarise the parsed state for the caller.
 */
package cn.m4399.operate.recharge.status;

import android.text.TextUtils;

import cn.m4399.operate.JsonChecker;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.network.ResponseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayStatusInfo implements ResponseParser {
  /**
   * Every part starts non-null, so the checks below can run without null tests.
   */
  public Vip vip = new Vip();
  public CouponBox couponBox = new CouponBox();
  public RecommendedActivity activity = new RecommendedActivity();
  public ArrayList<Coupon> coupons = new ArrayList<>();
  public ArrayList<Coupon> extraCoupons = new ArrayList<>();
  public String couponTitle = "";
  public String extraCouponTitle = "";

  /**
   * Counts only coupon data (a coupon-box button name or either list being non-empty); VIP and
   * activity are ignored.
   */
  public boolean hasCoupons() {
    return !TextUtils.isEmpty(couponBox.buttonName) || coupons.size() > 0 || extraCoupons.size() > 0;
  }

  /**
   * missing becomes true only when parse receives null, so a never-parsed instance has both flags
   * false and returns true here.
   */
  boolean hasContent() {
    return !TextUtils.isEmpty(couponBox.buttonName)
            || coupons.size() > 0
            || extraCoupons.size() > 0
            || !activity.missing
            || !vip.missing;
  }

  static class CouponBox {
    String title = "";
    String quota;
    String minRecharge;
    /**
     * Stays null when the response has no button object.
     */
    String buttonName;

    private void parse(JSONObject json) {
      if (json == null) return;

      this.title = json.optString("title");
      this.quota = json.optString("quota");
      this.minRecharge = json.optString("min_recharge");
      JSONObject button = json.optJSONObject("button");
      if (button != null) {
        buttonName = button.optString("name");
      }
    }
  }

  public static class RecommendedActivity {
    public String title;
    public String url;
    JSONObject enter;
    boolean missing;

    /**
     * missing is set on null and never reset, so a later successful parse leaves it true.
     */
    public void parse(JSONObject json) {
      if (json == null) {
        this.missing = true;
        return;
      }

      this.title = json.optString("title");
      this.url = json.optString("url");
      this.enter = json.optJSONObject("enter");
    }
  }

  public static class Vip {
    public String title;
    public String content;
    public String text;
    public int score;
    public int nextScore;
    public int type;
    boolean missing;

    public void parse(JSONObject json) {
      if (json == null) {
        missing = true;
        return;
      }

      this.title = json.optString("title");
      this.content = json.optString("content");
      this.text = json.optString("text");
      // optInt yields 0 for absent or non-numeric values.
      this.score = json.optInt("score");
      this.nextScore = json.optInt("nextScore");
      this.type = json.optInt("type");
    }
  }

  static class Coupon {
    String id;
    String name;
    String quota;
    String minRecharge;
    String expireTime;
    String useTime;
    String limitGames;

    String status;
    String iconTitle;
    int iconType;
    CouponAction button;

    private void parse(JSONObject json) {
      if (json == null) return;

      this.id = json.optString("id");
      this.name = json.optString("name");
      this.quota = json.optString("quota");
      this.minRecharge = json.optString("min_recharge");
      this.expireTime = json.optString("expire_time");
      this.useTime = json.optString("use_time");
      this.limitGames = json.optString("limit_games");
      this.status = json.optString("status");
      this.iconTitle = json.optString("icon_title");
      this.iconType = json.optInt("icon_type");
      // A new CouponAction is made even when the button object is absent, leaving its name and
      // func null and primary false.
      this.button = new CouponAction();
      this.button.parse(json.optJSONObject("button"));
    }
  }

  static class CouponAction {
    String name;
    String func;
    boolean primary;

    private void parse(JSONObject json) {
      if (json == null) return;

      this.name = json.optString("name");
      this.func = json.optString("func");
      // Style 0 or an absent style marks the action primary; any other value marks it secondary.
      this.primary = (json.optInt("style", 0) == 0);
    }

    /**
     * Fallback action: the localized use label with func exit, shown as secondary.
     */
    void useDefault() {
      this.name = ResUtils.getString(ResUtils.string("m4399_ope_coupon_use"));
      this.func = "exit";
      this.primary = false;
    }
  }

  @Override
  public boolean isSuccess(int code, JSONObject info) {
    // Passes only when the JSON code is 200 and a result key is present; the code argument is not
    // consulted.
    return new JsonChecker()
        .expect(200, "code")
        .require("result")
        .check(info);
  }

  @Override
  public void parse(JSONObject obj) {
    // Lists are appended to and never cleared, so parsing the same instance twice duplicates
    // coupons.
    vip.parse(obj.optJSONObject("vip"));
    activity.parse(obj.optJSONObject("activity"));
    couponBox.parse(obj.optJSONObject("coupon_box"));

    JSONArray couponArray = obj.optJSONArray("coupons");
    if (couponArray != null) {
      for (int i = 0; i < couponArray.length(); i++) {
        JSONObject item = couponArray.optJSONObject(i);
        // A null entry stops the loop entirely: for [group, null, group] only the first group is
        // read.
        if (item == null) break;

        // Only the first two groups are used: index 0 fills couponTitle and coupons, index 1 fills
        // extraCouponTitle and extraCoupons, and later groups are ignored.
        if (i == 0) {
          couponTitle = item.optString("title");
          JSONArray list = item.optJSONArray("coupons");
          if (list != null) {
            for (int j = 0; j < list.length(); j++) {
              Coupon coupon = new Coupon();
              // A null inner entry still adds a Coupon, with every field null because Coupon.parse
              // returns early.
              coupon.parse(list.optJSONObject(j));
              coupons.add(coupon);
            }
          }
        } else if (i == 1) {
          extraCouponTitle = item.optString("title");
          JSONArray list = item.optJSONArray("coupons");
          if (list != null) {
            for (int j = 0; j < list.length(); j++) {
              Coupon coupon = new Coupon();
              coupon.parse(list.optJSONObject(j));
              extraCoupons.add(coupon);
            }
          }
        }
      }
    }
  }
}
