package cn.m4399.operate.provider;

import org.json.JSONObject;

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
    public final Client game = client;
    public final Client clientInfo = client;
    public final GameBox gameInfo = gameBox;

    @Override
    public boolean isSuccess(int statusCode, JSONObject json) {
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
        quickLogin.appId = section(json, "quick_login").optString("app_id", quickLogin.appId);
        coupon.listUrl = section(json, "coupon").optString("list_url", coupon.listUrl);
        heartbeat.parse(section(json, "heartbeat"));
        retryPopup.parse(section(json, "retry_popup"));
        webPage.body = section(json, "web_page").optString("body", webPage.body);
        networkConfig.title = section(json, "network").optString("title", networkConfig.title);
        switchConfig.enabled = section(json, "switch_account").optBoolean("box_only", switchConfig.enabled);
        appId = json.optString("app_id", appId);
        commentConfig.autoPrompt = section(json, "comment").optBoolean("auto_prompt", commentConfig.autoPrompt);
        main.parse(section(json, "main"));
        upgrade.customizedDisabled = section(json, "upgrade").optBoolean("customized_disabled", upgrade.customizedDisabled);
    }

    private static JSONObject section(JSONObject json, String name) {
        JSONObject o = json.optJSONObject(name);
        return o == null ? new JSONObject() : o;
    }

    /** Login rules: the user agreement's version, and whether the game needs a logged-in user. */
    public static class Account {
        public String protocol = "";
        public boolean interceptLogin;
        public boolean interceptDisabled;

        void parse(JSONObject o) {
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

    /** The carriers' one-key login: the app id it is registered under. */
    public static class QuickLogin {
        public String appId = "";
    }

    /** The user's coupon list page. */
    public static class Coupon {
        public String listUrl = "";
    }

    /** The facade's optional features: the switch over all, and one section each by name. */
    public static class Features {
        public boolean enabled;
        public JSONObject entries = new JSONObject();

        void parse(JSONObject o) {
            enabled = o.optBoolean("enabled", enabled);
            entries = section(o, "entries");
        }
    }

    /** The anti-addiction heartbeat: seconds between beats, the product id, the answers' sign. */
    public static class Heartbeat {
        public int interval = 300;
        public String ptid = "";
        public boolean signRequired;
        public String signKey = "";

        void parse(JSONObject o) {
            interval = o.optInt("interval", interval);
            ptid = o.optString("ptid", ptid);
            signRequired = o.optBoolean("sign_required", signRequired);
            signKey = o.optString("sign_key", signKey);
        }
    }

    /** The dialog shown when the heartbeat keeps failing. */
    public static class RetryPopup {
        public boolean enabled = true;
        public int maxRetries = 3;
        public String title = "";
        public String message = "";
        public Button[] buttons;

        void parse(JSONObject o) {
            enabled = o.optBoolean("enabled", enabled);
            maxRetries = o.optInt("max_retries", maxRetries);
            title = o.optString("title", title);
            message = o.optString("message", message);
            org.json.JSONArray a = o.optJSONArray("buttons");
            if (a != null) {
                buttons = new Button[a.length()];
                for (int i = 0; i < a.length(); i++) {
                    JSONObject b = a.optJSONObject(i);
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
