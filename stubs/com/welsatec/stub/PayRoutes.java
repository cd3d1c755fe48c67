package com.welsatec.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in server pages and endpoints of the pay channels (Youbi, coupon, Alipay, WeChat H5,
 * game cards), the coupon list and the VIP notice. Every order stays unpaid unless a test sets
 * {@link StubServer#paid}.
 */
class PayRoutes {
    static final String PAY_HOST = "https://pay.portal.example";
    private static final String[] CARDS = {"160", "161", "162", "163", "222"};

    static void register(StubServer s) {
        s.route("/v3/netpay/ministat", r -> StubServer.paid ? "1" : "0");
        s.route("/card/pay", PayRoutes::cardPage);
        s.route("/card/display", PayRoutes::display);
        s.route("/wechat/h5", r -> "<html><body><a id=\"pay\" href=\"weixin://wap/pay?prepayid="
                + r.param("order", "") + "\">微信支付</a></body></html>");
        s.route("/openapiv2/coupon-list.html", PayRoutes::couponList);
        s.route("/openapiv2/coupon-unlock.html", r -> OperateRoutes.device(r) == null
                ? OperateRoutes.answer(400, "缺少设备信息", null) : OperateRoutes.answer(200, "", null));
        s.route("/openapiv2/boxVip-notice.html", PayRoutes::vipNotice);
    }

    /**
     * The channel's part of the create-order answer (RechargeRoutes) for an order posted as payId:
     * the Youbi deduction (ac=exchange), the coupon payment (ac=coupon), or the page a WeChat H5
     * or card order goes on with (ac=api).
     */
    static JSONObject order(StubServer.Request r, String id) {
        String ac = r.param("ac", "api");
        String type = r.param("pay_type", "");
        JSONObject o = new JSONObject();
        o.put("stat", "success");
        o.put("porder", id);
        if ("exchange".equals(ac)) {
            o.put("ordernum", id);
            o.put("upstat", 1);
            o.put("order_stat", StubServer.paid ? "1" : "0");
            o.put("msg", StubServer.paid ? "" : "游币扣款未完成");
        } else if ("coupon".equals(ac)) {
            if (!StubServer.paid) {
                o.put("stat", "error");
                o.put("msg", "优惠券支付未完成");
            } else {
                o.put("order", id);
            }
        } else if ("54".equals(type)) {
            o.put("url", PAY_HOST + "/wechat/h5?order=" + id);
        } else {
            for (String card : CARDS) {
                if (card.equals(type)) {
                    o.put("url", PAY_HOST + "/card/pay?order=" + id);
                }
            }
        }
        return o;
    }

    /** The hidden card page: checks the card, then goes to the order's display page. */
    private static String cardPage(StubServer.Request r) {
        String display = PAY_HOST + "/card/display?ac=display&porder=" + r.param("order", "");
        return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + display
                + "\"></head></html>";
    }

    private static String display(StubServer.Request r) {
        JSONObject o = new JSONObject();
        o.put("stat", "success");
        o.put("upstat", StubServer.paid ? 1 : 0);
        o.put("order_stat", StubServer.paid ? "1" : "0");
        o.put("porder", r.param("porder", ""));
        return o.toJSONString();
    }

    /** Coupons of 5 and 10 with thresholds 20 and 50: those the amount reaches are usable. */
    private static String couponList(StubServer.Request r) {
        if (OperateRoutes.device(r) == null) {
            return OperateRoutes.answer(400, "缺少设备信息", null);
        }
        int money = Integer.parseInt(r.param("money", "0"));
        JSONArray available = new JSONArray();
        JSONArray used = new JSONArray();
        int[][] coupons = {{5, 20}, {10, 50}};
        for (int[] c : coupons) {
            JSONObject o = new JSONObject();
            o.put("id", "c" + c[0]);
            o.put("name", c[0] + "元代金券");
            o.put("quota", c[0]);
            o.put("min_recharge", c[1]);
            o.put("expire_time", "2099-12-31");
            available.add(o);
            if (money >= c[1]) {
                used.add(o.clone()); // a copy: fastjson writes a shared object as a "$ref"
            }
        }
        JSONObject result = new JSONObject();
        result.put("enabled", r.param("state", "").isEmpty() ? 0 : 1);
        result.put("available", available);
        result.put("used", used);
        return OperateRoutes.answer(200, "", result);
    }

    /** The label of the VIP notice: its repeat cycle in seconds. */
    static String label(StubServer.Request r) {
        if (!"sdk_pay_vip_notice".equals(r.param("key", ""))) {
            return null;
        }
        JSONObject res = JSONObject.parseObject(OperateRoutes.answer(200, "", null));
        res.put("cycle", "60,300");
        return res.toJSONString();
    }

    /** A notice follows a payment only. */
    private static String vipNotice(StubServer.Request r) {
        if (OperateRoutes.device(r) == null || !StubServer.paid) {
            return OperateRoutes.answer(404, "暂无公告", null);
        }
        JSONObject item = new JSONObject();
        item.put("icon", PAY_HOST + "/vip/icon.png");
        item.put("title", "充值积分翻倍");
        item.put("corner_mark", "限时");
        JSONArray content = new JSONArray();
        content.add(item);
        JSONObject button = new JSONObject();
        button.put("name", "查看特权");
        button.put("url", PAY_HOST + "/vip/index");
        JSONObject result = new JSONObject();
        result.put("title", "会员升级");
        result.put("tips", "本次充值已计入会员积分");
        result.put("content", content);
        result.put("button", button);
        return OperateRoutes.answer(200, "", result);
    }
}
