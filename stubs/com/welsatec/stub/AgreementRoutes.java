package com.welsatec.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in server endpoints of the user agreement and the login intercept (operate SDK hosts
 * m.sdkapi.example): the protocol notice, the upload of consent, the notice before the login window and the
 * "please log in" labels.
 * Answers are the operate envelope built from the request (see {@link OperateRoutes}).
 */
class AgreementRoutes {
    /** The protocol each user agreed to, by uid, as uploaded through protocol-agree.html. */
    static final Map<String, String> agreed = new ConcurrentHashMap<>();

    static void register(StubServer s) {
        s.route("/openapiv2/protocol-notice.html", AgreementRoutes::notice);
        s.route("/openapiv2/protocol-agree.html", AgreementRoutes::agree);
    }

    private static JSONObject button(String name, String func) {
        JSONObject o = new JSONObject();
        o.put("name", name);
        o.put("func", func);
        return o;
    }

    /** The notice of an updated agreement, naming the version the device agreed to before. */
    private static String notice(StubServer.Request r) {
        if (OperateRoutes.device(r) == null) {
            return OperateRoutes.answer(400, "缺少设备信息", null);
        }
        String prev = r.param("protocol", "");
        JSONArray buttons = new JSONArray();
        buttons.add(button("同意", "ok"));
        buttons.add(button("不同意", "cancel"));
        JSONObject result = new JSONObject();
        result.put("title", "用户协议更新");
        result.put("content", (prev.isEmpty() ? "请阅读" : "协议已由版本 " + prev + " 更新，请阅读")
                + "<a href=\"https://m.sdkapi.example/protocol/user.html\">《用户协议》</a>");
        result.put("read", "点击“同意”即表示您已阅读并同意协议内容");
        result.put("buttons", buttons);
        return OperateRoutes.answer(200, "", result);
    }

    /** Keeps the consent of a user to a protocol version. */
    private static String agree(StubServer.Request r) {
        String uid = r.param("uid", "");
        String protocol = r.param("protocol", "");
        if (OperateRoutes.device(r) == null || uid.isEmpty() || protocol.isEmpty()) {
            return OperateRoutes.answer(400, "参数错误", null);
        }
        agreed.put(uid, protocol);
        JSONObject result = new JSONObject();
        result.put("uid", uid);
        result.put("protocol", protocol);
        return OperateRoutes.answer(200, "", result);
    }

    /** The notice before the login window: to a logged-in player (switching or logging in again) only. */
    private static String loginWindow(StubServer.Request r) {
        String name = LoginRoutes.userOf(r.param("state", ""));
        if (name == null) {
            return OperateRoutes.answer(200, "", null);
        }
        JSONObject result = new JSONObject();
        result.put("title", "用户协议");
        result.put("content", "当前登录账号 " + name + "，请阅读<a href=\"https://m.sdkapi.example/protocol/user.html\">《用户协议》</a>后继续登录");
        result.put("read", "点击“同意”即表示您已阅读并同意协议内容");
        result.put("btn_ok", button("同意", "ok"));
        result.put("btn_cancel", button("不同意", "cancel"));
        return OperateRoutes.answer(200, "", result);
    }

    /** Labels of the keys the agreement part asks label-index.html for, or null for other keys. */
    static String label(StubServer.Request r) {
        if ("sdk_login_window".equals(r.param("key", ""))) {
            return loginWindow(r);
        }
        if (!"sdk_login_popup".equals(r.param("key", ""))) {
            return null;
        }
        JSONArray buttons = new JSONArray();
        buttons.add(button("立即登录", "login"));
        JSONObject result = new JSONObject();
        result.put("title", "登录提示");
        result.put("content", r.param("state", "").isEmpty() ? "请登录后继续游戏" : "登录已失效，请重新登录");
        result.put("buttons", buttons);
        return OperateRoutes.answer(200, "", result);
    }
}
