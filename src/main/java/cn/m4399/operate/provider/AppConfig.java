/*
 * Turns the server's init answer into typed settings. parse reads each named section through
 * section(), which gives an empty object for a missing one. Every field is read with its current
 * value as the fallback, so absent keys keep the defaults or the values from an earlier parse.
 * Parts without their own parse method are filled inline in parse. Several public fields name the
 * same object, so what parse writes through one is seen through the others.
 */
package cn.m4399.operate.provider;

import org.json.JSONObject;

import cn.m4399.operate.ApiUrls;
import cn.m4399.operate.support.network.ResponseParser;

/**
 * The SDK's config as the server gives it at init, one section a part. A missing section keeps its
 * defaults.
 */
public class AppConfig implements ResponseParser {
    public final Account account = new Account();
    public final Switches switches = new Switches();
    public final StatConfig statConfig = new StatConfig();
    public final PadConfig padConfig = new PadConfig();
    public final GameBox gameBox = new GameBox();
    public final Client client = new Client();
    public final Features featureConfig = new Features();
    public final QuickLogin quickLogin = new QuickLogin();
    public final Coupon coupon = new Coupon();
    public final Heartbeat heartbeat = new Heartbeat();
    public final RetryPopup retryPopup = new RetryPopup();
    public final Activation activation = new Activation();
    public final AbnormalCheck abnormalCheck = new AbnormalCheck();
    public final WebPage webPage = new WebPage();
    public final NetworkConfig networkConfig = new NetworkConfig();
    public final SwitchConfig switchConfig = new SwitchConfig();
    /** The app id the face verification is registered under. */
    public String appId = "";
    /** The game key the config was fetched for. */
    public String gameKey = "";
    public final Main main = new Main();
    public final Upgrade upgrade = new Upgrade();
    public final Comment commentConfig = new Comment();
    /**
     * game and clientInfo are the same Client object as client, and gameInfo the same GameBox as
     * gameBox, so parse filling one fills all these names.
     */
    public final Client game = client;
    public final Client clientInfo = client;
    public final GameBox gameInfo = gameBox;
    public final UserCenter userCenter = new UserCenter();

    @Override
    public boolean isSuccess(int statusCode, JSONObject json) {
        // statusCode is not consulted: the answer counts as success only when its JSON code is 200
        // and it carries a "result" object, so code 200 without "result" fails.
        return json.optInt("code") == 200 && json.optJSONObject("result") != null;
    }

    @Override
    public void parse(JSONObject json) {
        account.parse(section(json, "account"));
        switches.parse(section(json, "switches"));
        statConfig.parse(section(json, "stat"));
        padConfig.parse(section(json, "pad"));
        gameBox.parse(section(json, "game_box"));
        client.parse(section(json, "client"));
        featureConfig.parse(section(json, "features"));
        // Sections without their own parse method are read inline, each key falling back to the
        // field's current value.
        quickLogin.appId = section(json, "quick_login").optString("app_id", quickLogin.appId);
        coupon.listUrl = section(json, "coupon").optString("list_url", coupon.listUrl);
        heartbeat.parse(section(json, "heartbeat"));
        retryPopup.parse(section(json, "retry_popup"));
        activation.parse(section(json, "activation"));
        abnormalCheck.parse(section(json, "abnormal_check"));
        webPage.body = section(json, "web_page").optString("body", webPage.body);
        networkConfig.title = section(json, "network").optString("title", networkConfig.title);
        // The key box_only in the "switch_account" section sets switchConfig.enabled.
        switchConfig.enabled = section(json, "switch_account").optBoolean("box_only", switchConfig.enabled);
        // app_id is read from the top level of json, not from a section.
        appId = json.optString("app_id", appId);
        commentConfig.autoPrompt = section(json, "comment").optBoolean("auto_prompt", commentConfig.autoPrompt);
        userCenter.parse(section(json, "user_center"));
        // The "coupon" section is looked up a second time here, for url; its list_url was read
        // above.
        coupon.url = section(json, "coupon").optString("url", coupon.url);
        main.parse(section(json, "main"));
        upgrade.customizedDisabled = section(json, "upgrade").optBoolean("customized_disabled", upgrade.customizedDisabled);
    }

