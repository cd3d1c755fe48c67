package com.welsatec.stub;

import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in endpoints of the recharge core: the order check (pay-index), the pay config and
 * channels, the white list, the pay info, the Youbi balance, the order API (captcha, order
 * creation) and the order display (status). An order stays unpaid unless a test sets
 * {@link StubServer#paid}; the order check sends it to cloud recharge while a test sets yunGame.
 */
public class RechargeRoutes {
    public static volatile boolean yunGame;
    /** Orders created, by pay id: uid, money, mark. */
    static final Map<String, JSONObject> ORDERS = new ConcurrentHashMap<>();
    /** Users who passed the captcha. */
    static final Set<String> CHECKED = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger SEQ = new AtomicInteger();
    /** Above this amount the server asks for a captcha before creating the order. */
    static final int CAPTCHA_MONEY = 500;
    /** Above this amount the order check refuses the order (anti-addiction limit). */
    static final int AGA_LIMIT_MONEY = 1000;

    static void register(StubServer s) {
        s.route("/openapiv2/pay-index.html", RechargeRoutes::payIndex);
        s.route("/openapiv2/pay-config.html", RechargeRoutes::payConfig);
        s.route("/openapiv2/pay-channels.html", RechargeRoutes::channels);
        s.route("/openapiv2/pay-virtualRecharge.html", RechargeRoutes::whiteList);
        s.route("/openapiv2/pay-info.html", RechargeRoutes::payInfo);
        s.route("/openapiv2/pay-amount.html", r -> "{\"stat\":\"success\",\"amount\":{\"u_avallable_amount\":100}}");
        s.route("/openapiv2/pay-api.html", RechargeRoutes::api);
        s.route("/openapiv2/pay-order.html", RechargeRoutes::display);
        s.route("/openapiv2/pay-followUp.html", r -> OperateRoutes.device(r) == null
                ? OperateRoutes.answer(400, "缺少设备信息", null) : OperateRoutes.answer(200, "", new JSONObject()));
        s.route("/openapiv2/gbcoupon-detail.html", r -> OperateRoutes.answer(200, "领取成功", new JSONObject().fluentPut("cid", r.param("cid", ""))));
    }

    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static String union(StubServer.Request r) {
        return "u" + r.param("game_key", "game");
    }

    /** The order check: the sign must match; large orders are refused by the anti-addiction rule. */
    private static String payIndex(StubServer.Request r) throws Exception {
        if (OperateRoutes.device(r) == null) {
            return OperateRoutes.answer(400, "缺少设备信息", null);
        }
        int money = Integer.parseInt(r.param("pay_money", "0"));
        if (money > AGA_LIMIT_MONEY) {
            return OperateRoutes.answer(601, "根据防沉迷规定，单笔充值不能超过" + AGA_LIMIT_MONEY + "元", null);
        }
        if (r.param("sdk_sign", "").length() != 16) {
            return OperateRoutes.answer(403, "订单签名错误", null);
        }
        return OperateRoutes.answer(200, "", new JSONObject().fluentPut("yun_game", yunGame ? 1 : 0));
    }

    private static String payConfig(StubServer.Request r) {
        if (OperateRoutes.device(r) == null) {
            return OperateRoutes.answer(400, "缺少设备信息", null);
        }
        JSONObject pay = new JSONObject()
                .fluentPut("currency_name", "元宝").fluentPut("currency_rate", 10)
                .fluentPut("pay_order_lifetime", 48).fluentPut("game_union", union(r))
                .fluentPut("customer_tel", "400-000-0000").fluentPut("customer_qq", "800000000")
                .fluentPut("common_problem_url", "https://m.payapi.example/faq.html")
                .fluentPut("virtual_recharge_switch", 1)
                .fluentPut("virtual_recharge_url", "https://m.payapi.example/openapiv2/pay-api.html");
        JSONObject res = JSONObject.parseObject(OperateRoutes.answer(200, "", new JSONObject().fluentPut("pay", pay)));
        res.put("pay", pay);
        return res.toJSONString();
    }

    /** A channel that takes 1 to 50000 yuan; its maintenance switch (stat) is off. */
    private static JSONObject channel(String name, int rank) {
        return new JSONObject().fluentPut("sdk_name", name).fluentPut("stat", 1).fluentPut("sdk_allow_money", "1-50000")
                .fluentPut("sdk_hand_money", "10,50,100").fluentPut("sdk_rank", rank);
    }

    private static String channels(StubServer.Request r) {
        JSONObject channels = new JSONObject()
                .fluentPut("77", channel("支付宝", 1)).fluentPut("54", channel("微信支付", 2))
                .fluentPut("0", channel("游币", 3)).fluentPut("126", channel("充值卡", 4));
        return new JSONObject().fluentPut("pay_config", channels).fluentPut("perm_num", 3).toJSONString();
    }

    /** Nobody is on the virtual-recharge white list; a request without a live login is refused. */
    private static String whiteList(StubServer.Request r) {
        if (LoginRoutes.userOf(r.param("state", "")) == null) {
            return OperateRoutes.answer(401, "登录已失效，请重新登录", null);
        }
        return OperateRoutes.answer(200, "", new JSONObject().fluentPut("is_white", 0));
    }

    private static String payInfo(StubServer.Request r) {
        int money = Integer.parseInt(r.param("money", "0"));
        JSONObject result = new JSONObject()
                .fluentPut("vip", new JSONObject().fluentPut("level", 1))
                .fluentPut("detail", new JSONObject().fluentPut("title", "充值" + money + "元").fluentPut("content", ""))
                .fluentPut("coupon_blocked", 0);
        return OperateRoutes.answer(200, "", result);
    }

    private static String api(StubServer.Request r) throws Exception {
        String ac = r.param("ac", "");
        String uid = r.param("uid", "");
        switch (ac) {
            case "captcha":
                return "captcha-image";
            case "checkcap":
                // The code is the last four characters of the uid.
                String code = uid.length() >= 4 ? uid.substring(uid.length() - 4) : uid;
                if (r.param("captcha", "").equals(code)) {
                    CHECKED.add(uid);
                    return new JSONObject().fluentPut("stat", "success").toJSONString();
                }
                return new JSONObject().fluentPut("stat", "error").fluentPut("msg", "验证码错误").toJSONString();
            case "department":
                return new JSONObject().fluentPut("stat", "bz_success").toJSONString();
            case "api":
            case "exchange":
            case "coupon":
                return createOrder(r, uid);
            default:
                return new JSONObject().fluentPut("stat", "error").fluentPut("msg", "未知请求").toJSONString();
        }
    }

    private static String createOrder(StubServer.Request r, String uid) throws Exception {
        String mark = r.param("mark", "");
        int money = Integer.parseInt(r.param("pay_money", "0"));
        String sign = md5(r.param("game_union", "") + r.param("pay_type", "") + money + mark + uid
                + URLEncoder.encode(r.param("uname", ""), "UTF-8") + r.param("token", "")).substring(8, 24);
        if (!sign.equals(r.param("sdk_sign", ""))) {
            return new JSONObject().fluentPut("stat", "sign_error").fluentPut("msg", "订单签名错误").toJSONString();
        }
        for (JSONObject o : ORDERS.values()) {
            if (mark.equals(o.getString("mark")) && uid.equals(o.getString("uid"))) {
                return new JSONObject().fluentPut("stat", "mark_repeat").fluentPut("msg", "订单号重复").toJSONString();
            }
        }
        if (money >= CAPTCHA_MONEY && !CHECKED.contains(uid)) {
            return new JSONObject().fluentPut("stat", "request_unusual").fluentPut("msg", "请输入验证码").toJSONString();
        }
        String payId = "P" + System.currentTimeMillis() % 100000000 + SEQ.incrementAndGet();
        ORDERS.put(payId, new JSONObject().fluentPut("uid", uid).fluentPut("money", money).fluentPut("mark", mark)
                .fluentPut("pay_type", r.param("pay_type", "")));
        return new JSONObject().fluentPut("stat", "success").fluentPut("porder", payId)
                .fluentPut("order", new JSONObject().fluentPut("porder", payId).fluentPut("money", money)
                        .fluentPut("url", "https://m.payapi.example/pay/h5.html?porder=" + payId))
                .fluentPut("params", "porder=\"" + payId + "\"&total_fee=\"" + money + "\"")
                .fluentPut("sign", md5(payId)).fluentPutAll(PayRoutes.order(r, payId)).toJSONString();
    }

    /** The order's status: paid only when a test has set StubServer.paid. */
    private static String display(StubServer.Request r) {
        JSONObject order = ORDERS.get(r.param("porder", ""));
        if (order == null) {
            return new JSONObject().fluentPut("stat", "error").fluentPut("msg", "订单不存在").toJSONString();
        }
        boolean paid = StubServer.paid;
        return new JSONObject().fluentPut("stat", "success").fluentPut("upstat", paid ? 1 : 0)
                .fluentPut("order_stat", paid ? "1" : "0")
                .fluentPut("msg", paid ? "充值成功" : "订单未支付")
                .fluentPut("tips", paid ? "" : "如已支付，到账可能有延迟").toJSONString();
    }
}
