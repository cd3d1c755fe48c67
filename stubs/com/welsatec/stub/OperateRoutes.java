package com.welsatec.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in server endpoints of the Operate part (the operate SDK's *.example hosts). Each answer
 * is the SDK's usual envelope {code, message, result}, built from the request: a request without
 * the device description is refused with code 400.
 */
class OperateRoutes {

    static void register(StubServer s) {
        s.route("/openapiv2/oauth-oneKeyEnter.html", OperateRoutes::oneKeyEnter);
        s.route("/openapiv2/label-index.html", OperateRoutes::labelIndex);
        s.route("/openapiv2/game-reddot.html", OperateRoutes::redDot);
    }

    static String answer(int code, String message, Object result) {
        JSONObject res = new JSONObject();
        res.put("code", code);
        res.put("message", message);
        if (result != null) {
            res.put("result", result);
        }
        return res.toJSONString();
    }

    /** The device description the SDK sends, or null when it is missing or not JSON. */
    static JSONObject device(StubServer.Request r) {
        try {
            return JSON.parseObject(r.param("device", ""));
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject link(String name, String url) {
        JSONObject o = new JSONObject();
        o.put("name", name);
        o.put("url", url);
        return o;
    }

    /** The one-key login page's extra buttons and privacy links; the agreement box starts unchecked. */
    private static String oneKeyEnter(StubServer.Request r) {
        if (device(r) == null) {
            return answer(400, "缺少设备信息", null);
        }
        JSONArray buttons = new JSONArray();
        buttons.add(link("账号登录", "https://m.api.example/openapiv2/oauth.html?type=account"));
        buttons.add(link("手机号登录", "https://m.api.example/openapiv2/oauth.html?type=phone"));
        JSONArray privacies = new JSONArray();
        privacies.add(link("用户协议", "https://m.api.example/protocol/user.html"));
        privacies.add(link("隐私政策", "https://m.api.example/protocol/privacy.html"));
        JSONObject result = new JSONObject();
        result.put("buttons", buttons);
        result.put("agreement_checked", 0);
        result.put("privacies", privacies);
        return answer(200, "", result);
    }

    /** The labels named by "key": the tips of a verification step. */
    private static String labelIndex(StubServer.Request r) {
        if (device(r) == null) {
            return answer(400, "缺少设备信息", null);
        }
        String agreement = AgreementRoutes.label(r);
        if (agreement != null) {
            return agreement;
        }
        String vipNotice = PayRoutes.label(r);
        if (vipNotice != null) {
            return vipNotice;
        }
        JSONObject res = JSON.parseObject(answer(200, "", null));
        res.put("tips", "请完成验证（" + r.param("key", "") + "）");
        // The switch of the one-key (third-party) login: on
        res.put("func_switch", "sdk_third_login_swith".equals(r.param("key", "")) ? 1 : 0);
        return res.toJSONString();
    }

    /** A red dot on the floating ball for a logged-in user. */
    private static String redDot(StubServer.Request r) {
        if (device(r) == null) {
            return answer(400, "缺少设备信息", null);
        }
        return answer(200, "", !r.param("uid", "").isEmpty());
    }
}