    /** Whether the floating ball tells the controller each time a drag of it ends. */
    public boolean isDragNotifyEnabled() {
        // Comes from "drag_notify" in the "user_center" section; false until the server sends it.
        return userCenter.dragNotify;
    }

    private static JSONObject section(JSONObject json, String name) {
        JSONObject o = json.optJSONObject(name);
        // Answering an empty object instead of null lets every parse run without null checks, each
        // opt call then giving its fallback.
        return o == null ? new JSONObject() : o;
    }

    /** Login rules: the user agreement's version, and whether the game needs a logged-in user. */
    public static class Account {
        public String protocol = "";
        public boolean interceptLogin;
        public boolean interceptDisabled;

        void parse(JSONObject o) {
            // Each opt call falls back to the field's current value, so a missing key keeps the
            // default or an earlier parsed value instead of resetting it.
            protocol = o.optString("protocol", protocol);
            interceptLogin = o.optBoolean("intercept_login", interceptLogin);
            interceptDisabled = o.optBoolean("intercept_disabled", interceptDisabled);
        }
    }

    public static class Switches {
        public boolean realNameEnabled;

        void parse(JSONObject o) {
            realNameEnabled = o.optBoolean("real_name", realNameEnabled);
        }
    }

    public static class StatConfig {
        public boolean enabled;

        void parse(JSONObject o) {
            enabled = o.optBoolean("enabled", enabled);
        }
    }

    public static class PadConfig {
        public boolean enabled;

        void parse(JSONObject o) {
            enabled = o.optBoolean("enabled", enabled);
        }
    }

    /** The game's pages in the game box app, and whether login needs or prefers the box. */
    public static class GameBox {
        public int gameId;
        public int circleId;
        public int forumsId;
        public int giftId;
        public boolean required;
        public boolean preferred;
        public String downloadUrl = "";

        void parse(JSONObject o) {
            // A value optInt cannot turn into a number also falls back to the current value; ids
            // stay 0 until the server sends them.
            gameId = o.optInt("game_id", gameId);
            circleId = o.optInt("circle_id", circleId);
            forumsId = o.optInt("forums_id", forumsId);
            giftId = o.optInt("gift_id", giftId);
            required = o.optBoolean("required", required);
            preferred = o.optBoolean("preferred", preferred);
            downloadUrl = o.optString("download_url", downloadUrl);
        }
    }

    /** The main panel's entries in the game box: how many, the forum and the gift. */
    public static class Main {
        public int count;
        public boolean hasForum;
        public String forumId = "";
        public String giftId = "";

        void parse(JSONObject o) {
            count = o.optInt("count", count);
            hasForum = o.optBoolean("has_forum", hasForum);
            forumId = o.optString("forum_id", forumId);
            giftId = o.optString("gift_id", giftId);
        }
    }

    /** Whether the game may check for its own upgrades. */
    public static class Upgrade {
        public boolean customizedDisabled;
    }

    /** The game as the server knows it. */
    public static class Client {
        public String clientId = "";
        public String gameName = "";
        public String team = "";

        void parse(JSONObject o) {
            clientId = o.optString("client_id", clientId);
            gameName = o.optString("game_name", gameName);
            team = o.optString("team", team);
        }
    }

    /** The game-rating prompt: whether it comes up by itself after a while. */
    public static class Comment {
        public boolean autoPrompt;
    }

    /** The text the pay pages send about the game. */
    public static class WebPage {
        public String body = "";
    }

    /** The title of the user centre's page when the network fails. */
    public static class NetworkConfig {
        public String title = "网络异常";
    }

    /** Whether switching account goes through the game box only (without it, the box is offered). */
    public static class SwitchConfig {
        public boolean enabled;
    }

    /** The user centre's page and the floating ball that opens it (shown when the server turns it on). */
    public static class UserCenter {
        public String url = "";
        public boolean fabEnabled;
        public boolean dragNotify;

