package com.welsatec.stub;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in endpoint of the operate SDK's init (m.api.example/openapiv2/sdk-init.html): the game's
 * config for the game key asked about (login rules, game box pages, the main panel, the comment
 * prompt, the user centre with its floating ball on, the upgrade check left to the SDK when a test
 * sets {@link UpgradeRoutes#checkedBySdk}) and where the game box comes from; a request
 * without the device description or the game key is refused with 400.
 */
class InitRoutes {

    static void register(StubServer s) {
        s.route("/openapiv2/sdk-init.html", InitRoutes::init);
    }

    private static String init(StubServer.Request r) {
        String key = r.param("game_key", "");
        if (OperateRoutes.device(r) == null || key.isEmpty()) {
            return OperateRoutes.answer(400, "缺少设备信息或游戏标识", null);
        }
        JSONObject result = new JSONObject();
        result.put("app_id", "app-" + key);
        result.put("client", new JSONObject().fluentPut("client_id", "client-" + key).fluentPut("game_name", "pool"));
        result.put("game_box", new JSONObject().fluentPut("game_id", 10086).fluentPut("forums_id", 300));
        result.put("main", new JSONObject().fluentPut("count", 3).fluentPut("has_forum", true)
                .fluentPut("forum_id", "300").fluentPut("gift_id", "77"));
        result.put("box", new JSONObject().fluentPut("url", "https://box.example/download/gamebox.apk")
                .fluentPut("landing_url", "https://box.example/")
                .fluentPut("default_page", "https://box.example/game.html"));
        result.put("upgrade", new JSONObject().fluentPut("customized_disabled", UpgradeRoutes.checkedBySdk));
        result.put("user_center", new JSONObject().fluentPut("fab", true).fluentPut("url", UserCenterRoutes.PAGES + "index.html"));
        return OperateRoutes.answer(200, "", result);
    }
}
