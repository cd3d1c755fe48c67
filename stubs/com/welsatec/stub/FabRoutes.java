package com.welsatec.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in server endpoints of the floating ball's prompts: the game's recommended notice (one a
 * day) and the player's delayed coupons (none unless a test sets {@link #couponDelay}). The red dot
 * is OperateRoutes'.
 */
public class FabRoutes {
    /** Seconds until the player's delayed coupons arrive; below 0 there are none. */
    public static volatile int couponDelay = -1;

    static void register(StubServer s) {
        s.route("/openapiv2/recommend-cunstomrecommend.html", FabRoutes::recommend);
        s.route("/openapiv2/coupon-delay.html", FabRoutes::couponDelay);
    }

    /** Today's notice of the game: its fields sit beside the code, its time is the day. */
    private static String recommend(StubServer.Request r) {
        String gameKey = r.param("gamekey", "");
        if (gameKey.isEmpty() || r.param("state", "").isEmpty()) {
            return OperateRoutes.answer(401, "请先登录", null);
        }
        JSONObject res = JSON.parseObject(OperateRoutes.answer(200, "", null));
        res.put("time", new SimpleDateFormat("yyyyMMdd").format(new Date()));
        res.put("title", "今日推荐");
        res.put("content", "游戏" + gameKey + "的活动已开启，快来看看吧");
        res.put("url", "https://m.gamesdk.example/notice/" + gameKey + ".html");
        return res.toJSONString();
    }

    private static String couponDelay(StubServer.Request r) {
        if (OperateRoutes.device(r) == null) {
            return OperateRoutes.answer(400, "缺少设备信息", null);
        }
        if (r.param("state", "").isEmpty()) {
            return OperateRoutes.answer(401, "请先登录", null);
        }
        int delay = couponDelay;
        if (delay < 0) {
            return OperateRoutes.answer(404, "没有延时到账的优惠券", null);
        }
        JSONObject result = new JSONObject();
        result.put("delay", delay);
        result.put("uid", r.param("uid", ""));
        return OperateRoutes.answer(200, "", result);
    }
}
