// Stand-in for the operate servers' exclusive-edition activation, game protocol, abnormal-account
// check and app play-time endpoints.
package com.welsatec.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Activation is always refused: the check answers "not allowed" with the intercept text, an
 * activation code is never accepted and no activation report is taken. The game protocol is at
 * version {@link #PROTOCOL_VERSION}: a device that sends it has agreed (160001), others get the
 * popup. A login state the login stand-in does not know is abnormal (105) for the abnormal check
 * and is forced off (104) by the play-time beat.
 */
final class AntiRoutes {
    static final int PROTOCOL_VERSION = 1;

    static void register(StubServer s) {
        s.route("/openapiv2/dujia-check.html", AntiRoutes::activationCheck);
        s.route("/openapiv2/dujia-activated.html", r -> refused(r, "未激活"));
        s.route("/openapiv2/dujiaActivityCode-check.html", r -> refused(r, "激活码无效"));
        s.route("/openapiv2/gameProtocol-index.html", AntiRoutes::protocolIndex);
        s.route("/openapiv2/gameProtocol-agree.html", AntiRoutes::protocolAgree);
        s.route("/openapiv2/oauth-abnormalCheck.html", AntiRoutes::abnormalCheck);
        s.route("/playtime/collect_dujia.html", AntiRoutes::playtime);
    }

    private static boolean live(StubServer.Request r) {
        return LoginRoutes.userOf(r.param("state", "")) != null;
    }

    private static JSONObject button(String name) {
        JSONObject b = new JSONObject();
        b.put("name", name);
        return b;
    }

    private static String refused(StubServer.Request r, String message) {
        if (OperateRoutes.device(r) == null) {
            return OperateRoutes.answer(400, "缺少设备信息", null);
        }
        return OperateRoutes.answer(403, message, null);
    }

    private static String activationCheck(StubServer.Request r) {
        if (OperateRoutes.device(r) == null) {
            return OperateRoutes.answer(400, "缺少设备信息", null);
        }
        JSONObject config = new JSONObject();
        config.put("content", "本游戏为独家版本，当前设备尚未激活，暂时无法进入游戏。");
        JSONArray buttons = new JSONArray();
        buttons.add(button("我知道了"));
        config.put("buttons", buttons);
        JSONObject res = JSONObject.parseObject(OperateRoutes.answer(200, "", null));
        res.put("allow", false);
        res.put("need_check", false);
        res.put("config", config);
        return res.toJSONString();
    }

    private static String protocolIndex(StubServer.Request r) {
        if (OperateRoutes.device(r) == null) {
            return OperateRoutes.answer(400, "缺少设备信息", null);
        }
        if (Integer.parseInt(r.param("version", "0")) >= PROTOCOL_VERSION) {
            return OperateRoutes.answer(160001, "已同意游戏协议", null);
        }
        JSONObject popup = new JSONObject();
        popup.put("title", "游戏协议");
        popup.put("content", "欢迎来到本游戏，请阅读并同意《游戏协议》后开始游戏。");
        JSONArray buttons = new JSONArray();
        buttons.add(button("不同意"));
        buttons.add(button("同意"));
        popup.put("buttons", buttons);
        JSONObject reject = new JSONObject();
        reject.put("content", "不同意游戏协议将无法进入游戏");
        JSONArray rejectButtons = new JSONArray();
        rejectButtons.add(button("退出游戏"));
        rejectButtons.add(button("再看看"));
        reject.put("buttons", rejectButtons);
        JSONObject result = new JSONObject();
        result.put("popup", popup);
        result.put("reject", reject);
        result.put("version", PROTOCOL_VERSION);
        return OperateRoutes.answer(200, "", result);
    }

    private static String protocolAgree(StubServer.Request r) {
        if (OperateRoutes.device(r) == null) {
            return OperateRoutes.answer(400, "缺少设备信息", null);
        }
        return OperateRoutes.answer(200, "", r.param("version", "0"));
    }

    private static String abnormalCheck(StubServer.Request r) {
        if (OperateRoutes.device(r) == null) {
            return OperateRoutes.answer(400, "缺少设备信息", null);
        }
        if (live(r)) {
            return OperateRoutes.answer(200, "", null);
        }
        JSONObject result = new JSONObject();
        result.put("content", "您的账号存在异常，请重新登录。");
        result.put("btn_ok", "确定");
        result.put("time", 30);
        return OperateRoutes.answer(105, "账号异常", result);
    }

    private static String playtime(StubServer.Request r) {
        if (OperateRoutes.device(r) == null) {
            return OperateRoutes.answer(400, "缺少设备信息", null);
        }
        if (live(r)) {
            return OperateRoutes.answer(200, "", null);
        }
        JSONObject result = new JSONObject();
        result.put("msg", "您的登录状态已失效，请重新进入游戏。");
        JSONArray buttons = new JSONArray();
        buttons.add(button("退出游戏"));
        result.put("buttons", buttons);
        return OperateRoutes.answer(104, "登录状态已失效", result);
    }
}
