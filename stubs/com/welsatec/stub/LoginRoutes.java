package com.welsatec.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in server endpoints of the login flow (the operate SDK's OAuth hosts): the accounts that
 * these routes hold log in, by user name and password on the login page (its form goes to the
 * OAuth callback URL) or by its refresh token; any other is refused with a message. A login makes
 * a session "state", which oauth.html then answers with the user (code 100, user at the root of
 * "result"); without a live state oauth.html answers 607 with the login page's URLs. Account
 * player2 must pass the captcha page at each login (code 101 until the callback carries its
 * ticket); player3's login answer asks it to bind a phone (connects.event redirect). The user
 * carries the phone and ID card bound under its state through the person pages (PersonRoutes).
 */
class LoginRoutes {
    static final String USER = "player1";
    static final String PASSWORD = "pass1234";
    static final String UID = "10001";
    static final String REFRESH_TOKEN = "rt-" + UID;
    static final String CAPTCHA_USER = "player2";
    static final String PHONE_USER = "player3";
    private static final Map<String, String> UIDS = new HashMap<>();

    static {
        UIDS.put(USER, UID);
        UIDS.put(CAPTCHA_USER, "10002");
        UIDS.put(PHONE_USER, "10003");
    }
    static final String LOGIN_PAGE = "https://m.api.example/openapiv2/oauth-login.html";
    static final String CALLBACK = "https://m.4399api.com/openapi/oauth-callback.html";

    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    private static final AtomicInteger counter = new AtomicInteger();

    static void register(StubServer s) {
        s.route("/openapiv2/oauth.html", LoginRoutes::oauth);
        s.route("/openapiv2/oauth-login.html", LoginRoutes::loginPage);
        s.route("/openapi/oauth-callback.html", LoginRoutes::callback);
        s.route("/openapiv2/oauth-getinfobyrefresh.html", LoginRoutes::refresh);
        s.route("/openapiv2/oauth-out.html", LoginRoutes::logout);
        s.route("/openapiv2/captcha-web.html", LoginRoutes::captchaPage);
    }

    /** The current user for a live state; otherwise 607 and the login page. */
    private static String oauth(StubServer.Request r) {
        if (OperateRoutes.device(r) == null) {
            return OperateRoutes.answer(400, "缺少设备信息", null);
        }
        String name = sessions.get(r.param("state", ""));
        if (name != null) {
            return OperateRoutes.answer(100, "", user(r.param("state", ""), name));
        }
        return loginAgain("请登录");
    }

    private static String loginAgain(String message) {
        JSONObject result = new JSONObject();
        result.put("login_url", LOGIN_PAGE);
        result.put("login_url_backup", LOGIN_PAGE + "?backup=1");
        result.put("login_url_phone", LOGIN_PAGE + "?type=phone");
        result.put("login_url_backup_phone", LOGIN_PAGE + "?type=phone&backup=1");
        return OperateRoutes.answer(607, message, result);
    }

    /** The login page: a form that goes to the OAuth callback with the name and password. */
    private static String loginPage(StubServer.Request r) {
        return "<html><body><form method=\"get\" action=\"" + CALLBACK + "\">"
                + "<input name=\"username\"/><input name=\"password\" type=\"password\"/>"
                + "<input type=\"submit\" value=\"登录\"/></form></body></html>";
    }

    /** The callback the login page goes to: the held accounts log in, any other is refused. */
    private static String callback(StubServer.Request r) {
        String name = r.param("username", "");
        if (!UIDS.containsKey(name) || !PASSWORD.equals(r.param("password", ""))) {
            return loginAgain("用户名或密码错误");
        }
        if (CAPTCHA_USER.equals(name) && !r.param("captcha", "").contains("\"tk-" + name + "\"")) {
            JSONObject verify = new JSONObject();
            verify.put("type", 0);
            verify.put("url", "https://m.api.example/openapiv2/captcha-web.html?username=" + name);
            return OperateRoutes.answer(101, "请完成安全验证", verify);
        }
        JSONObject answer = JSON.parseObject(login(name));
        if (PHONE_USER.equals(name)) {
            JSONObject url = new JSONObject();
            url.put("type", "phone");
            url.put("value", "https://auth.example/openapiv2/page/phone.html?state="
                    + answer.getJSONObject("result").getString("state"));
            JSONObject event = new JSONObject();
            event.put("type", "redirect");
            event.put("title", "绑定手机");
            event.put("url", url);
            answer.put("connects", new JSONObject().fluentPut("event", event));
        }
        return answer.toJSONString();
    }

    /** The captcha page: passing it hands the page's ticket to the SDK's verify dialog. */
    private static String captchaPage(StubServer.Request r) {
        return "<html><body><button onclick='verifyCallback.onResult(JSON.stringify({ticket:\"tk-"
                + r.param("username", "") + "\"}))'>点击完成验证</button></body></html>";
    }

    private static String refresh(StubServer.Request r) {
        if (OperateRoutes.device(r) == null) {
            return OperateRoutes.answer(400, "缺少设备信息", null);
        }
        if (REFRESH_TOKEN.equals(r.param("refresh_token", ""))) {
            return login(USER);
        }
        return loginAgain("登录已失效，请重新登录");
    }

    private static String logout(StubServer.Request r) {
        sessions.remove(r.param("state", ""));
        return OperateRoutes.answer(200, "", new JSONObject());
    }

    static String uidOf(String name) {
        return UIDS.get(name);
    }

    /** The user name logged in under a live state, or null. */
    static String userOf(String state) {
        return sessions.get(state);
    }

    private static String login(String name) {
        String state = "st-" + UIDS.get(name) + "-" + counter.incrementAndGet();
        sessions.put(state, name);
        return OperateRoutes.answer(100, "", user(state, name));
    }

    private static JSONObject user(String state, String name) {
        JSONObject u = new JSONObject();
        u.put("state", state);
        u.put("uid", UIDS.get(name));
        u.put("username", name);
        u.put("nick", name);
        u.put("access_token", "at-" + state);
        u.put("account_type", "4399");
        u.put("server_serial", "1");
        u.put("validate_state", PersonRoutes.validateState(state));
        u.put("bindedphone", PersonRoutes.boundPhone(state));
        u.put("phone_bound", PersonRoutes.boundPhone(state).isEmpty() ? 0 : 1);
        return u;
    }
}
