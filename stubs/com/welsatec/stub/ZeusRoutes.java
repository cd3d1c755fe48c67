package com.welsatec.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in server endpoints of the Zeus part (host zeus-api.example): the game's remote config,
 * built from what the request says of the game, the analytics events, which are taken and
 * acknowledged (a test reads them from StubServer.requests()), and the order query, unpaid unless
 * StubServer.paid.
 */
class ZeusRoutes {

    static void register(StubServer s) {
        s.route("/remoteconfig/v1/config", ZeusRoutes::remoteConfig);
        s.route("/analytics/v1/event", r -> "{\"code\":0,\"message\":\"ok\"}");
        s.route("/pay/v1/order/query", ZeusRoutes::orderQuery);
    }

    private static JSONObject rule(String result, String name, String operator, String value) {
        JSONObject element = new JSONObject();
        element.put("name", name);
        element.put("operator", operator);
        element.put("value", value);
        JSONArray elements = new JSONArray();
        elements.add(element);
        JSONObject rule = new JSONObject();
        rule.put("result", result);
        rule.put("elements", elements);
        return rule;
    }

    /**
     * "ad_switch": a rule for another channel, then one for the requesting channel ("true"), default
     * "false". "max_free_games": "5" from the requesting app version on, default "3".
     */
    private static String remoteConfig(StubServer.Request r) {
        JSONObject req = JSON.parseObject(r.body);
        JSONObject ad = new JSONObject();
        ad.put("key", "ad_switch");
        ad.put("defaultValue", "false");
        JSONArray adRules = new JSONArray();
        adRules.add(rule("other", "channel", "eq", "not-" + req.getString("channel")));
        adRules.add(rule("true", "channel", "eq", req.getString("channel")));
        ad.put("conditions", adRules);
        JSONObject games = new JSONObject();
        games.put("key", "max_free_games");
        games.put("defaultValue", "3");
        JSONArray gameRules = new JSONArray();
        gameRules.add(rule("5", "app_version", "ge", req.getString("appVersion")));
        games.put("conditions", gameRules);
        JSONArray conditions = new JSONArray();
        conditions.add(ad);
        conditions.add(games);
        JSONObject keyValues = new JSONObject();
        keyValues.put("notice", "欢迎来到" + req.getString("gameName"));
        JSONObject data = new JSONObject();
        data.put("conditions", conditions);
        data.put("keyValues", keyValues);
        JSONObject res = new JSONObject();
        res.put("code", 0);
        res.put("message", "ok");
        res.put("data", data);
        return res.toJSONString();
    }

    /**
     * The order named in the request: paid (amount unknown here: 0) only when StubServer.paid is set.
     */
    private static String orderQuery(StubServer.Request r) {
        JSONObject res = new JSONObject();
        if (!StubServer.paid) {
            res.put("code", 1);
            res.put("message", "unpaid");
            return res.toJSONString();
        }
        JSONObject data = new JSONObject();
        data.put("orderId", JSON.parseObject(r.body).getString("orderId"));
        data.put("payAmount", 0);
        res.put("code", 0);
        res.put("message", "ok");
        res.put("data", data);
        return res.toJSONString();
    }
}
