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
}
