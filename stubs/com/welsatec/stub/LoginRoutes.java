package com.welsatec.stub;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in server endpoints of the login flow (the operate SDK's OAuth hosts): one account that
 * these routes hold logs in, by user name and password on the login page (its form goes to the
 * OAuth callback URL) or by its refresh token; any other is refused with a message. A login makes
 * a session "state", which oauth.html then answers with the user (code 100, user at the root of
 * "result"); without a live state oauth.html answers 607 with the login page's URLs.
 */
class LoginRoutes {
    static final String USER = "player1";
    static final String PASSWORD = "pass1234";
    static final String UID = "10001";
    static final String REFRESH_TOKEN = "rt-" + UID;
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

    /** The callback the login page goes to: the held account logs in, any other is refused. */
    private static String callback(StubServer.Request r) {
        if (USER.equals(r.param("username", "")) && PASSWORD.equals(r.param("password", ""))) {
            return login(USER);
        }
        return loginAgain("用户名或密码错误");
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

    /** The user name logged in under a live state, or null. */
    static String userOf(String state) {
        return sessions.get(state);
    }

    private static String login(String name) {
        String state = "st-" + UID + "-" + counter.incrementAndGet();
        sessions.put(state, name);
        return OperateRoutes.answer(100, "", user(state, name));
    }

    private static JSONObject user(String state, String name) {
        JSONObject u = new JSONObject();
        u.put("state", state);
        u.put("uid", UID);
        u.put("username", name);
        u.put("nick", name);
        u.put("access_token", "at-" + state);
        u.put("account_type", "4399");
        u.put("server_serial", "1");
        return u;
    }
}