        void parse(JSONObject o) {
            url = o.optString("url", url);
            // The key "fab" sets fabEnabled.
            fabEnabled = o.optBoolean("fab", fabEnabled);
            dragNotify = o.optBoolean("drag_notify", dragNotify);
        }
    }

    /** The carriers' one-key login: the app id it is registered under. */
    public static class QuickLogin {
        public String appId = "";
    }

    /** The user's coupon list page, and the page of the coupons the ball's prompt tells about. */
    public static class Coupon {
        public String listUrl = "";
        public String url = "";
    }

    /** The facade's optional features: the switch over all, and one section each by name. */
    public static class Features {
        public boolean enabled;
        public JSONObject entries = new JSONObject();

        void parse(JSONObject o) {
            enabled = o.optBoolean("enabled", enabled);
            // Unlike the other fields, entries is replaced, not kept: a parse without an "entries"
            // object leaves it empty, dropping earlier entries.
            entries = section(o, "entries");
        }
    }

    /**
     * The anti-addiction heartbeat: seconds between beats, the product id, the answers' sign; and
     * where the app's own beats and actions go.
     */
    public static class Heartbeat {
        /**
         * 300 seconds between beats until the server sends interval.
         */
        public int interval = 300;
        public String ptid = "";
        public boolean signRequired;
        public String signKey = "";
        /**
         * The ApiUrls address until base_url is given.
         */
        public String baseUrl = ApiUrls.PLAYTIME_COLLECT_URL;

        void parse(JSONObject o) {
            interval = o.optInt("interval", interval);
            baseUrl = o.optString("base_url", baseUrl);
            ptid = o.optString("ptid", ptid);
            signRequired = o.optBoolean("sign_required", signRequired);
            signKey = o.optString("sign_key", signKey);
        }
    }

    /** The exclusive edition's activation: the check is on; its confirm step's text, button and page. */
    public static class Activation {
        public boolean enabled;
        public boolean hykbCheck;
        public String message = "";
        public String buttonText = "";
        public String url = "";

        public boolean isEnabled() {
            return enabled;
        }

        void parse(JSONObject o) {
            enabled = o.optBoolean("enabled", enabled);
            hykbCheck = o.optBoolean("hykb_check", hykbCheck);
            message = o.optString("message", message);
            buttonText = o.optString("button_text", buttonText);
            url = o.optString("url", url);
        }
    }

    /** Whether and how often (seconds) the logged-in account is checked for an abnormal state. */
    public static class AbnormalCheck {
        public boolean abnormalCheckEnabled;
        /**
         * 300 seconds until the server sends interval.
         */
        public int abnormalCheckInterval = 300;

        void parse(JSONObject o) {
            abnormalCheckEnabled = o.optBoolean("enabled", abnormalCheckEnabled);
            abnormalCheckInterval = o.optInt("interval", abnormalCheckInterval);
        }
    }

    /** The dialog shown when the heartbeat keeps failing. */
    public static class RetryPopup {
        /**
         * Defaults: on, 3 retries, empty texts.
         */
        public boolean enabled = true;
        public int maxRetries = 3;
        public String title = "";
        public String message = "";
        /**
         * Stays null until an answer has a "buttons" array; a later answer without one keeps the
         * earlier buttons.
         */
        public Button[] buttons;

        void parse(JSONObject o) {
            enabled = o.optBoolean("enabled", enabled);
            maxRetries = o.optInt("max_retries", maxRetries);
            title = o.optString("title", title);
            message = o.optString("message", message);
            org.json.JSONArray a = o.optJSONArray("buttons");
            if (a != null) {
                // One slot per array element; an element that is not an object leaves a null slot,
                // so the array may hold nulls.
                buttons = new Button[a.length()];
                for (int i = 0; i < a.length(); i++) {
                    JSONObject b = a.optJSONObject(i);
                    // A missing text or action reads as "" through optString's default.
                    buttons[i] = b == null ? null : new Button(b.optString("text"), b.optString("action"));
                }
            }
        }

        public static class Button {
            public final String text;
            public final String action;

            Button(String text, String action) {
                this.text = text;
                this.action = action;
            }
        }
    }
}
