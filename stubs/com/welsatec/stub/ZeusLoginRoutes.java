package com.welsatec.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in server endpoints of the Zeus account and customer service (host zeus-api.example): the
 * SMS code (to an 11-digit number), the phone, guest and WeChat logins (the phone login accepts a
 * 4 to 6 digit code for a number a code was sent to; ids are built from the number, device or
 * WeChat code), account destroy, common questions and submitted questions; a CD key is always
 * refused. Answers are {code, message, data}.
 */
class ZeusLoginRoutes {
    private static final Set<String> sSent = Collections.synchronizedSet(new HashSet<String>());

    static void register(StubServer s) {
        s.route("/user/v1/sms/send", ZeusLoginRoutes::sms);
        s.route("/user/v1/login/phone", ZeusLoginRoutes::phoneLogin);
        s.route("/user/v1/login/guest", r -> {
            JSONObject req = JSON.parseObject(r.body);
            return ok(user(req, "guest:" + req.getString("deviceId")));
        });
        s.route("/user/v1/login/wx", ZeusLoginRoutes::wxLogin);
        s.route("/user/v1/destroy", r -> ok(new JSONObject()));
        s.route("/kefu/v1/faq", ZeusLoginRoutes::faq);
        s.route("/kefu/v1/question", r -> ok(new JSONObject()));
        s.route("/cdkey/v1/use", r -> fail("兑换码无效"));
    }

    private static String ok(JSONObject data) {
        JSONObject res = new JSONObject();
        res.put("code", 0);
        res.put("message", "ok");
        res.put("data", data);
        return res.toJSONString();
    }

    private static String fail(String message) {
        JSONObject res = new JSONObject();
        res.put("code", 1);
        res.put("message", message);
        return res.toJSONString();
    }

    /** The user of this key (number, device, WeChat code), with the game's id for it. */
    private static JSONObject user(JSONObject req, String key) {
        long userId = 10000000L + (key.hashCode() & 0x7fffffff) % 90000000L;
        JSONObject data = new JSONObject();
        data.put("userId", userId);
        data.put("cpUserId", req.getString("appKey") + "_" + userId);
        data.put("token", UUID.randomUUID().toString());
        return data;
    }

    private static String sms(StubServer.Request r) {
        String phone = JSON.parseObject(r.body).getString("phone");
        if (phone == null || !phone.matches("1[0-9]{10}")) {
            return fail("手机号码不正确");
        }
        sSent.add(phone);
        JSONObject data = new JSONObject();
        data.put("phone", phone);
        return ok(data);
    }

    /** Binding (bindUserId set) keeps the user: the number now belongs to it. */
    private static String phoneLogin(StubServer.Request r) {
        JSONObject req = JSON.parseObject(r.body);
        String phone = req.getString("phone");
        if (!sSent.contains(phone) || !req.getString("code").matches("[0-9]{4,6}")) {
            return fail("验证码错误");
        }
        JSONObject data = user(req, "phone:" + phone);
        if (req.getLongValue("bindUserId") > 0) {
            data.put("userId", req.getLongValue("bindUserId"));
            data.put("cpUserId", req.getString("appKey") + "_" + req.getLongValue("bindUserId"));
        }
        return ok(data);
    }

    private static String wxLogin(StubServer.Request r) {
        JSONObject req = JSON.parseObject(r.body);
        JSONObject data = user(req, "wx:" + req.getString("code"));
        data.put("openId", "wx_" + req.getString("code"));
        data.put("nickname", "微信用户");
        return ok(data);
    }

    private static String faq(StubServer.Request r) {
        JSONObject q = new JSONObject();
        q.put("question", "如何绑定手机号？");
        q.put("answer", "在用户中心点击“建议尽快绑定”，输入手机号和验证码即可。");
        JSONArray questions = new JSONArray();
        questions.add(q);
        JSONObject data = new JSONObject();
        data.put("questions", questions);
        return ok(data);
    }
}
