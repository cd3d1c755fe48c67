/*
 * Holds the box download addresses parsed from JSON; any page missing from the JSON falls back to
 * defaultPage.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * Where the game box app is downloaded from and which of its pages stand in for the box when it
 * is missing.
 */
public class DownloadInfo {
    public String url;
    public String landingUrl;
    public String defaultPage;
    public String forumPage;
    public String strategyPage;
    public String giftPage;
    public String publishPage;
    public String couponPage;
    public String gameDetailPage;
    public String homePage;
    /**
     * Final and created with the info; parse never touches it.
     */
    public final Extra extra = new Extra();

    public void parse(JSONObject json) {
        url = json.optString("url");
        landingUrl = json.optString("landing_url");
        defaultPage = json.optString("default_page");
        // With only default_page set, all seven page fields equal it. A missing default_page is an
        // empty string, and so is every fallback.
        forumPage = json.optString("forum_page", defaultPage);
        strategyPage = json.optString("strategy_page", defaultPage);
        giftPage = json.optString("gift_page", defaultPage);
        publishPage = json.optString("publish_page", defaultPage);
        couponPage = json.optString("coupon_page", defaultPage);
        gameDetailPage = json.optString("game_detail_page", defaultPage);
        homePage = json.optString("home_page", defaultPage);
    }

    /** What the current download was started from: a page address or the prompt to show. */
    public static class Extra {
        /**
         * DownloadDialog reads this to choose its prompt.
         */
        public String sourceUrl;
    }
}
