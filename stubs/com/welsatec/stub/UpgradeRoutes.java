package com.welsatec.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Stand-in server endpoints of the upgrade, quit, comment, action and startup-ad parts: the latest
 * release is the one published below (a test may publish another); its package is served as the
 * file's bytes with their md5 in the check answer; an ad image is a few bytes named by its path. Answers use the operate envelope; a request
 * without the device description is refused with code 400.
 */
public class UpgradeRoutes {
    /** The published release: its version code and name. */
    public static volatile int latestCode = 2;
    public static volatile String latestName = "1.1.0";
    /** Set by a test: the package served differs from the one the md5 in the check answer was made of. */
    public static volatile boolean tampered;
    /** Set by a test: the upgrade is forced. */
    public static volatile boolean compel;
    /** Set by a test: the game's config (InitRoutes) leaves the upgrade check to the SDK at its start. */
    public static volatile boolean checkedBySdk;
    /** The rating posted last (type and text), for tests. */
    public static volatile String lastComment;

    static void register(StubServer s) {
        s.route("/openapiv2/check-upgrade.html", UpgradeRoutes::checkUpgrade);
        s.route("/upgrade/*", r -> apk(latestCode) + (tampered ? "!" : ""));
        s.route("/openapiv2/exit-index.html", UpgradeRoutes::exitIndex);
        s.route("/openapiv2/enter-index.html", UpgradeRoutes::enterIndex);
        s.route("/openapiv2/comment-check.html", r -> OperateRoutes.device(r) == null
                ? OperateRoutes.answer(400, "缺少设备信息", null) : OperateRoutes.answer(200, "尚未评价", false));
        s.route("/openapiv2/comment.html", UpgradeRoutes::comment);
        s.route("/openapiv2/startupAd-index.html", UpgradeRoutes::startupAd);
        s.route("/openapiv2/box-info.html", UpgradeRoutes::boxInfo);
        s.route("/img/*", r -> "GIF89a " + r.path);
    }

    public static String apk(int code) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 2048; i++) {
            sb.append("game package ").append(code).append('\n');
        }
        return sb.toString();
    }

    static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, d));
    }

    /** A newer release than the version code asked about, or code 610 when there is none. */
    private static String checkUpgrade(StubServer.Request r) throws Exception {
        if (OperateRoutes.device(r) == null) {
            return OperateRoutes.answer(400, "缺少设备信息", null);
        }
        if (Integer.parseInt(r.param("versioncode", "0")) >= latestCode) {
            return OperateRoutes.answer(610, "当前已是最新版本", null);
        }
        String apk = apk(latestCode);
        JSONObject res = new JSONObject();
        res.put("id", String.valueOf(latestCode));
        res.put("version", latestName);
        res.put("versioncode", latestCode);
        res.put("dateline", System.currentTimeMillis() / 1000);
        res.put("is_compel", compel ? "1" : "0");
        res.put("applog", "1. 修复已知问题\r\n2. 优化游戏体验");
        res.put("packag", "com.welsatec.pool");
        res.put("md5_file", md5(apk));
        res.put("size", String.format("%.1fM", apk.length() / 1048576f));
        res.put("size_byte", apk.getBytes("UTF-8").length);
        res.put("downurl", "https://api.gamesdk.example/upgrade/game-" + latestCode + ".apk");
        res.put("patch", "");
        return OperateRoutes.answer(200, "", res);
    }

    private static JSONObject button(String name, String func) {
        JSONObject o = new JSONObject();
        o.put("name", name);
        o.put("func", func);
        return o;
    }

    /** The quit dialog: one forum entry that opens the forum page inside the game. */
    private static String exitIndex(StubServer.Request r) {
        if (OperateRoutes.device(r) == null) {
            return OperateRoutes.answer(400, "缺少设备信息", null);
        }
        JSONObject args = new JSONObject();
        args.put("prompt", "论坛正在建设中");
        JSONObject item = new JSONObject();
        item.put("type", 1);
        item.put("title", "游戏论坛");
        item.put("desc", "和玩家一起聊聊");
        item.put("key", "quit_forum");
        item.put("action_type", "toast");
        item.put("action_args", args);
        JSONArray list = new JSONArray();
        list.add(item);
        JSONObject res = new JSONObject();
        res.put("title", "确定要退出游戏吗？");
        res.put("empty_title", "确定要退出游戏吗？");
        res.put("isEmpty", 0);
        res.put("list", list);
        res.put("left_button", button("退出游戏", "quit"));
        res.put("right_button", button("继续游戏", "stay"));
        return OperateRoutes.answer(200, "", res);
    }

    /** The action bound to a key: a toast that names the key. */
    private static String enterIndex(StubServer.Request r) {
        if (OperateRoutes.device(r) == null) {
            return OperateRoutes.answer(400, "缺少设备信息", null);
        }
        JSONObject args = new JSONObject();
        args.put("prompt", "活动：" + r.param("key", ""));
        JSONObject res = new JSONObject();
        res.put("key", r.param("key", ""));
        res.put("action_type", "toast");
        res.put("action_args", args);
        return OperateRoutes.answer(200, "", res);
    }

    /** The rating prompt's texts (beside result true), for the manual (1) or automatic (2) prompt asked for. */
    private static String comment(StubServer.Request r) {
        if (OperateRoutes.device(r) == null) {
            return OperateRoutes.answer(400, "缺少设备信息", null);
        }
        lastComment = r.param("type", "");
        JSONObject prompt = new JSONObject();
        prompt.put("times", 1);
        prompt.put("total_times", 3);
        prompt.put("cycle", 60);
        prompt.put("content", "喜欢这款游戏吗？给我们评个分吧");
        prompt.put("btn_x", 1);
        JSONArray buttons = new JSONArray();
        buttons.add(button("去评价", "comment"));
        buttons.add(button("以后再说", "later"));
        buttons.add(button("不再提示", "never"));
        prompt.put("buttons", buttons);
        JSONObject texts = new JSONObject();
        texts.put("not_comment", "还没有收到你的评价哦");
        texts.put("comment_success", "感谢你的评价");
        JSONObject res = JSON.parseObject(OperateRoutes.answer(200, "", true));
        res.put("1".equals(lastComment) ? "manual" : "auto", prompt);
        res.put("comment", texts);
        return res.toJSONString();
    }

    /** One startup ad for a device. */
    private static String startupAd(StubServer.Request r) {
        if (OperateRoutes.device(r) == null) {
            return OperateRoutes.answer(400, "缺少设备信息", null);
        }
        JSONObject ad = new JSONObject();
        ad.put("id", "1");
        ad.put("activity_id", "12");
        ad.put("image", "https://ads.example/img/startup.gif");
        ad.put("url", "https://m.sdk-api.example/activity/12.html");
        ad.put("title", "新春活动");
        JSONArray list = new JSONArray();
        list.add(ad);
        return OperateRoutes.answer(200, "", list);
    }

    /** Where the game box comes from and its pages on the web. */
    private static String boxInfo(StubServer.Request r) {
        if (OperateRoutes.device(r) == null) {
            return OperateRoutes.answer(400, "缺少设备信息", null);
        }
        JSONObject res = new JSONObject();
        res.put("url", "https://box.example/download/gamebox.apk");
        res.put("landing_url", "https://box.example/");
        res.put("default_page", "https://box.example/game.html");
        res.put("forum_page", "https://box.example/forum.html");
        return OperateRoutes.answer(200, "", res);
    }
}
